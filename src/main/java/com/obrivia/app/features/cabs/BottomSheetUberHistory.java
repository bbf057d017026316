/*
 * Shows a bottom sheet with the ride stored in preferences as the current ride, plus a list of
 * past Uber rides. setupDialog parses the stored ride JSON and fills the current-ride panel. It
 * wires the cancel and ETA-refresh buttons to UberRequestsPresenter, asks the server whether that
 * ride has ended, and finally requests ride history with this fragment as the callback. Either
 * history callback builds YourRidesData rows on a background thread, reverse-geocoding coordinates
 * through getAddress. It then posts the rows to the UI thread, where they are appended to
 * ridesDatas and drawn by RecyclerRideAdapter and RideViewHolder. hasCurrentRide, set in
 * setupDialog before the history request, makes both callbacks skip the first history entry.
 */
package com.obrivia.app.features.cabs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.location.Address;
import android.location.Geocoder;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.models.cabridebookinguber.Ride;
import com.obrivia.app.models.cabridebookinguber.RideBookingModel;
import com.obrivia.app.models.cabridebookinguber.UberHistory;
import com.obrivia.app.models.cabridebookinguber.UberHistoryObject;
import com.obrivia.app.models.cabridebookinguber.UserActivity;
import com.obrivia.app.models.cabridebookinguber.UserActivityPage;
import com.obrivia.app.models.cabs.YourRidesData;
import com.obrivia.app.presenter.UberRequestsPresenter;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.Utility;
import com.obrivia.app.utils.WrapContentLinearLayoutManager;
import com.obrivia.app.widget.TextViewVegur;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * Implements both history callback interfaces, so rows can arrive through either overload of
 * onSuccessRideHistory; only one onErrorRideHistory is defined here.
 */
public class BottomSheetUberHistory extends BottomSheetDialogFragment implements UberRequestsPresenter.UberPresenterRideHistory, UberRequestsPresenter.UberPresenterRideHistoryNew {


    private View mView;
    private RecyclerView recyclerView;
    /**
     * Backing list for the adapter; it is appended to only on the UI thread inside the history
     * callbacks and is never cleared, so repeated successful callbacks add to the rows already
     * shown.
     */
    private List<YourRidesData> ridesDatas = new ArrayList<>();
    private static final int TYPE_ONGOING = 1;
    private static final int TYPE_COMPLETE = 2;
    private RecyclerRideAdapter mAdapter;
    private TextView textViewHistoryMsgEmpty;
    /**
     * Copy of the stored Uber-auth flag, read once in setupDialog to decide whether history is
     * requested at all.
     */
    boolean hasUberAuth;
    /**
     * Replaced with a new instance several times in setupDialog; click handlers that use this
     * field at click time get whichever instance was assigned last.
     */
    UberRequestsPresenter uberPresenter;
    private View buttonCancelRide;
    private Button buttonShareRide;
    /**
     * Assigned twice in setupDialog: first the current-ride spinner, then the history spinner,
     * which is the view every later use of this field refers to.
     */
    private CircularProgressView progressBar;
    private TextView textviewEta;
    private ProgressBar progressbarRefresh;
    private ImageView imagebuttonRefresh;

    /**
     * All views are inflated, filled and wired here, and the finished view is handed to the dialog
     * only at the end of the method.
     */
    @Override @SuppressLint("RestrictedApi")
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        mView = View.inflate(getContext(), R.layout.bottom_sheet_history, null);

        TextView textview_surchargevalue = mView.findViewById(R.id.textview_surchargevalue);
        TextView textview_cabnumber = mView.findViewById(R.id.textview_cabnumber);
        TextView textview_cabcolor = mView.findViewById(R.id.textview_cabcolor);

