/*
 * Shows the user's transaction history as a paged list in a bottom sheet, with restaurant bookings
 * and cab rides drawn by different row holders and an optional cancel button on each row.
 * setupDialog builds the views and requests page 0. TransactionRequestPresenter answers through
 * onSuccessTransactionData or onErrorTransactionData, and successful pages are appended to
 * RecyclerRideAdapter. Binding a row near the end of the list asks for the next page, guarded by
 * the shared flags isLoadingMore, isInitialLoad, isPageSizeLessThan and isResponseArrryEmpty,
 * while nextPageNumber tracks the next zero-based page. A cancel click creates the presenter for
 * that row's category and updates the row's flipper and a toast from the callback.
 */
package com.obrivia.app.features.transaction;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.models.cabridebookingcareem.CareemRideCancelObject;
import com.obrivia.app.models.cabridebookingcareem.CareemRideCancelResponse;
import com.obrivia.app.models.cabridebookingola.OlaCabRideBookingData;
import com.obrivia.app.models.dineout.bookingcancel.DineoutBookingCancelObject;
import com.obrivia.app.models.jugnoo.cancelride.CancelRide;
import com.obrivia.app.models.ridecancellationola.OlaRIdeCancellationGetData;
import com.obrivia.app.models.transaction.Transaction;
import com.obrivia.app.models.transaction.transactioncabs.TransactionCabs;
import com.obrivia.app.models.transaction.transactioncategory.TransactionDineout;
import com.obrivia.app.presenter.CareemRequestsPresenter;
import com.obrivia.app.presenter.DineoutRequestsPresenter;
import com.obrivia.app.presenter.JugnooRequestsPresenter;
import com.obrivia.app.presenter.OlaRequestsPresenter;
import com.obrivia.app.presenter.TransactionRequestPresenter;
import com.obrivia.app.presenter.UberRequestsPresenter;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.Utility;
import com.obrivia.app.utils.WrapContentLinearLayoutManager;
import com.obrivia.app.widget.CustomViewFlipper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BottomSheetTransaction extends BottomSheetDialogFragment implements
        TransactionRequestPresenter.TransactionDataInterface {

    private ProgressBar loadingProgressBar;
    private RecyclerView recyclerView;
    private RecyclerRideAdapter mAdapter;
    private CircularProgressView imageViewCircularprogressBar;
    private TransactionRequestPresenter presenter;
    /**
     * Zero-based index of the page to request next; it is incremented right after each request is
     * sent and stepped back when a request fails.
     */
    private int nextPageNumber = 0;
    private TextView textViewHistoryMsgEmpty;
    private boolean loading = true;
    /**
     * Set only when the first page holds fewer than PAGE_SIZE items; once set, no further pages
     * are requested.
     */
    private boolean isPageSizeLessThan;
    /**
     * Set by any empty page, initial or later; once set, no further pages are requested.
     */
    private boolean isResponseArrryEmpty;
    /**
     * True while a follow-up page request is in flight, so repeated row bindings near the list end
     * do not send duplicate requests.
     */
    boolean isLoadingMore = false;
    /**
     * Stays true until the first follow-up request is sent; the short-page flag and the empty-list
     * message depend on it.
     */
    boolean isInitialLoad = true;
    /**
     * Each cancel presenter field is replaced by a new instance on every cancel click and is used
     * only by that click's callback.
     */
    private UberRequestsPresenter uberRequestsPresenter;
    private OlaRequestsPresenter olaRequestsPresenter;
    private JugnooRequestsPresenter jugnooRequestsPresenter;
    private DineoutRequestsPresenter dineoutPresenterCancel;
    private CareemRequestsPresenter careemRequestsPresenter;
    /**
     * Number of items requested per page; a first page shorter than this marks the end of the
     * list.
     */
    private static final int PAGE_SIZE = 7;
    /**
     * View-type values line up with transaction categories: 1 for restaurant rows, and 2, 3 and 4
     * for cab rows. Any other category maps to view type 0, which gets a blank row.
     */
    private static final int TYPE_ONGOING = 1;
    /**
     * The hex literal equals 2, the same number as category 2.
     */
    private static final int TYPE_COMPLETE = 0X2;
    private View mView;
    private ProgressBar progressbarRefresh;

    /**
     * Row labels, written as "LABEL: value", e.g. DATE + ": " + a date string gives "DATE: "
     * followed by that date. BOOKING_ID holds a space.
     */
    private final String ADDRESS = "ADDRESS", DATE = "DATE", TIMING = "TIMING", BOOKING_ID = "BOOKING ID", STATUS = "STATUS", PICK_UP = "PICKUP", DROP = "DROP";

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // The sheet's content view is inflated without a parent and attached to the dialog only at
        // the end of this method, after every view and the first request are set up.
        mView = View.inflate(getContext(), R.layout.bottom_sheet_transaction, null);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        imageViewCircularprogressBar = (CircularProgressView) mView.findViewById(R.id.progressbar);

        loadingProgressBar = (ProgressBar) mView.findViewById(R.id.progressBar_ride_history_loading);
        progressbarRefresh = (ProgressBar) mView.findViewById(R.id.progressbar_refresh);
        recyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view);
        textViewHistoryMsgEmpty = (TextView) mView.findViewById(R.id.textview_empty_list_msg);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager((MainApplication.mContext));
        // This reassignment overwrites the reference found a few lines above, so the field ends up
        // pointing at the ride-history progress view.
        imageViewCircularprogressBar = (CircularProgressView) mView.findViewById(R.id.progressbar_ride_history);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts with an empty list, so the sheet shows no rows until the first page
        // arrives through onSuccessTransactionData.
        mAdapter = new RecyclerRideAdapter(new ArrayList<Transaction>());
        recyclerView.setAdapter(mAdapter);
        presenter = new TransactionRequestPresenter();
        // The loading bar stays visible until either presenter callback hides it.
        loadingProgressBar.setVisibility(View.VISIBLE);
        // Requests page 0 with PAGE_SIZE items for the stored user token; the results come back to
        // this fragment through the TransactionDataInterface callbacks.
        presenter.getTransactionData(this, PreferenceUtils.getCurrentUserToken(""), PAGE_SIZE, nextPageNumber, false);
        // The increment comes after the call, so the first request uses page 0 and the next one in
        // onBindViewHolder uses page 1.
        nextPageNumber++;
        dialog.setContentView(mView);
    }

    @Override
    public void onSuccessTransactionData(ArrayList<Transaction> data, boolean sliederShow) {
        loadingProgressBar.setVisibility(View.GONE);
        isLoadingMore = false;
        // Only the first page can mark the list as short. For example, a first page of 5 items (5
        // < 7) sets the flag and ends paging, while a later page of 5 does not, so one more page
        // is requested and paging stops only when that page comes back empty.
        if (data.size() < PAGE_SIZE && isInitialLoad)
            isPageSizeLessThan = true;
        if (data.size() > 0)
            mAdapter.appendTransactions(data, data.size());
        else {
            // The empty-list message is shown only when the very first page is empty. A later
            // empty page just stops paging and leaves the existing rows in place.
            if (isInitialLoad)
                textViewHistoryMsgEmpty.setText(MainApplication.mContext.getString(R.string.no_data_available));
            isResponseArrryEmpty = true;
        }
    }

    @Override
    public void onErrorTransactionData(String msg) {
        // The end-of-list flags keep their values; the in-flight flag is cleared and
        // nextPageNumber stepped back, so the failed page is requested again.
        loadingProgressBar.setVisibility(View.GONE);
        isLoadingMore = false;
        nextPageNumber--;
    }

    /**
     * Placeholder holder for categories the adapter does not draw; binding it does nothing.
     */
    private static class BlankViewHolder extends RecyclerView.ViewHolder {
        BlankViewHolder(View itemView) {
            super(itemView);
        }

        public void bindItem() {

        }
    }

    /**
     * Holder for category-1 rows built from the transaction_item layout, showing restaurant
     * booking details and a cancel flipper.
     */
    class RestaurantViewHolder extends RecyclerView.ViewHolder {

        TextView headerText, addressText, dateText, timeText, statusText, bookingIdText;
        ImageView iconImage;
        Button cancelButton;
        RelativeLayout itemContainer;
        ProgressBar cancelProgressBar;
        CustomViewFlipper cancelFlipper;

        RestaurantViewHolder(View dineoutItem) {
            super(dineoutItem);
            headerText = (TextView) dineoutItem.findViewById(R.id.textview_header);
            addressText = (TextView) dineoutItem.findViewById(R.id.textview_address);
            dateText = (TextView) dineoutItem.findViewById(R.id.textview_date);
            timeText = (TextView) dineoutItem.findViewById(R.id.textview_time);
            bookingIdText = (TextView) dineoutItem.findViewById(R.id.textview_bookingid);
            statusText = (TextView) dineoutItem.findViewById(R.id.textview_status);
            iconImage = (ImageView) dineoutItem.findViewById(R.id.imageview_dineout);
            cancelButton = (Button) dineoutItem.findViewById(R.id.button_cancel);
            itemContainer = (RelativeLayout) dineoutItem.findViewById(R.id.item_container);
            cancelProgressBar = (ProgressBar) dineoutItem.findViewById(R.id.progressbar_cancel);
            cancelFlipper = (CustomViewFlipper) dineoutItem.findViewById(R.id.viewflipper_cancel);
        }

        /**
         * Does nothing unless the transaction is non-null with category 1, and then casts its data
         * to TransactionDineout. Each text field shows its value when it is non-null and
         * non-empty, and otherwise shows the not-available string after the label.
         */
        public void bindItem(final Transaction transaction, int position) {
            if (transaction != null) {
                if (transaction.gettCategory() == 1) {
                    // Rows alternate background color by position parity: odd positions get one
                    // color and even positions the other, so positions 0 and 2 match and position
                    // 1 differs.
                    if (position % 2 != 0)
                        itemContainer.setBackgroundColor(Color.parseColor("#e5e5e5"));
                    else
                        itemContainer.setBackgroundColor(Color.parseColor("#d8d8d8"));
                    iconImage.setImageResource(R.drawable.food);
                    final TransactionDineout dineoutTransaction = (TransactionDineout) transaction.gettData();
                    if (dineoutTransaction.getRestaurantName() != null && !dineoutTransaction.getRestaurantName().equals(""))
                        headerText.setText(dineoutTransaction.getRestaurantName());
                    else
                        headerText.setText(MainApplication.mContext.getString(R.string.not_available));
                    if (dineoutTransaction.getRestaurantAddress() != null && !dineoutTransaction.getRestaurantAddress().equals(""))
                        addressText.setText(ADDRESS + ": " + dineoutTransaction.getRestaurantAddress());
                    else
                        addressText.setText(ADDRESS + ": " + MainApplication.mContext.getString(R.string.not_available));
                    if (dineoutTransaction.getDiningDate() != null && !dineoutTransaction.getDiningDate().equals(""))
                        dateText.setText(DATE + ": " + dineoutTransaction.getDiningDate());
                    else
                        dateText.setText(DATE + ": " + MainApplication.mContext.getString(R.string.not_available));
                    if (dineoutTransaction.getDiningTime() != null && !dineoutTransaction.getDiningTime().equals(""))
                        timeText.setText(TIMING + ": " + dineoutTransaction.getDiningTime());
                    else
                        timeText.setText(TIMING + ": " + MainApplication.mContext.getString(R.string.not_available));
                    if (dineoutTransaction.getBookingId() != null && !dineoutTransaction.getBookingId().equals(""))
                        bookingIdText.setText(BOOKING_ID + ": " + dineoutTransaction.getBookingId());
                    else
                        bookingIdText.setText(BOOKING_ID + ": " + MainApplication.mContext.getString(R.string.not_available));
                    // Status is checked only for null, not for an empty string. A null status
                    // shows the generic error string, and an empty one shows just "STATUS: ".
                    if (dineoutTransaction.getBookingStatus() != null) {
                        statusText.setText(STATUS + ": " + dineoutTransaction.getBookingStatus());
                    } else
                        statusText.setText(STATUS + ": " + MainApplication.mContext.getString(R.string.something_went_wrong_msg));
                    // The cancel flag is read on every bind, so after a successful cancel clears
                    // it, later rebinds of this row hide the flipper.
                    if (dineoutTransaction.getIsCancellable()) {
                        cancelFlipper.setVisibility(View.VISIBLE);
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Switches the flipper to its second child while the request is in
                                // flight; both failure paths switch back to child 0.
                                cancelFlipper.setDisplayedChild(1);
                                dineoutPresenterCancel = new DineoutRequestsPresenter();
                                // The cancel request sends the user token, the booking's phone and
                                // the booking id; the result comes back through the anonymous
                                // callback.
                                dineoutPresenterCancel.getDineoutBookingCancel(PreferenceUtils.getCurrentUserToken(""), dineoutTransaction.getPhone(), dineoutTransaction.getBookingId(), new DineoutRequestsPresenter.DineoutPresenterCancel() {
                                    @Override
                                    public void onCancelSuccess(DineoutBookingCancelObject dineoutCancel) {
                                        if (dineoutCancel != null) {
                                            // A success needs a true status and a non-null message
                                            // nested under output params and data; any missing
                                            // piece takes the failure branch.
                                            if (dineoutCancel.isStatus() && dineoutCancel.getOutputParams() != null && dineoutCancel.getOutputParams().getData() != null && dineoutCancel.getOutputParams().getData().getMessage() != null) {
                                                // Marks the booking as no longer cancellable in the
                                                // adapter's list, so a later rebind of this row
                                                // keeps the cancel control hidden.
                                                dineoutTransaction.setIsCancellable(false);
                                                cancelFlipper.setVisibility(View.GONE);
                                                Utility.showToast(MainApplication.mContext, dineoutCancel.getOutputParams().getData().getMessage());
                                            } else {
                                                cancelFlipper.setDisplayedChild(0);
                                                cancelFlipper.setVisibility(View.VISIBLE);
                                                // The server's error message is shown when present,
                                                // otherwise the generic error string.
                                                if (dineoutCancel.getErrorMessage() != null) {
                                                    Utility.showToast(MainApplication.mContext, dineoutCancel.getErrorMessage());
                                                } else {
                                                    Utility.showToast(MainApplication.mContext, MainApplication.mContext.getString(R.string.something_went_wrong_msg));
                                                }
                                            }
                                        } else {
                                            cancelFlipper.setDisplayedChild(0);
                                            cancelFlipper.setVisibility(View.VISIBLE);
                                            Utility.showToast(MainApplication.mContext, MainApplication.mContext.getString(R.string.something_went_wrong_msg));
                                        }
                                    }

                                    @Override
                                    public void onCancelError() {
                                        cancelFlipper.setDisplayedChild(0);
                                        Utility.showToast(MainApplication.mContext, MainApplication.mContext.getString(R.string.something_went_wrong_msg));
                                    }
                                });
                            }
                        });
                    } else {
                        cancelFlipper.setVisibility(View.GONE);
                        // Clears any listener left from an earlier binding, because holders are
                        // recycled across rows.
                        cancelButton.setOnClickListener(null);
                    }
                }
            }
        }
    }

    /**
     * Holder for cab rows built from the transaction_cabs layout, showing pickup and drop
     * addresses, date, time, booking id, status, amount and a cancel flipper.
     */
    class CabsViewHolder extends RecyclerView.ViewHolder {
        TextView headerText, pickAddressText, dropAddressText, dateText, timeText, statusText, bookingIdText, amountText;
        ImageView iconImage;
        Button cancelButton;
        RelativeLayout itemContainer;
        CustomViewFlipper cancelFlipper;
        ProgressBar cancelProgressBar;
        CabsViewHolder(View cabsItem) {
            super(cabsItem);
            headerText = (TextView) cabsItem.findViewById(R.id.textview_header);
            pickAddressText = (TextView) cabsItem.findViewById(R.id.textview_pick_address);
            dropAddressText = (TextView) cabsItem.findViewById(R.id.textview_drop_address);
            dateText = (TextView) cabsItem.findViewById(R.id.textview_date);
            timeText = (TextView) cabsItem.findViewById(R.id.textview_time);
            bookingIdText = (TextView) cabsItem.findViewById(R.id.textview_bookingid);
            statusText = (TextView) cabsItem.findViewById(R.id.textview_status);
            iconImage = (ImageView) cabsItem.findViewById(R.id.imageview_dineout);
            cancelButton = (Button) cabsItem.findViewById(R.id.button_cancel);
            itemContainer = (RelativeLayout) cabsItem.findViewById(R.id.item_container);
            cancelFlipper = (CustomViewFlipper) cabsItem.findViewById(R.id.viewflipper_cancel);
            cancelProgressBar = (ProgressBar) cabsItem.findViewById(R.id.progressbar_cancel);
            amountText = (TextView) cabsItem.findViewById(R.id.textview_amount);
        }

        public void bindItem(final Transaction transaction, int position) {
            // Only categories 2, 3 and 4 are bound here; other values leave the recycled views as
            // they were.
            if (transaction != null && transaction.gettCategory() != 0 && transaction.gettCategory() != 5) {
                if (transaction.gettCategory() == 2 || transaction.gettCategory() == 3 || transaction.gettCategory() == 4) {
                    if (position % 2 != 0)
                        itemContainer.setBackgroundColor(Color.parseColor("#e5e5e5"));
                    else
                        itemContainer.setBackgroundColor(Color.parseColor("#d8d8d8"));
                    iconImage.setImageResource(R.drawable.cab);
                    final TransactionCabs cabTransaction = (TransactionCabs) transaction.gettData();
                    // The header text is a fixed label chosen by category; the row icon is the
                    // same cab image for all three.
                    switch (transaction.gettCategory()) {
                        case 2:
                            headerText.setText("Ola");
                            break;
                        case 3:
                            headerText.setText("Uber");
                            break;
                        case 4:
                            headerText.setText("Jugnoo");
                            break;
                    }
                    if (cabTransaction != null) {
                        // A coordinate string equal to "0.0" counts as missing, as does null; any
                        // other string is parsed. A NumberFormatException from parsing or an
                        // IOException from geocoding falls into the catch, which shows the
                        // not-available text.
                        if (cabTransaction.getPickupLat() != null && !cabTransaction.getPickupLat().equalsIgnoreCase("0.0")
                                && cabTransaction.getPickupLng() != null && !cabTransaction.getPickupLng().equalsIgnoreCase("0.0"))
                            try {
                                // getAddress runs the geocoder lookup inside this bind call, and
                                // an empty result is shown as not available.
                                String pickAddress = getAddress(Double.parseDouble(cabTransaction.getPickupLat()), Double.parseDouble(cabTransaction.getPickupLng()));
                                if (!pickAddress.equalsIgnoreCase(""))
                                    pickAddressText.setText(PICK_UP + ": " + pickAddress);
                                else
                                    pickAddressText.setText(PICK_UP + ": " + MainApplication.mContext.getString(R.string.not_available));
                            } catch (Exception e) {
                                e.printStackTrace();
                                pickAddressText.setText(PICK_UP + ": " + MainApplication.mContext.getString(R.string.not_available));
                            }
                        else
                            pickAddressText.setText(PICK_UP + ": " + MainApplication.mContext.getString(R.string.not_available));
                        // Drop coordinates follow the same rules as pickup: null or "0.0" shows
                        // not available, and any parse or lookup failure is caught and shows not
                        // available.
                        if (cabTransaction.getDropLat() != null && !cabTransaction.getDropLat().equalsIgnoreCase("0.0") && cabTransaction.getDropLng() != null && !cabTransaction.getDropLng().equalsIgnoreCase("0.0"))
                            try {
                                String dropAddress = getAddress(Double.parseDouble(cabTransaction.getDropLat()), Double.parseDouble(cabTransaction.getDropLng()));
                                if (!dropAddress.equalsIgnoreCase(""))
                                    dropAddressText.setText(DROP + ": " + dropAddress);
                                else
                                    dropAddressText.setText(DROP + ": " + MainApplication.mContext.getString(R.string.not_available));
                            } catch (Exception e) {
                                e.printStackTrace();
                                dropAddressText.setText(DROP + ": " + MainApplication.mContext.getString(R.string.not_available));
                            }
                        else
                            dropAddressText.setText(DROP + ": " + MainApplication.mContext.getString(R.string.not_available));
                        if (cabTransaction.getBookingDate() != null && !cabTransaction.getBookingDate().equals(""))
                            dateText.setText(DATE + ": " + cabTransaction.getBookingDate());
                        else
                            dateText.setText(DATE + ": " + MainApplication.mContext.getString(R.string.not_available));
                        if (cabTransaction.getBookigTime() != null && !cabTransaction.getBookigTime().equals(""))
                            timeText.setText(TIMING + ": " + cabTransaction.getBookigTime());
                        else
                            timeText.setText(TIMING + ": " + MainApplication.mContext.getString(R.string.not_available));
                        if (cabTransaction.getBookingId() != null && !cabTransaction.getBookingId().equals(""))
                            bookingIdText.setText(BOOKING_ID + ": " + cabTransaction.getBookingId());
                        else
                            bookingIdText.setText(BOOKING_ID + ": " + MainApplication.mContext.getString(R.string.not_available));
                        // Status text depends on the category. For categories 2 and 3,
                        // "BOOKING_CANCELLED" and "completed" (ignoring case) get their own labels
                        // and any other non-empty value shows In Progress. For category 4,
                        // "BOOKING_CANCELLED", "TRIP_ENDED" and "TRIP_STARTED" have labels and
                        // anything else shows not available.
                        if (cabTransaction.getBookingStatus() != null && !cabTransaction.getBookingStatus().equals("")) {
                            switch (transaction.gettCategory()) {
                                case 2:
                                case 3:
                                    if (cabTransaction.getBookingStatus().equalsIgnoreCase("BOOKING_CANCELLED"))
                                        statusText.setText(STATUS + ": Booking Cancelled");
                                    else if (cabTransaction.getBookingStatus().equalsIgnoreCase("completed"))
                                        statusText.setText(STATUS + ": Completed");
                                    else
                                        statusText.setText(STATUS + ": In Progress");
                                    break;
                                case 4:
                                case 5:
                                    if (cabTransaction.getBookingStatus().equalsIgnoreCase("BOOKING_CANCELLED"))
                                        statusText.setText(STATUS + ": Booking Cancelled");
                                    else if (cabTransaction.getBookingStatus().equalsIgnoreCase("TRIP_ENDED"))
                                        statusText.setText(STATUS + ": Trip Ended");
                                    else if (cabTransaction.getBookingStatus().equalsIgnoreCase("TRIP_STARTED"))
                                        statusText.setText(STATUS + ": In Progress");
                                    else
                                        statusText.setText(STATUS + ": " + MainApplication.mContext.getString(R.string.not_available));
                                    break;
                            }
                        } else
                            statusText.setText(STATUS + ": " + MainApplication.mContext.getString(R.string.not_available));
                        // The amount is hidden when it is null, empty or exactly "0". A value such
                        // as "0.00" still shows.
                        if (cabTransaction.getBookingAmount() != null && !cabTransaction.getBookingAmount().equals("") && !cabTransaction.getBookingAmount().equals("0")) {
                            amountText.setVisibility(View.VISIBLE);
                            amountText.setText(String.valueOf(cabTransaction.getBookingAmount()));
                        } else {
                            amountText.setVisibility(View.GONE);
                        }

                        // Unlike the restaurant rows, a click here does not switch the flipper to
                        // its second child. Success hides the flipper, and the error callbacks set
                        // child 0.
                        if (cabTransaction.getIsCancellable()) {
                            cancelFlipper.setVisibility(View.VISIBLE);
                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The category is read from the captured transaction when the
                                    // click happens, and each case creates the matching presenter.
                                    switch (transaction.gettCategory()) {
                                        case 3:
                                            uberRequestsPresenter = new UberRequestsPresenter();
                                            // This cancel call takes only a callback and no
                                            // booking id. On success the stored ride details for
                                            // this category are cleared and the flipper is hidden.
                                            uberRequestsPresenter.cancelCurrentRide(new UberRequestsPresenter.UberPresenterCancelRide() {
                                                @Override
                                                public void onSuccessCancelRide() {
                                                    PreferenceUtils.removeUberCabDetails();
                                                    cancelFlipper.setVisibility(View.GONE);
                                                    Utility.showToast(MainApplication.mContext, MainApplication.mContext.getString(R.string.Cancelled));
                                                }

                                                @Override
                                                public void onErrorCancelRide(String msg) {
                                                    cancelFlipper.setDisplayedChild(0);
                                                    Utility.showToast(MainApplication.mContext, MainApplication.mContext.getString(R.string.something_went_wrong_msg));
                                                }
                                            });
                                            break;
                                        case 2:
                                            olaRequestsPresenter = new OlaRequestsPresenter();
                                            // The callback interface also has a booking-done
                                            // method, left empty here because only the auth-error
                                            // and cancel-done paths are used. The booking id and
                                            // the fixed reason text are passed after the callback.
                                            olaRequestsPresenter.postOlaCabRideCancelDataFromApi(new OlaRequestsPresenter.OlaPresenterToCabBookedView() {
                                                @Override
                                                public void onCabRideBookingDone(OlaCabRideBookingData cabRideBookingData) {
                                                }

                                                @Override
                                                public void onOlaAuthError() {
                                                    cancelFlipper.setDisplayedChild(0);
                                                    Utility.showToast(MainApplication.mContext, MainApplication.mContext.getString(R.string.something_went_wrong_msg));
                                                }

                                                @Override
                                                public void onCabRideCancellingDone(OlaRIdeCancellationGetData cabRideBookingData) {
                                                    PreferenceUtils.removeOlaCabDetails("ola cab details");
                                                    cancelFlipper.setVisibility(View.GONE);
                                                    // The toast shows the text returned in the
                                                    // cancellation response.
                                                    Utility.showToast(MainApplication.mContext, cabRideBookingData.getText());
                                                }
                                            }, cabTransaction.getBookingId(), "No reason");
                                            break;
                                        case 4:
                                            jugnooRequestsPresenter = new JugnooRequestsPresenter();
                                            // Cancels using only the user token; on success the
                                            // stored estimate id is removed from preferences.
                                            jugnooRequestsPresenter.cancelJugnooRideEstimateDataFromApi(PreferenceUtils.getCurrentUserToken(""), new JugnooRequestsPresenter.JugnooPresenterForCancel() {

                                                @Override
                                                public void onCancelled(CancelRide cancelRide) {
                                                    PreferenceUtils.removePrefKeyJugnooEstimateId();
                                                    cancelFlipper.setVisibility(View.GONE);
                                                    Utility.showToast(MainApplication.mContext, MainApplication.mContext.getString(R.string.Cancelled));
                                                }

                                                @Override
                                                public void onError() {
                                                    cancelFlipper.setDisplayedChild(0);
                                                    Utility.showToast(MainApplication.mContext, MainApplication.mContext.getString(R.string.something_went_wrong_msg));

                                                }
                                            });
                                            break;
                                        case 5:
                                            careemRequestsPresenter = new CareemRequestsPresenter();
                                            // The request body is a cancel object built from this
                                            // row's booking id.
                                            careemRequestsPresenter.getCareemRideCancelFromApi(new CareemRequestsPresenter.CareemPresenterRideCancel() {
                                                @Override
                                                public void onSuccessRideCancel(CareemRideCancelResponse rideCancel) {
                                                    PreferenceUtils.removeCareemCabDetails();
                                                    cancelFlipper.setVisibility(View.GONE);
                                                    Utility.showToast(MainApplication.mContext, MainApplication.mContext.getString(R.string.Cancelled));
                                                }

                                                @Override
                                                public void onErrorRideCancel() {
                                                    cancelFlipper.setDisplayedChild(0);
                                                    Utility.showToast(MainApplication.mContext, MainApplication.mContext.getString(R.string.something_went_wrong_msg));
                                                }
                                            }, new CareemRideCancelObject(cabTransaction.getBookingId()));
                                            break;
                                    }

                                }
                            });
                        } else {
                            // Hides the cancel control for rides that are not cancellable.
                            cancelFlipper.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reverse-geocodes one coordinate pair into at most three joined address lines. It returns ""
     * when the fragment has no activity, when there is no result, or when the first line is null.
     * The geocoder asks for at most one result, and any IOException it throws goes to the caller.
     */
    public String getAddress(double lat, double lng) throws IOException {
        String address = "";
        if (getActivity() != null) {
            Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
            List<Address> mAddress = geocoder.getFromLocation(lat, lng, 1);
            if (mAddress != null && mAddress.size() > 0 && mAddress.get(0) != null) {
                if (mAddress.get(0).getAddressLine(0) != null && mAddress.get(0).getAddressLine(1) != null && mAddress.get(0).getAddressLine(2) != null) {
                    address = mAddress.get(0).getAddressLine(0) + ", " + mAddress.get(0).getAddressLine(1) + ", " + mAddress.get(0).getAddressLine(2);
                } else if (mAddress.get(0).getAddressLine(0) != null && mAddress.get(0).getAddressLine(1) != null) {
                    address = mAddress.get(0).getAddressLine(0) + ", " + mAddress.get(0).getAddressLine(1);
                } else if (mAddress.get(0).getAddressLine(0) != null) {
                    address = mAddress.get(0).getAddressLine(0);
                }
            }
        }
        return address;
    }

    /**
     * Holds the transactions in the list passed to its constructor and grows that same list as
     * pages are appended. getItemViewType, onCreateViewHolder and onBindViewHolder must agree on
     * the category-to-holder mapping, or the casts in onBindViewHolder throw ClassCastException.
     */
    public class RecyclerRideAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        List<Transaction> transactions;
        /**
         * Holds the size of the most recently appended batch, as passed by
         * onSuccessTransactionData.
         */
        int totalCount;

        RecyclerRideAdapter(ArrayList<Transaction> transactions) {
            this.transactions = transactions;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            // View type 1 gets the restaurant layout, types 2 to 4 get the cab layout, and
            // anything else gets the blank layout, matching the values returned by
            // getItemViewType.
            if (viewType == TYPE_ONGOING) {
                View viewDineout = LayoutInflater.from(parent.getContext()).inflate(R.layout.transaction_item, parent, false);
                viewHolder = new RestaurantViewHolder(viewDineout);
            } else if (viewType == TYPE_COMPLETE || viewType == 3 || viewType == 4) {
                View viewCabs = LayoutInflater.from(parent.getContext()).inflate(R.layout.transaction_cabs, parent, false);
                viewHolder = new CabsViewHolder(viewCabs);
            } else {
                View blankView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_blank, parent, false);
                viewHolder = new BlankViewHolder(blankView);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast for each category matches the holder created for its view type. Any other
            // category falls to default and is not bound.
            switch (transactions.get(position).gettCategory()) {
                case 0:
                    ((BlankViewHolder) holder).bindItem();
                    break;
                case 1:
                    ((RestaurantViewHolder) holder).bindItem(transactions.get(position), position);
                    break;
                case 2:
                case 3:
                case 4:
                    ((CabsViewHolder) holder).bindItem(transactions.get(position), position);
                    break;
                default:
                    break;
            }

            // Request the next page when the list is close to its end
            if ((transactions.size() - position) < 3 && !isPageSizeLessThan && !isResponseArrryEmpty && !isLoadingMore) {
                loadingProgressBar.setVisibility(View.VISIBLE);
                // Once a follow-up request is sent, later short pages no longer mark the list as
                // finished, and an empty page no longer shows the empty message.
                isInitialLoad = false;
                // Set before the request and cleared in both presenter callbacks, so the rebinding
                // caused by notifyDataSetChanged cannot fire a second request for the same page.
                isLoadingMore = true;
                presenter.getTransactionData(BottomSheetTransaction.this, PreferenceUtils.getCurrentUserToken(""), PAGE_SIZE, nextPageNumber, false);
                // The page number is advanced right after sending; onErrorTransactionData steps it
                // back if the request fails.
                nextPageNumber++;
            }

        }

        @Override
        public int getItemCount() {
            return transactions.size();
        }

        void appendTransactions(List<Transaction> transactions, int totalCount) {
            this.totalCount = totalCount;
            this.transactions.addAll(transactions);
            // Rebinds every visible row, which runs the load check in onBindViewHolder again, with
            // isLoadingMore already cleared by the success callback.
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            int viewType;
            // Categories 1 to 4 map to view types 1 to 4; every other value gives 0, so those rows
            // get the blank holder.
            switch (transactions.get(position).gettCategory()) {
                case 1:
                    viewType = TYPE_ONGOING;
                    break;
                case 2:
                    viewType = TYPE_COMPLETE;
                    break;
                case 3:
                    viewType = 3;
                    break;
                case 4:
                    viewType = 4;
                    break;
                default:
                    viewType = 0;
            }
            return viewType;
        }
    }
}
