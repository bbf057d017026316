/*
 * Shows the user's current cab booking and their ride history in a bottom sheet. setupDialog
 * restores the current booking from a JSON string kept in preferences, fills the ride card and
 * wires its cancel, ETA refresh and share buttons. It also asks the presenter for live tracking so
 * a finished or cancelled booking is cleared from preferences, then requests history page "1" with
 * this fragment as the callback. onOlaRideHistoryReceived reverse-geocodes each booking on a
 * worker thread and hands the finished rows to the UI thread. Only that UI-thread step appends to
 * ridesDatas, which the RecyclerView adapter reads.
 */
package com.obrivia.app.features.cabs;

import android.app.Dialog;
import android.content.Intent;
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
import com.obrivia.app.models.cabridebookingola.OlaCabRideBookingData;
import com.obrivia.app.models.ridecancellationola.OlaRIdeCancellationGetData;
import com.obrivia.app.models.ridehistoryola.Booking;
import com.obrivia.app.models.ridehistoryola.MyRideHistoryData;
import com.obrivia.app.models.ridetrackingola.OlaCabTrackRideData;
import com.obrivia.app.presenter.OlaRequestsPresenter;
import com.obrivia.app.utils.OlaStatusEnumClass;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.Utility;
import com.obrivia.app.utils.WrapContentLinearLayoutManager;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * Receives the history callbacks: after getOlaCabRideHistoryFromApi the presenter calls either
 * onOlaRideHistoryReceived or onRideHistoryErrorEvent on this fragment.
 */
public class BottomSheetHistory extends BottomSheetDialogFragment implements OlaRequestsPresenter.OlaPresenterToRidesHistoryView{

    /**
     * getItemViewType returns this for every position, so the list has a single row layout.
     */
    private final static int TYPE_COMPLETE = 2;
    private final static int TYPE_ONGOING = 1;
    private View mView;
    private TextView textViewHistoryMsgEmpty;
    /**
     * Backing list for RecyclerRideAdapter, whose getItemCount and onBindViewHolder read it
     * directly; rows are only appended, inside the UI-thread runnable of onOlaRideHistoryReceived.
     */
    private List<YourRidesData> ridesDatas = new ArrayList<>();
    private RecyclerView recyclerView;
    private RecyclerRideAdapter mAdapter;
    /**
     * Replaced by a new instance several times in setupDialog; the cancel listeners read this
     * field when tapped, so they use whichever instance was assigned last.
     */
    OlaRequestsPresenter presenter;
    private View buttonCancelRide;
    private Button buttonShareRide;
    private CircularProgressView imageViewCircularprogressBar;
    private ProgressBar loadingProgressBar;
    private TextView textviewEta;
    private ImageView imagebuttonRefresh;
    private ProgressBar progressbarRefresh;
    /**
     * Read from preferences at the end of setupDialog; when false no history request is sent.
     */
    boolean olaAuthorized;
    /**
     * Set only when a stored booking is parsed; the history loop then starts at index 1 because
     * the first booking is the ride already shown in the card.
     */
    boolean hasActiveRide = false;

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // Inflated without a parent; the view is attached only when it is set as the dialog
        // content at the end of this method.
        mView = View.inflate(getContext(), R.layout.bottom_sheet_history, null);

        TextView otp = (TextView) mView.findViewById(R.id.textview_otp);
        TextView surcharge = (TextView) mView.findViewById(R.id.textview_surchargevalue);
        TextView cabNumber = (TextView) mView.findViewById(R.id.textview_cabnumber);
        TextView cabColor = (TextView) mView.findViewById(R.id.textview_cabcolor);
        TextView driverName = (TextView) mView.findViewById(R.id.textview_driver_name);
        TextView driverNumber = (TextView) mView.findViewById(R.id.textview_driver_number);
        ImageView driverImage = (ImageView) mView.findViewById(R.id.driver_image);
        TextView driverRating = (TextView) mView.findViewById(R.id.driver_rating);
        buttonCancelRide = mView.findViewById(R.id.button_cancelride);
        buttonShareRide = (Button) mView.findViewById(R.id.button_shareride);
        imageViewCircularprogressBar = (CircularProgressView) mView.findViewById(R.id.progressbar);
        loadingProgressBar = (ProgressBar) mView.findViewById(R.id.progressBar_ride_history_loading);
        progressbarRefresh = (ProgressBar) mView.findViewById(R.id.progressbar_refresh);
        imagebuttonRefresh = (ImageView) mView.findViewById(R.id.imagebutton_refresh);
        textviewEta = (TextView) mView.findViewById(R.id.textview_eta);