        TextView textview_driver_name = mView.findViewById(R.id.textview_driver_name);
        TextView textview_driver_number = mView.findViewById(R.id.textview_driver_number);
        ImageView image_driver = mView.findViewById(R.id.driver_image);
        TextView tv_rating = mView.findViewById(R.id.driver_rating);
        buttonCancelRide = mView.findViewById(R.id.button_cancelride);
        buttonShareRide = mView.findViewById(R.id.button_shareride);
        progressBar = mView.findViewById(R.id.progressbar);
        progressbarRefresh = mView.findViewById(R.id.progressbar_refresh);
        imagebuttonRefresh = mView.findViewById(R.id.imagebutton_refresh);
        textviewEta = mView.findViewById(R.id.textview_eta);
        // The stored ride is kept as JSON; an empty string, which is also the default passed here,
        // means no ride is stored, and Gson parsing is skipped.
        String rideDetails = PreferenceUtils.getUberCabDetails("");
        Ride currentRide = null;
        if (!rideDetails.equals("")){

            currentRide = new Gson().fromJson(rideDetails, new TypeToken<Ride>(){}.getType());
        }

        if(currentRide != null)
        {
            // Set synchronously before uberRideHistory is called at the end of this method, so the
            // history worker threads already see it when deciding whether to skip the first entry.
            hasCurrentRide = true;
            uberPresenter = new UberRequestsPresenter();

            if(currentRide.getVehicle() != null && currentRide.getVehicle().getLicensePlate() != null)
                textview_cabnumber.setText(currentRide.getVehicle().getLicensePlate());


            // Shows model and make joined by a space, only when vehicle, model and make are all
            // non-null; otherwise the layout's default text stays.
            if(currentRide.getVehicle() !=null && currentRide.getVehicle().getModel() != null && currentRide.getVehicle().getMake() != null)
                textview_cabcolor.setText(currentRide.getVehicle().getModel()+" " + currentRide.getVehicle().getMake());


            if(currentRide.getSurgeMultiplier() !=null)
                textview_surchargevalue.setText("Surcharge: " + currentRide.getSurgeMultiplier());


            if(currentRide.getDriver() != null && currentRide.getDriver().getName() != null)
                textview_driver_name.setText(currentRide.getDriver().getName().toUpperCase());

            if(currentRide.getDriver() != null && currentRide.getDriver().getPhoneNumber() != null)
                textview_driver_number.setText(currentRide.getDriver().getPhoneNumber());
            // Glide loads the driver photo resized to 200x200, shows the placeholder while loading
            // and skips the crossfade animation.
            if (currentRide.getDriver() != null && currentRide.getDriver().getPictureUrl() != null){
                Glide.with(getActivity()).load(currentRide.getDriver().getPictureUrl()).apply(new RequestOptions().override(200,200).placeholder(R.drawable.placeholder).dontAnimate()).into(image_driver);
            }

            // The ETA text and refresh button become visible only when the ride has a pickup, so
            // refreshing is offered only in that case.
            if(currentRide.getPickup() != null)
            {
                textviewEta.setVisibility(View.VISIBLE);
                imagebuttonRefresh.setVisibility(View.VISIBLE);
                // An ETA of 0 is shown as NA rather than "Eta: 0 mins"; an ETA of 4 shows "Eta: 4
                // mins".
                if (currentRide.getPickup().getEta() == 0){
                    textviewEta.setText("NA");
                }else {
                    textviewEta.setText("Eta: " + currentRide.getPickup().getEta() + " mins");
                }
            }
            if(currentRide.getDriver() != null && currentRide.getDriver().getRating() != null)
            {
                try {
                    tv_rating.setVisibility(View.VISIBLE);
                    // Formats with one decimal in the default locale, so 4.86 becomes 4.9; if
                    // formatting throws, the rating view is hidden instead of showing partial
                    // text.
                    tv_rating.setText(String.format("%.1f",currentRide.getDriver().getRating()));
                }catch (Exception e){
                    tv_rating.setVisibility(View.GONE);
                }

            }

            buttonCancelRide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The spinner is shown and the button disabled until the presenter answers, so
                    // a second tap cannot send a second cancel request.
                    progressBar.setVisibility(View.VISIBLE);
                    buttonCancelRide.setEnabled(false);
                    buttonCancelRide.setClickable(false);

                    uberPresenter.cancelCurrentRide(new UberRequestsPresenter.UberPresenterCancelRide() {
                        @Override
                        public void onSuccessCancelRide() {
                            // Clearing the stored ride and request id means the next opening of
                            // the sheet finds no current ride; the panel is hidden now to match.
                            PreferenceUtils.removeUberCabDetails();
                            PreferenceUtils.removePrefKeyUberRequestId();
                            buttonCancelRide.setEnabled(true);
                            buttonCancelRide.setClickable(true);
                            buttonCancelRide.setVisibility(View.VISIBLE);

                            progressBar.setVisibility(View.GONE);

                            Toast.makeText(MainApplication.mContext, MainApplication.mContext.getString(R.string.ride_cancelled_flying_instead), Toast.LENGTH_SHORT).show();
                            mView.findViewById(R.id.divider).setVisibility(View.GONE);
                            mView.findViewById(R.id.current_ride_wrapper).setVisibility(View.GONE);
                        }

                        @Override
                        public void onErrorCancelRide(String error) {
                            // On failure the button stays disabled and is hidden, so the ride
                            // cannot be cancelled again from this panel; the presenter's message
                            // is shown when present, otherwise a generic string.
                            buttonCancelRide.setEnabled(false);
                            buttonCancelRide.setClickable(false);
                            buttonCancelRide.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);

                            if (error != null)
                                Toast.makeText(MainApplication.mContext, error, Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(MainApplication.mContext, MainApplication.mContext.getString(R.string.Sorry_ride_couldnt_be_cancelled_try_later), Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            });
            imagebuttonRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Swaps the refresh icon for a spinner; both outcomes below swap them back.
                    imagebuttonRefresh.setVisibility(View.GONE);
                    progressbarRefresh.setVisibility(View.VISIBLE);
                    uberPresenter = new UberRequestsPresenter();
                    uberPresenter.currentRideStatus(new UberRequestsPresenter.UberPresenterCurrentRideStatus() {
                        @Override
                        public void onSuccessCurrentRide(RideBookingModel rideBookingModel) {
                            imagebuttonRefresh.setVisibility(View.VISIBLE);
                            progressbarRefresh.setVisibility(View.GONE);
                            // Updates the ETA only when the response carries a pickup, using the
                            // same NA rule for 0; a null model, ride or pickup leaves the previous
                            // text.
                            if (rideBookingModel != null && rideBookingModel.getRide() != null && rideBookingModel.getRide().getPickup() != null && rideBookingModel.getRide().getPickup().getEta() == 0){
                                textviewEta.setText("NA");
                            }else if (rideBookingModel != null && rideBookingModel.getRide() != null && rideBookingModel.getRide().getPickup() != null) {
                                textviewEta.setText("Eta: " + rideBookingModel.getRide().getPickup().getEta() + " mins");
                            }
                        }

                        @Override
                        public void onErrorCurrentRide() {
                            imagebuttonRefresh.setVisibility(View.VISIBLE);
                            progressbarRefresh.setVisibility(View.GONE);
                        }
                    });
                }
            });
        }else
        {
            mView.findViewById(R.id.divider).setVisibility(View.GONE);
            mView.findViewById(R.id.current_ride_wrapper).setVisibility(View.GONE);

        }

        // Asks the server once per opening of the sheet whether the stored ride is still active;
        // the stored ride id must be non-null here.
        if(currentRide != null &&  !currentRide.getRideId().equals("") )
        {
            uberPresenter = new UberRequestsPresenter();
            uberPresenter.currentRideStatus(new UberRequestsPresenter.UberPresenterCurrentRideStatus() {
                @Override
                public void onSuccessCurrentRide(RideBookingModel rideBookingModel) {

                    // A completed, rider-cancelled or driver-cancelled ride no longer counts as
                    // current: its stored details are cleared and the panel is hidden. Any other
                    // status leaves everything as set up above.
                    if (rideBookingModel.getRide() != null && rideBookingModel.getRide().getStatus() != null &&
                            (rideBookingModel.getRide().getStatus().equalsName("COMPLETED") ||
                                    rideBookingModel.getRide().getStatus().equalsName("RIDER_CANCELED") ||
                                    rideBookingModel.getRide().getStatus().equalsName("DRIVER_CANCELED") )) {

                        // Only a completed ride requests a receipt, using the stored request id
                        // with an empty-string default.
                        if(rideBookingModel.getRide().getStatus().equalsName("COMPLETED"))
                            uberPresenter.receiptApi(PreferenceUtils.getUberRequestId(""));

                        PreferenceUtils.removeUberCabDetails();
                        mView.findViewById(R.id.divider).setVisibility(View.GONE);
                        mView.findViewById(R.id.current_ride_wrapper).setVisibility(View.GONE);
                    }

                }

                @Override
                public void onErrorCurrentRide() {

                }
            });
        }

        recyclerView = mView.findViewById(R.id.recycler_view);
        textViewHistoryMsgEmpty = mView.findViewById(R.id.textview_empty_list_msg);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(MainApplication.mContext);
        // From here on progressBar refers to the history spinner, which the history callbacks hide
        // when they finish.
        progressBar = mView.findViewById(R.id.progressbar_ride_history);

        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new RecyclerRideAdapter();
        recyclerView.setAdapter(mAdapter);

        uberPresenter = new UberRequestsPresenter();
        // History is requested only when the stored Uber-auth flag is true; otherwise a toast is
        // shown, no request is made, and the list stays empty.
        hasUberAuth = PreferenceUtils.getPrefKeyAuthUber(false);
        if(hasUberAuth)
            uberPresenter.uberRideHistory(this);
        else
            Toast.makeText(MainApplication.mContext, getString(R.string.something_went_wrong_please_try_again), Toast.LENGTH_SHORT).show();




        // The dialog receives the view only after every listener and request above has been set
        // up.
        dialog.setContentView(mView);
    }

    public String getAddress(double lat, double lng) throws IOException {


        String address = "";
        // A detached fragment has no context, so "" is returned without creating a Geocoder.
        if (getContext() == null) return address;

        try {
            Geocoder geocoder = new Geocoder(getContext(), Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
            if (addresses != null && addresses.size() > 0) {
                if (addresses.get(0) != null)

                    if (addresses.get(0).getAddressLine(0) != null) {

                        if (addresses.get(0).getAddressLine(1) != null) {

                            if (addresses.get(0).getAddressLine(2) != null) {

                                address = addresses.get(0).getAddressLine(0) + ", " + addresses.get(0).getAddressLine(1) + ", " + addresses.get(0).getAddressLine(2);
                            } else {
                                address = addresses.get(0).getAddressLine(0) + ", " + addresses.get(0).getAddressLine(1);
                            }
                        } else {

                            address = addresses.get(0).getAddressLine(0);
                        }

                    } else {

                        address = "";
                    }

            } else {

                address = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return address;
    }

    @Override
    public void onSuccessRideHistory(final UserActivityPage userActivityPage) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                String address;

                List<UserActivity> userActivities = userActivityPage.getUserActivities();
                // A null or empty history shows the empty-list message, hides the spinner and
                // stops without touching ridesDatas.
                if (userActivities == null || userActivities.size() == 0)
                {

                    if(getActivity() != null)
                    {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                textViewHistoryMsgEmpty.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                    return;
                }

                // Example: with 3 entries and a current ride, i runs from 1 to 2 and two rows are
                // built; with 1 entry and a current ride, no rows are built.
                int count;

                // skip the first entry when a ride is currently in progress
                if(hasCurrentRide)
                    count = 1;
                else
                    count = 0;

                final List<YourRidesData> newRides = new ArrayList<>();
                for(int i = count ;i<userActivities.size();i++)
                {
                    YourRidesData ridesData = new YourRidesData();
                    // The start city's display name is set first, then replaced by the geocoded
                    // address whenever the start city exists, even when getAddress returns "".
                    if (userActivities.get(i).getStartCity()!=null && userActivities.get(i).getStartCity().getDisplayName() != null)
                        ridesData.setStartAddress(userActivities.get(i).getStartCity().getDisplayName());
                    try {

                        if (userActivities.get(i).getStartCity() != null) {
                            if (userActivities.get(i).getStartCity() != null) {
                                address = getAddress(userActivities.get(i).getStartCity().getLatitude(),
                                        userActivities.get(i).getStartCity().getLongitude());
                                ridesData.setStartAddress(address);

                            }
                        }

                    } catch (IOException e) {
                        Timber.d(">>>> exception");
                        e.printStackTrace();
                    }
                    // The status is copied as given, and the start time is converted by
                    // Utility.getDateFromMillisec; this overload sets no end address or money.
                    ridesData.setBookingStatus(userActivities.get(i).getStatus());
                    ridesData.setTime(Utility.getDateFromMillisec(userActivities.get(i).getStartTime()));


                    newRides.add(ridesData);
                }
                // Rows are handed to the UI thread only while the fragment is still attached to an
                // activity.
                if(getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // If the list is still empty after appending, because every entry was
                            // skipped, a toast is shown and the activity's back stack is popped.
                            // Otherwise the empty message is hidden and the whole list is redrawn.
                            ridesDatas.addAll(newRides);
                            if (ridesDatas.size() == 0) {
                                Toast.makeText(getActivity(), "No ride history", Toast.LENGTH_LONG).show();
                                getActivity().getSupportFragmentManager().popBackStackImmediate();
                            } else {
                                textViewHistoryMsgEmpty.setVisibility(View.GONE);
                                mAdapter.notifyDataSetChanged();
                            }
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }

            }
        }).start();


    }

    @Override
    public void onErrorRideHistory() {
        textViewHistoryMsgEmpty.setVisibility(View.VISIBLE);
        textViewHistoryMsgEmpty.setText("Error!! Please try after sometimes.");
    }


    /**
     * Written on the UI thread in setupDialog when a stored ride parses, and read by both history
     * callbacks on their worker threads.
     */
    boolean hasCurrentRide = false;


    @Override
    public void onSuccessRideHistory(final UberHistoryObject historyObject) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String address;
                List<UberHistory> uberHistoryList = historyObject.getUberHistoryList();
                if (uberHistoryList == null || uberHistoryList.size() == 0) {

                    if(getActivity() != null)
                    {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                textViewHistoryMsgEmpty.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                    return;
                }

                int count;

                // skip the first entry when a ride is currently in progress
                if(hasCurrentRide)
                    count = 1;
                else
                    count = 0;

                final List<YourRidesData> newRides = new ArrayList<>();
                for (int i = count; i < uberHistoryList.size(); i++) {
                    YourRidesData ridesData = new YourRidesData();
                    try {
                        // A latitude or longitude of exactly 0.0 counts as missing, so geocoding
                        // is skipped and that address stays unset.
                        if (uberHistoryList.get(i).getPickupLat() != 0.0 && uberHistoryList.get(i).getPickupLng() != 0.0) {

                            address = getAddress(uberHistoryList.get(i).getPickupLat(), uberHistoryList.get(i).getPickupLng());
                            ridesData.setStartAddress(address);
                        }
                        if (uberHistoryList.get(i).getDropoffLat() != 0.0 && uberHistoryList.get(i).getDropoffLng() != 0.0) {
                            address = getAddress(uberHistoryList.get(i).getDropoffLat(), uberHistoryList.get(i).getDropoffLng());
                            ridesData.setEndAddress(address);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // BOOKING_CANCELLED is shown as CANCELLED, other statuses pass through
                    // unchanged, and null becomes "" so bindItem can compare it safely.
                    if (uberHistoryList.get(i).getStatus() != null) {
                        if (uberHistoryList.get(i).getStatus().equals("BOOKING_CANCELLED")) {
                            ridesData.setBookingStatus("CANCELLED");
                        } else {
                            ridesData.setBookingStatus(uberHistoryList.get(i).getStatus());
                        }
                    } else {
                        ridesData.setBookingStatus("");
                    }
                    // A null or empty amount becomes "0", the value bindItem tests for.
                    if (uberHistoryList.get(i).getBookingAmount() != null && !uberHistoryList.get(i).getBookingAmount().equals("")) {
                        ridesData.setMoney(uberHistoryList.get(i).getBookingAmount() + "");
                    } else {
                        ridesData.setMoney("0");
                    }


                    ridesData.setTime(Utility.getDateFromMillisec(uberHistoryList.get(i).getStartTime()));

                    newRides.add(ridesData);
                }


                // The same UI-thread hand-off as the other overload, with the same empty-list
                // back-stack pop.
                if(getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ridesDatas.addAll(newRides);
                            if (ridesDatas.size() == 0) {
                                Toast.makeText(getActivity(), "No ride history", Toast.LENGTH_LONG).show();
                                getActivity().getSupportFragmentManager().popBackStackImmediate();
                            } else {
                                textViewHistoryMsgEmpty.setVisibility(View.GONE);
                                mAdapter.notifyDataSetChanged();
                            }
                            progressBar.setVisibility(View.GONE);

                        }
                    });
                }

            }
        }).start();

    }

    /**
     * Reads ridesDatas directly, so that list must only change on the UI thread and be followed by
     * notifyDataSetChanged, as both callbacks do.
     */
    public class RecyclerRideAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_your_uber_rides, parent, false);
            return new BottomSheetUberHistory.RideViewHolder(view);

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((BottomSheetUberHistory.RideViewHolder) holder).bindItem(ridesDatas.get(position));
        }

        @Override
        public int getItemCount() {
            return ridesDatas.size();
        }

        @Override
        public int getItemViewType(int position) {
            return TYPE_COMPLETE;

        }
    }

    /**
     * An inner class, so each holder uses the enclosing fragment's getString and its current
     * uberPresenter.
     */
    class RideViewHolder extends RecyclerView.ViewHolder {
        TextView rideTimeText, rideStatusText, startPointText, endPointText;
        ImageView categoryImage;
        TextViewVegur moneyText;
        Button cancelRideButton;

        RideViewHolder(View itemView) {
            super(itemView);
            rideTimeText = itemView.findViewById(R.id.txt_ride_time);
            rideStatusText = itemView.findViewById(R.id.txt_ride_details);
            startPointText = itemView.findViewById(R.id.txt_starting_point);
            endPointText = itemView.findViewById(R.id.txt_ending_point);
            cancelRideButton = itemView.findViewById(R.id.button_cancel_ride);
            categoryImage = itemView.findViewById(R.id.category_image);
            moneyText = itemView.findViewById(R.id.txt_money);
        }

        /**
         * Holders are reused for different rows, so every view state and the click listener are
         * set again on each bind.
         */
        public void bindItem(YourRidesData item) {
            rideStatusText.setText(item.getBookingStatus());
            if (!item.getMoney().equals("0")) {
                moneyText.setVisibility(View.VISIBLE);
                moneyText.setText(item.getMoney());
            } else {
                moneyText.setVisibility(View.GONE);
            }
            moneyText.setVisibility(View.GONE);
            rideTimeText.setText(item.getTime());
            startPointText.setText(item.getStartAddress());
            endPointText.setText(item.getEndAddress());

            // The cancel button appears only for the statuses IN PROGRESS or CALL DRIVER, compared
            // case-insensitively.
            if(item.getBookingStatus().equalsIgnoreCase("IN PROGRESS") || item.getBookingStatus().equalsIgnoreCase("CALL DRIVER"))
            {
                cancelRideButton.setVisibility(View.VISIBLE);
            }else
            {
                cancelRideButton.setVisibility(View.GONE);
            }

            // The cancel call carries no data from this row, only a callback; it goes through the
            // fragment's most recently assigned uberPresenter.
            cancelRideButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(v.getContext(), getString(R.string.since_we_wait_should_we_meditate),Toast.LENGTH_LONG).show();

                    // Disabled while the request runs so repeated taps send only one cancel.
                    cancelRideButton.setEnabled(false);
                    cancelRideButton.setClickable(false);

                    uberPresenter.cancelCurrentRide(new UberRequestsPresenter.UberPresenterCancelRide() {
                        @Override
                        public void onSuccessCancelRide() {

                            // On success the stored ride and request id are cleared and the button
                            // is hidden for good; on failure (below) it is re-enabled for another
                            // try.
                            PreferenceUtils.removeUberCabDetails();
                            PreferenceUtils.removePrefKeyUberRequestId();

                            cancelRideButton.setEnabled(false);
                            cancelRideButton.setClickable(false);
                            cancelRideButton.setVisibility(View.GONE);


                            Toast.makeText(MainApplication.mContext, MainApplication.mContext.getString(R.string.ride_cancelled_flying_instead), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onErrorCancelRide(String error) {

                            cancelRideButton.setEnabled(true);
                            cancelRideButton.setClickable(true);
                            cancelRideButton.setVisibility(View.VISIBLE);

                            if (error != null)
                                Toast.makeText(MainApplication.mContext, error, Toast.LENGTH_LONG).show();
                            else
                                Toast.makeText(MainApplication.mContext, "Ride could not be cancelled.", Toast.LENGTH_LONG).show();
                        }
                    });

                }
            });

        }
    }
}