        // An empty stored string means no booking is kept, so the value stays null and the
        // current-ride section is hidden further down; otherwise Gson parses it into the booking
        // model through the TypeToken.
        OlaCabRideBookingData olaCabRideBookingData = null;
        String jsonString = PreferenceUtils.getOlaCabDetails("");
        if (!jsonString.equals("")) {
            Gson gson = new Gson();
            Type type = new TypeToken<OlaCabRideBookingData>() {
            }.getType();
            olaCabRideBookingData = gson.fromJson(jsonString, type);
        }

        // Everything about the current ride runs only when a booking was restored.
        if (olaCabRideBookingData != null) {
            hasActiveRide = true;
            presenter= new OlaRequestsPresenter();

            // The OTP is shown only when both the OTP object and its start-trip value exist;
            // otherwise the view keeps the visibility it has in the layout.
            if(olaCabRideBookingData.getOtp()!=null && olaCabRideBookingData.getOtp().getStartTripOla() != null){
                otp.setVisibility(View.VISIBLE);
                otp.setText("OTP: " + olaCabRideBookingData.getOtp().getStartTripOla().getValue());
            }

            // An ETA also reveals the refresh icon, which is the only way to update it; for
            // example an ETA of 4 reads "Eta: 4 mins".
            if(olaCabRideBookingData.getEta()!= null){
                textviewEta.setVisibility(View.VISIBLE);
                imagebuttonRefresh.setVisibility(View.VISIBLE);
                textviewEta.setText("Eta: " + olaCabRideBookingData.getEta() + " mins");
            }

            if(olaCabRideBookingData.getCabNumber()!=null){
                cabNumber.setText(olaCabRideBookingData.getCabNumber());
            }

            // Joins colour then model when both exist, for example "White" and "Dzire" give "White
            // Dzire"; with only one of them, that one is shown alone.
            if(olaCabRideBookingData.getCarModel()!=null && olaCabRideBookingData.getCarColor()!=null){
                cabColor.setText(olaCabRideBookingData.getCarColor() + " " + olaCabRideBookingData.getCarModel());
            }else if(olaCabRideBookingData.getCarModel()!=null){
                cabColor.setText(olaCabRideBookingData.getCarModel());
            }else if(olaCabRideBookingData.getCarColor()!=null){
                cabColor.setText(olaCabRideBookingData.getCarColor());
            }

            if(olaCabRideBookingData.getSurchargeValue()!=null){
                surcharge.setText( "Surcharge: " +olaCabRideBookingData.getSurchargeValue());
            }

            if(olaCabRideBookingData.getDriverName()!=null){
                driverName.setText(olaCabRideBookingData.getDriverName().toUpperCase());
            }

            if(olaCabRideBookingData.getDriverNumber()!=null){
                driverNumber.setText(olaCabRideBookingData.getDriverNumber());
            }

            if(olaCabRideBookingData.getDriverImage()!=null){
                // Glide loads the driver photo resized to 200 by 200, shows the placeholder until
                // it arrives and skips the fade-in animation.
                Glide.with(getActivity())
                        .load(olaCabRideBookingData.getDriverImage())
                        .apply(new RequestOptions()
                                .override(200, 200)
                                .placeholder(R.drawable.placeholder)
                                .dontAnimate())
                        .into(driverImage);
            }

            // The rating string is parsed as a float and shown with one decimal, so "4.56" becomes
            // "4.6"; a value that does not parse throws, and the catch hides the view.
            if(olaCabRideBookingData.getDriverRating()!=null && !olaCabRideBookingData.getDriverRating().equals("")){
                try {
                    driverRating.setVisibility(View.VISIBLE);
                    driverRating.setText(String.format("%.1f",Float.parseFloat(olaCabRideBookingData.getDriverRating())));
                }catch (Exception e){
                    driverRating.setVisibility(View.GONE);
                }
            }

            // Anonymous listeners may only capture effectively final locals, and
            // olaCabRideBookingData is assigned twice, so a final copy is taken.
            OlaCabRideBookingData finalOlaCabRideBookingData = olaCabRideBookingData;
            buttonCancelRide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows the spinner and disables the button so a second tap cannot send
                    // another cancel while this one is pending; the auth-error callback turns the
                    // button back on.
                    imageViewCircularprogressBar.setVisibility(View.VISIBLE);
                    buttonCancelRide.setEnabled(false);
                    buttonCancelRide.setClickable(false);

                    presenter.postOlaCabRideCancelDataFromApi(new OlaRequestsPresenter.OlaPresenterToCabBookedView() {
                        // Part of the callback interface, but a cancel request only leads to the
                        // two methods below.
                        @Override
                        public void onCabRideBookingDone(OlaCabRideBookingData olaCabRideBookingData) {
                        }

                        @Override
                        public void onOlaAuthError() {
                            buttonCancelRide.setEnabled(true);
                            buttonCancelRide.setClickable(true);
                            buttonCancelRide.setVisibility(View.VISIBLE);
                            imageViewCircularprogressBar.setVisibility(View.GONE);
                            Toast.makeText(MainApplication.mContext, MainApplication.mContext.getString(R.string.Sorry_ride_couldnt_be_cancelled_try_later), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onCabRideCancellingDone(OlaRIdeCancellationGetData olaRIdeCancellationGetData) {
                            if(imagebuttonRefresh.getVisibility() == View.VISIBLE){
                                imagebuttonRefresh.setVisibility(View.GONE);
                            }
                            PreferenceUtils.removeOlaCabDetails("ola cab details");
                            buttonCancelRide.setEnabled(false);
                            buttonCancelRide.setClickable(false);
                            buttonCancelRide.setVisibility(View.GONE);
                            imageViewCircularprogressBar.setVisibility(View.GONE);

                            Toast.makeText(MainApplication.mContext, R.string.ride_cancelled_flying_instead, Toast.LENGTH_SHORT).show();
                            mView.findViewById(R.id.divider).setVisibility(View.GONE);
                            mView.findViewById(R.id.current_ride_wrapper).setVisibility(View.GONE);
                        }
                    }, finalOlaCabRideBookingData.getBookingId(), "No Reason");
                }
            });

            imagebuttonRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The icon is swapped for a spinner until one of the two callbacks swaps them
                    // back.
                    imagebuttonRefresh.setVisibility(View.GONE);
                    progressbarRefresh.setVisibility(View.VISIBLE);
                    presenter = new OlaRequestsPresenter();
                    presenter.getOlaCabRideTrackDataFromApi(new OlaRequestsPresenter.OlaPresenterForRideTrack() {
                        @Override
                        public void onTrackDataReceived(OlaCabTrackRideData olaCabTrackRideData) {
                            imagebuttonRefresh.setVisibility(View.VISIBLE);
                            progressbarRefresh.setVisibility(View.GONE);
                            // The ETA text changes only when the duration is given in "MINUTES";
                            // for example a value of 7 gives "Eta: 7 mins". Any other unit leaves
                            // the old text, though the icon still returns.
                            if(olaCabTrackRideData.getDuration()!= null && olaCabTrackRideData.getDuration().getUnit().equals("MINUTES") ){
                                textviewEta.setText("Eta: " + olaCabTrackRideData.getDuration().getValue() + " mins");
                            }
                        }

                        @Override
                        public void onErrorReceived() {
                            imagebuttonRefresh.setVisibility(View.VISIBLE);
                            progressbarRefresh.setVisibility(View.GONE);
                        }
                    }, PreferenceUtils.getCurrentUserToken(""),
                            finalOlaCabRideBookingData.getBookingId());
                }
            });

            OlaCabRideBookingData finalOlaCabRideBookingData1 = olaCabRideBookingData;
            buttonShareRide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty share URL hides the share button on the first tap instead of
                    // opening the chooser.
                    String url = finalOlaCabRideBookingData1.getShareRideUrl();
                    if(!url.equals("")){
                        String shareBody="Yo! Get on Talkbay and message me. And share your rides" +"\n"+url;
                        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                        // The send intent carries the subject and body text, and the system
                        // chooser lets the user pick the app that receives them.
                        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Talkbay");
                        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                        getActivity().startActivity(Intent.createChooser(sharingIntent, "Talkbay"));
                    }else{
                        buttonShareRide.setVisibility(View.GONE);
                    }
                }
            });


        }else{
            // With no stored booking, only the history part of the sheet stays visible.
            mView.findViewById(R.id.divider).setVisibility(View.GONE);
            mView.findViewById(R.id.current_ride_wrapper).setVisibility(View.GONE);
        }

        // This status check is separate from the refresh button: when the server reports COMPLETED
        // or BOOKING_CANCELLED, the stored booking is removed and the card hidden. An error is
        // only logged, and the card stays.
        if(olaCabRideBookingData != null){
            // A booking with an empty id skips the status check.
            if (!olaCabRideBookingData.getBookingId().equals("")){
                presenter = new OlaRequestsPresenter();
                presenter.getOlaCabRideTrackDataFromApi(new OlaRequestsPresenter.OlaPresenterForRideTrack() {
                    @Override
                    public void onTrackDataReceived(OlaCabTrackRideData olaCabTrackRideData) {
                        if(olaCabTrackRideData.getBookingStatus() != null && (olaCabTrackRideData.getBookingStatus().equals("COMPLETED") || olaCabTrackRideData.getBookingStatus().equals("BOOKING_CANCELLED"))){
                            PreferenceUtils.removeOlaCabDetails("ola cab details");
                            Timber.d("~~~> OLACABDETAILS removed from bottom sheets");
                            mView.findViewById(R.id.divider).setVisibility(View.GONE);
                            mView.findViewById(R.id.current_ride_wrapper).setVisibility(View.GONE);

                        }
                    }

                    @Override
                    public void onErrorReceived() {
                        Timber.d("~~~> error while tracking from bottom sheets");
                    }
                }, PreferenceUtils.getCurrentUserToken(""), olaCabRideBookingData.getBookingId());
            }
        }

        recyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view);
        textViewHistoryMsgEmpty = mView.findViewById(R.id.textview_empty_list_msg);
        // The layout manager is built with the application context.
        WrapContentLinearLayoutManager llm = new WrapContentLinearLayoutManager(MainApplication.mContext);
        // From here on, the field points to the history list's progress view.
        imageViewCircularprogressBar = mView.findViewById(R.id.progressbar_ride_history);

        recyclerView.setLayoutManager(llm);

        mAdapter = new RecyclerRideAdapter();
        recyclerView.setAdapter(mAdapter);

        // This presenter serves the history request and, afterwards, the row cancel buttons and
        // the card's cancel button.
        presenter = new OlaRequestsPresenter();
        olaAuthorized = PreferenceUtils.getPrefKeyAuthOla(false);
        if (olaAuthorized) {
            loadingProgressBar.setVisibility(View.VISIBLE);
            // Requests history page "1" with this fragment as the receiver; the loading bar stays
            // visible until one of the two callbacks hides it.
            presenter.getOlaCabRideHistoryFromApi(BottomSheetHistory.this, PreferenceUtils.getCurrentUserToken(""), "1");
        } else {
            // Without Ola authorization no request is made, so the list stays empty and the
            // loading bar is never shown.
            Toast.makeText(MainApplication.mContext, getString(R.string.something_went_wrong_please_try_again), Toast.LENGTH_SHORT).show();
        }

        // The content is set last, after every view has been found and wired.
        dialog.setContentView(mView);
    }

    @Override
    public void onOlaRideHistoryReceived(final MyRideHistoryData rideHistory) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                List<Booking> bookings = rideHistory.getBookings();
                final List<YourRidesData> newRows = new ArrayList<>();
                if (rideHistory.getBookings().size() != 0) {

                    // the first booking is the current ride, already shown above, when one is active
                    for (int i =hasActiveRide? 1:0; i < bookings.size(); i++) {
                        YourRidesData data = new YourRidesData();
                        // getAddress returns an empty string when there is no context or the
                        // lookup finds nothing, so each row normally gets both address fields set.
                        try {
                            String start = getAddress(bookings.get(i).getPickupLat(),bookings.get(i).getPickupLng());
                            String end= getAddress(bookings.get(i).getDropLat(),bookings.get(i).getDropLng());
                            data.setStartAddress(start);
                            data.setEndAddress(end);
                        } catch (IOException e) {
                            Timber.d(">>>> exception");
                            e.printStackTrace();
                        }
                        // The raw category is stored here and is only lowercased in bindItem when
                        // choosing the icon.
                        data.setRideType(bookings.get(i).getCategory());
                        // Both the details text and the status text go through
                        // OlaStatusEnumClass.getDisplayableStatus; bindItem compares the status
                        // result against "IN PROGRESS" and "CALL DRIVER".
                        data.setRideDetails(OlaStatusEnumClass.getDisplayableStatus(bookings.get(i).getBookingId()));
                        data.setBookingStatus(OlaStatusEnumClass.getDisplayableStatus(bookings.get(i).getBookingStatus()));
                        data.setBookingId(bookings.get(i).getBookingId());
                        data.setTime(Utility.getTime(bookings.get(i).getBookingTime()));
                        newRows.add(data);
                    }

                    // If the fragment was detached while geocoding ran, getActivity is null and
                    // the rows are dropped.
                    if(getActivity() != null){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Rows are appended rather than replacing the list, so a second
                                // delivery adds its rows after the earlier ones.
                                ridesDatas.addAll(newRows);
                                // No rows at all, for example when the only booking is the active
                                // one, shows a toast and pops the activity's fragment back stack
                                // at once.
                                if(ridesDatas.size() == 0){
                                    Toast.makeText(getActivity(), "No ride history", Toast.LENGTH_LONG).show();
                                    getActivity().getSupportFragmentManager().popBackStackImmediate();
                                }else{
                                    textViewHistoryMsgEmpty.setVisibility(View.GONE);
                                    // The rows built on the worker thread are added to ridesDatas
                                    // on the UI thread, just before the adapter is notified.
                                    mAdapter.notifyDataSetChanged();
                                }
                                // The loading bar is hidden on both branches.
                                loadingProgressBar.setVisibility(View.GONE);
                            }
                        });
                    }

                } else {
                    // An empty bookings list shows the empty-list message instead of touching the
                    // adapter.
                    if(getActivity() != null){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                textViewHistoryMsgEmpty.setVisibility(View.VISIBLE);
                                loadingProgressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }
        });thread.start();

    }

    @Override
    public void onRideHistoryErrorEvent() {
        loadingProgressBar.setVisibility(View.GONE);
        textViewHistoryMsgEmpty.setVisibility(View.VISIBLE);
        textViewHistoryMsgEmpty.setText("Error!! Please try after sometimes.");
    }

    /**
     * Holds one history row. Rows are recycled, so bindItem sets the icon, the cancel visibility
     * and the click listener again on every bind.
     */
    class RideViewHolder extends RecyclerView.ViewHolder {
        TextView timeText, startPointText, endPointText, rideDetailsText;
        ImageView categoryImage;
        Button cancelButton;
        TextView statusText;

        RideViewHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.txt_ride_time);
            rideDetailsText = (TextView) itemView.findViewById(R.id.txt_ride_details);
            startPointText = (TextView) itemView.findViewById(R.id.txt_starting_point);
            endPointText = (TextView) itemView.findViewById(R.id.txt_ending_point);
            cancelButton = (Button)itemView.findViewById(R.id.button_cancel_ride);
            categoryImage = (ImageView) itemView.findViewById(R.id.category_image);
            statusText = itemView.findViewById(R.id.txt_ride_status);
        }

        /**
         * Reads time and the addresses straight from the fields, and the details, status and type
         * through getters.
         */
        public void bindItem(final YourRidesData ride) {
            rideDetailsText.setText(ride.getRideDetails());
            timeText.setText(ride.time);
            startPointText.setText(ride.startAddress);
            endPointText.setText(ride.endAddress);
            statusText.setText(ride.getBookingStatus());
            // Matching uses the lowercased category, so "Prime Sedan" becomes "prime sedan" and
            // gets the sedan icon; any category not listed falls through to the SUV icon.
            String category = ride.getRideType().toLowerCase();

            if (category.equals("micro")) {
                categoryImage.setImageResource(R.drawable.ic_micro_ola);
            }else if (category.equals("mini")) {
                categoryImage.setImageResource(R.drawable.ic_mini_ola);
            }else if(category.equals("kaalipeeli")){
                categoryImage.setImageResource(R.drawable.ic_kaalipeeli_ola);
            }
            else if(category.equals("lux")){
                categoryImage.setImageResource(R.drawable.ic_lux_ola);
            }
            else if(category.equals("prime")){
                categoryImage.setImageResource(R.drawable.ic_prime_ola);
            }
            else if(category.equals("share")){
                categoryImage.setImageResource(R.drawable.ic_share_ola);
            }
            else if(category.equals("prime sedan") || category.equals("sedan")){
                categoryImage.setImageResource(R.drawable.ic_sedan_ola);
            }
            else if(category.equals("prime suv") || category.equals("suv")){
                categoryImage.setImageResource(R.drawable.ic_suv);
            }
            else if(category.equals("prime exec") || category.equals("exec") || category.equals("executive") ){
                categoryImage.setImageResource(R.drawable.ic_sedan);
            }
            else if(category.equals("auto")){
                categoryImage.setImageResource(R.drawable.ic_auto);
            }
            else if(category.equals("rentals")||category.equals("rental")){
                categoryImage.setImageResource(R.drawable.ic_rentals);
            }
            else if(category.equals("outstation")||category.equals("out-station")){
                categoryImage.setImageResource(R.drawable.ic_outstation);
            }
            else{
                categoryImage.setImageResource(R.drawable.ic_suv);
            }

            // The comparison ignores case, and visibility is set on every bind, so a recycled row
            // never keeps the button from an earlier booking.
            if (ride.getBookingStatus().equalsIgnoreCase("IN PROGRESS") || ride.getBookingStatus().equalsIgnoreCase("CALL DRIVER")) {
                cancelButton.setVisibility(View.VISIBLE);
            } else {
                cancelButton.setVisibility(View.GONE);
            }
            // A new listener is set on each bind, so it always captures the booking bound to this
            // row now.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The toast appears right away, and the button is disabled until the
                    // auth-error callback turns it back on.
                    Toast.makeText(view.getContext(), getString(R.string.since_we_wait_should_we_meditate), Toast.LENGTH_LONG).show();
                    cancelButton.setEnabled(false);
                    cancelButton.setClickable(false);
                    presenter.postOlaCabRideCancelDataFromApi(new OlaRequestsPresenter.OlaPresenterToCabBookedView() {

                        @Override
                        public void onCabRideBookingDone(OlaCabRideBookingData olaCabRideBookingData) {

                        }

                        @Override
                        public void onOlaAuthError() {
                            cancelButton.setEnabled(true);
                            cancelButton.setClickable(true);
                            cancelButton.setVisibility(View.VISIBLE);
                            Toast.makeText(MainApplication.mContext, "Ride could not be cancelled.", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onCabRideCancellingDone(OlaRIdeCancellationGetData olaRIdeCancellationGetData) {
                            // A successful cancel also clears the stored current booking, as the
                            // card's cancel does; only the button is hidden, and the row keeps its
                            // old status text.
                            PreferenceUtils.removeOlaCabDetails("ola cab details");
                            cancelButton.setEnabled(false);
                            cancelButton.setClickable(false);
                            cancelButton.setVisibility(View.GONE);
                            Toast.makeText(MainApplication.mContext, R.string.ride_cancelled_flying_instead, Toast.LENGTH_SHORT).show();
                        }
                    }, ride.getBookingId(), "No Reason");
                }
            });
        }
    }


    /**
     * Reads ridesDatas directly; with no data set passed in, it shows whatever the history
     * callback has appended.
     */
    public class RecyclerRideAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent for layout params but not attached, because RecyclerView
            // attaches row views itself.
            return new RideViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_your_rides, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((RideViewHolder) holder).bindItem(ridesDatas.get(position));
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
     * Holds one row's display strings, built in onOlaRideHistoryReceived and read by
     * RideViewHolder.bindItem.
     */
    private class YourRidesData {
        private String rideType, startAddress, endAddress, time, money,rideDetails,bookingStatus, bookingId;

        public String getBookingId() {
            return bookingId;
        }

        public void setBookingId(String bookingId) {
            this.bookingId = bookingId;
        }

        public String getBookingStatus() {
            return bookingStatus;
        }

        public void setBookingStatus(String bookingStatus) {
            this.bookingStatus = bookingStatus;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getRideType() {
            return rideType;
        }

        public void setRideType(String rideType) {
            this.rideType = rideType;
        }

        public String getStartAddress() {
            return startAddress;
        }

        public void setStartAddress(String startAddress) {
            this.startAddress = startAddress;
        }

        public String getEndAddress() {
            return endAddress;
        }

        public void setEndAddress(String endAddress) {
            this.endAddress = endAddress;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public String getRideDetails() {
            return rideDetails;
        }

        public void setRideDetails(String rideDetails) {
            this.rideDetails = rideDetails;
        }
    }

    /**
     * Reverse-geocodes one point and joins up to the first three address lines with ", ". It
     * blocks, which is why onOlaRideHistoryReceived calls it from a worker thread.
     */
    public String getAddress(double  latitude, double  longitude) throws IOException {
        String address = "";
        // With no context, for example after the fragment is detached, it returns the empty string
        // without a lookup.
        if(getContext() == null){
            return address;
        }
        else{
            try {
                // Results come in the device's default locale, and at most one address is asked
                // for.
                Geocoder geocoder = new Geocoder(getContext(), Locale.getDefault());
                List<Address> addresses = geocoder.getFromLocation(
                        latitude,
                        longitude,
                        1);
                // Each else belongs to the nearest if: lines "12 Main Rd", "Sector 4" and null
                // give "12 Main Rd, Sector 4"; a null second line leaves only the first; a null
                // first line or no result leaves "".
                if (addresses != null && addresses.size() > 0)
                    if (addresses.get(0) != null)
                        if (addresses.get(0).getAddressLine(0) != null)
                            if (addresses.get(0).getAddressLine(1) != null)
                                if (addresses.get(0).getAddressLine(2) != null)
                                    address = addresses.get(0).getAddressLine(0)+", "+addresses.get(0).getAddressLine(1)+", "+addresses.get(0).getAddressLine(2);
                                else
                                    address = addresses.get(0).getAddressLine(0)+", "+addresses.get(0).getAddressLine(1);
                            else
                                address = addresses.get(0).getAddressLine(0);
            } catch (Exception e) {
                // Any failure inside the lookup is printed here and the method returns whatever
                // address held, usually "".
                e.printStackTrace();
            }
            return address;
        }
    }

}
