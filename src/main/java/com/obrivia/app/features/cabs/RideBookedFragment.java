/*
 * Shows the driver, vehicle, rating, OTP and ETA of a booked cab, and lets the user refresh the
 * ETA, call the driver or cancel the ride. onCreateView reads the "from" argument and takes one of
 * four branches (ola_tag, uber_tag, careem_tag, jugnoo_tag). Each branch reads its own booking
 * object or bundle keys, fills the views and, where it has data, wires the refresh icon to the
 * matching presenter's tracking call. The source, booking id and driver phone are kept in fields
 * so that setActionListeners, called at the end of onCreateView, can later dial the driver and
 * send a cancel tap to the matching presenter. While a refresh or cancel request runs, the refresh
 * icon or cancel view gives way to a progress bar, and the callbacks restore it.
 */
package com.obrivia.app.features.cabs;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.models.cabridebookingcareem.CareemRideCancelObject;
import com.obrivia.app.models.cabridebookingcareem.CareemRideCancelResponse;
import com.obrivia.app.models.cabridebookingcareem.CareemTrackRideDetails;
import com.obrivia.app.models.cabridebookingola.OlaCabRideBookingData;
import com.obrivia.app.models.cabridebookinguber.Ride;
import com.obrivia.app.models.cabridebookinguber.RideBookingModel;
import com.obrivia.app.models.jugnoo.cancelride.CancelRide;
import com.obrivia.app.models.ridecancellationola.OlaRIdeCancellationGetData;
import com.obrivia.app.models.ridetrackingola.OlaCabTrackRideData;
import com.obrivia.app.presenter.CareemRequestsPresenter;
import com.obrivia.app.presenter.JugnooRequestsPresenter;
import com.obrivia.app.presenter.OlaRequestsPresenter;
import com.obrivia.app.presenter.UberRequestsPresenter;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.Utility;

import de.hdodenhof.circleimageview.CircleImageView;

import timber.log.Timber;

/**
 * This fragment displays the booked cab's driver and ride details to the user for Ola, Uber,
 * Careem and Jugnoo bookings.
 */
public class RideBookedFragment extends Fragment {

    /**
     * Inflated layout, kept so that setActionListeners, disableRideCancel and enableRideCancel can
     * look up the call and cancel views after onCreateView has returned.
     */
    View rootView;
    TextView driverRatingText, otpText, etaText, driverNameText, cabDetailsText, cabTypeText;
    CircleImageView driverImageView;
    private ImageView imageViewRefresh;
    /**
     * Set by whichever branch runs and read only when the call view is tapped. It stays null if
     * the branch found no driver data.
     */
    String driverPhone;
    ProgressBar progressBarRefresh, driverCardProgressBar;
    OlaRequestsPresenter olaPresenter;
    JugnooRequestsPresenter jugnooPresenter;
    UberRequestsPresenter uberPresenter;
    CareemRequestsPresenter careemPresenter;
    private String userPhone;
    /**
     * Every branch that sets one of these flags sets it to true, which is also its starting value.
     */
    boolean olaInitialized = true, uberInitialized = true, jugnooInitialized = true,
            careemInitialized = true;
    /**
     * bookingSource picks the branch in onCreateView and again in the cancel listener. bookingId
     * is what the ola_tag cancel request sends.
     */
    String authToken, bookingId, bookingSource;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_ride_booked, container, false);

        driverNameText = (TextView) rootView.findViewById(R.id.txt_driver_name);
        cabDetailsText = (TextView) rootView.findViewById(R.id.txt_cab_details);
        cabTypeText = (TextView) rootView.findViewById(R.id.txt_cab_type);
        driverImageView = (CircleImageView) rootView.findViewById(R.id.driver_image);
        driverRatingText = (TextView) rootView.findViewById(R.id.driver_rating);
        otpText = (TextView) rootView.findViewById(R.id.txt_otp);
        etaText = (TextView) rootView.findViewById(R.id.textview_eta);
        imageViewRefresh = (ImageView) rootView.findViewById(R.id.imagebutton_refresh);
        progressBarRefresh = (ProgressBar) rootView.findViewById(R.id.progressbar_refresh);
        driverCardProgressBar =
                (ProgressBar) rootView.findViewById(R.id.progressBar_ride_driver_card);

        //create an instance of presenter.
        olaPresenter = new OlaRequestsPresenter();
        // All four presenters are created on every call, whatever the source. Only the one
        // matching bookingSource is ever called.
        jugnooPresenter = new JugnooRequestsPresenter();
        uberPresenter = new UberRequestsPresenter();
        careemPresenter = new CareemRequestsPresenter();

        // The phone is read from preferences with an empty default and stored in userPhone.
        userPhone = PreferenceUtils.getCurrentUserPhone("");

        //get the data passed to this fragment from the activity
        Bundle bundle = getArguments();
        // The arguments must be present and must carry "from". Otherwise getArguments or getString
        // returns null, and the equals call below throws NullPointerException. If "from" holds any
        // other value, no branch matches, the views keep their layout defaults, and the listeners
        // are still set.
        bookingSource = bundle.getString("from");

        assert bookingSource != null;
        if (bookingSource.equals("ola_tag")) {

            //get the user's ola authentication token.
            authToken = bundle.getString("authToken");

            //get the data passed to this fragment from the activity i.e. the booking which we
            // received in response at the time cab was booked.
            OlaCabRideBookingData olaBookingRideDataResponse =
                    (OlaCabRideBookingData) bundle.getSerializable("bookingData");

            assert olaBookingRideDataResponse != null;
            // The booking id and driver number come from the response saved when the cab was
            // booked, so the cancel and call actions need no further request.
            bookingId = olaBookingRideDataResponse.getBookingId();
            driverPhone = olaBookingRideDataResponse.getDriverNumber();
            olaInitialized = true;

            //set the driver details
            driverNameText.setText(olaBookingRideDataResponse.getDriverName());
            // Model and cab number are joined with one space; a model of "Swift" and number "KA01"
            // gives "Swift KA01".
            cabDetailsText.setText(olaBookingRideDataResponse.getCarModel() + " " +
                    olaBookingRideDataResponse.getCabNumber());
            cabTypeText.setText(olaBookingRideDataResponse.getCabType());
            // Glide loads the picture at 200 by 200 pixels, shows the placeholder drawable until
            // it arrives and skips the fade-in. With no image URL the view keeps its layout
            // default.
            if (olaBookingRideDataResponse.getDriverImage() != null)
                Glide.with(getActivity())
                        .load(olaBookingRideDataResponse.getDriverImage())
                        .apply(new RequestOptions().override(200, 200).placeholder(R.drawable.placeholder).dontAnimate())
                        .into(driverImageView);
            // The ETA text and refresh icon are shown only when an ETA is present. Without one the
            // refresh icon keeps its layout visibility, so tracking cannot be started from this
            // view.
            if (olaBookingRideDataResponse.getEta() != null) {
                etaText.setVisibility(View.VISIBLE);
                imageViewRefresh.setVisibility(View.VISIBLE);
                etaText.setText("Eta: " + olaBookingRideDataResponse.getEta() + " mins");
            }
            // The rating arrives as a string, so it is parsed first. Null or empty ratings leave
            // the rating view in its layout state.
            if (olaBookingRideDataResponse.getDriverRating() != null &&
                    !olaBookingRideDataResponse.getDriverRating().equals("")) {
                try {
                    driverRatingText.setVisibility(View.VISIBLE);
                    float f =
                            Float.parseFloat((olaBookingRideDataResponse.getDriverRating()));
                    // One decimal place with rounding: "4.56" becomes "4.6", and "4" becomes
                    // "4.0". The decimal separator follows the default locale.
                    String str = String.format("%.1f", f);
                    driverRatingText.setText(str);
                } catch (Exception e) {
                    // A rating that does not parse as a float, such as "N/A", hides the rating
                    // view instead of showing raw text.
                    driverRatingText.setVisibility(View.GONE);
                }
            }

            //set the otp
            if (olaBookingRideDataResponse.getOtp() != null &&
                    !olaBookingRideDataResponse.getOtp().equals(""))
                otpText.setText("OTP: " + olaBookingRideDataResponse.getOtp().getStartTripOla
                        ().getValue());
            else
                otpText.setVisibility(View.GONE);

            //track the OLA ride when refresh is clicked
            imageViewRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The icon is hidden for the length of the request, so it cannot start a
                    // second tracking call until one of the callbacks brings it back.
                    imageViewRefresh.setVisibility(View.GONE);
                    progressBarRefresh.setVisibility(View.VISIBLE);
                    // The tracking call sends the user token stored in preferences, not the
                    // authToken argument, together with the booking id from the original response.
                    olaPresenter.getOlaCabRideTrackDataFromApi(new OlaRequestsPresenter
                            .OlaPresenterForRideTrack() {
                        @Override
                        public void onTrackDataReceived(OlaCabTrackRideData ride) {
                            imageViewRefresh.setVisibility(View.VISIBLE);
                            progressBarRefresh.setVisibility(View.GONE);
                            // The ETA is rewritten only when the status is CALL_DRIVER and the
                            // duration unit is MINUTES. Any other status or unit leaves the old
                            // ETA text showing.
                            if (ride.getBookingStatus() != null) {
                                Timber.d("------->>>> " + ride.getBookingStatus());
                                if (ride.getBookingStatus().equals("CALL_DRIVER")) {
                                    if (ride.getDuration() != null) {
                                        if (ride.getDuration().getUnit().equals("MINUTES")) {
                                            etaText.setText("Eta: " + ride.getDuration()
                                                    .getValue() + " mins");
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onErrorReceived() {
                            // On error only the refresh control is restored. The previous ETA
                            // stays and no message is shown.
                            imageViewRefresh.setVisibility(View.VISIBLE);
                            progressBarRefresh.setVisibility(View.GONE);
                        }
                    }, PreferenceUtils.getCurrentUserToken(""),
                            olaBookingRideDataResponse.getBookingId());
                }
            });


        } else if (bookingSource.equals("uber_tag")) {
            // Sets a static flag on FragmentUberCabs. It is set as soon as this branch runs,
            // before the booking data is checked.
            FragmentUberCabs.isStarted = true;
            // This source has no OTP field, so the OTP view is hidden at once.
            otpText.setVisibility(View.GONE);

            // If the ride object is missing, the driver card keeps its layout defaults and the
            // refresh icon gets no listener.
            Ride ride = (Ride) bundle.getSerializable("bookingData");
            uberInitialized = true;
            if (ride != null) {
                // The ride id is stored, but the uber_tag cancel request sends no id from this
                // fragment.
                bookingId = ride.getRideId();
                if (ride.getDriver() != null) {
                    driverPhone = ride.getDriver().getPhoneNumber();
                    driverNameText.setText(ride.getDriver().getName());
                    if (ride.getDriver().getPictureUrl() != null)
                        Glide.with(getActivity())
                                .load(ride.getDriver().getPictureUrl())
                                .apply(new RequestOptions().override(200, 200).placeholder(R.drawable.placeholder).dontAnimate())
                                .into(driverImageView);
                    // The rating here is already numeric. Only values above zero are shown, so 0
                    // or null leaves the view in its layout state.
                    if (ride.getDriver().getRating() != null &&
                            ride.getDriver().getRating() > 0) {
                        try {
                            driverRatingText.setVisibility(View.VISIBLE);
                            // A rating of 4.75 is shown as "4.8".
                            String str = String.format("%.1f", ride.getDriver().getRating());
                            driverRatingText.setText(str);
                        } catch (Exception e) {
                            driverRatingText.setVisibility(View.GONE);
                        }
                    }
                }

                // Model and licence plate go into the details line, and the make is shown where
                // the other branches show the cab type.
                if (ride.getVehicle() != null) {
                    cabDetailsText.setText(ride.getVehicle().getModel() + " " + ride.getVehicle().getLicensePlate());
                    cabTypeText.setText(ride.getVehicle().getMake());
                }


                //set ETA here
                if (ride.getPickup() != null) {
                    etaText.setVisibility(View.VISIBLE);
                    imageViewRefresh.setVisibility(View.VISIBLE);
                    // An ETA of 0 minutes is shown as "NA", not "Eta: 0 mins". A value of 5 shows
                    // "Eta: 5 mins".
                    if(ride.getPickup().getEta() == 0 )
                        etaText.setText("NA");
                    else
                        etaText.setText("Eta: " + ride.getPickup().getEta() + " mins");
                }

                //track the UBER ride when refresh is clicked
                imageViewRefresh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // As in the ola_tag branch, hiding the icon blocks further taps until a
                        // callback restores it.
                        imageViewRefresh.setVisibility(View.GONE);
                        progressBarRefresh.setVisibility(View.VISIBLE);
                        // The status request takes only a callback, with no ride id from this
                        // fragment.
                        uberPresenter.currentRideStatus
                                (new UberRequestsPresenter.UberPresenterCurrentRideStatus() {
                                    @Override
                                    public void onSuccessCurrentRide(RideBookingModel ride) {
                                        imageViewRefresh.setVisibility(View.VISIBLE);
                                        progressBarRefresh.setVisibility(View.GONE);
                                        // Each level of the response is checked for null in turn.
                                        // Where any is missing, the ETA text keeps its previous
                                        // value.
                                        if (ride != null) {
                                            if (ride.getRide() != null) {
                                                if (ride.getRide().getPickup() != null) {

                                                    // Same rule as the first display: 0 becomes "NA",
                                                    // any other value becomes "Eta: N mins".
                                                    if(ride.getRide().getPickup().getEta() == 0 )
                                                        etaText.setText("NA");
                                                    else
                                                        etaText.setText("Eta: " + ride.getRide()
                                                                .getPickup().getEta() + " mins");
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onErrorCurrentRide() {
                                        // A failed status call only restores the refresh control
                                        // and shows nothing to the user.
                                        imageViewRefresh.setVisibility(View.VISIBLE);
                                        progressBarRefresh.setVisibility(View.GONE);
                                    }
                                });
                    }
                });
            }
        } else if (bookingSource.equals("careem_tag")) {
            // This source shows neither an OTP nor a driver rating, so both views are hidden
            // before the data is read.
            otpText.setVisibility(View.GONE);

            // The rating view is hidden here and never shown again in this branch.
            driverRatingText.setVisibility(View.GONE);

            //Show details
            CareemTrackRideDetails details =
                    (CareemTrackRideDetails) bundle.getSerializable("bookingData");

            careemInitialized = true;
            // The booking id comes from preferences, not from the passed details. The cancel
            // request below reads the same preference again.
            if (details != null) {
                //set booking id

                bookingId = PreferenceUtils.getCareemBookingId("");

                //set driver name
                if (details.getDriverDetails() != null) {

                    // The driver phone is set only when driver details exist; otherwise
                    // driverPhone stays null.
                    driverPhone = details.getDriverDetails().getDriverNumber();

                    driverNameText.setText(details.getDriverDetails().getDriverName());

                    //set the driver image
                    if (details.getDriverDetails().getDriverPicture() != null)
                        Glide.with(getActivity())
                                .load(details.getDriverDetails().getDriverPicture())
                                .apply(new RequestOptions().override(200, 200).placeholder(R.drawable.placeholder).dontAnimate())
                                .into(driverImageView);
                }

                //set cab details.
                if (details.getCareemVehicleDetails() != null) {
                    // Here the make and licence plate form the details line, and the model fills
                    // the cab-type view, the reverse of the uber_tag branch.
                    cabDetailsText.setText(details.getCareemVehicleDetails().getMake() + " " +
                            details.getCareemVehicleDetails().getLicensePlate());
                    cabTypeText.setText(details.getCareemVehicleDetails().getModel());
                }

                // The ETA view and refresh icon are shown whenever details exist, even before any
                // tracking call.
                etaText.setVisibility(View.VISIBLE);
                imageViewRefresh.setVisibility(View.VISIBLE);
                // The first display is the raw ETA divided by 60, with no "Eta:" prefix or unit.
                // 120 shows "2".
                etaText.setText("" + details.getEta() / 60);

                //track the ride by clicking on this
                imageViewRefresh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hiding the icon until a callback runs keeps the user from sending
                        // overlapping track requests.
                        imageViewRefresh.setVisibility(View.GONE);
                        progressBarRefresh.setVisibility(View.VISIBLE);
                        //hit track ride api
                        careemPresenter.getCareemTrackRideFromApi
                                (new CareemRequestsPresenter.CareemPresenterTrackRide() {
                                    @Override
                                    public void onSuccessTrackRide(CareemTrackRideDetails details) {
                                        imageViewRefresh.setVisibility(View.VISIBLE);
                                        progressBarRefresh.setVisibility(View.GONE);
                                        if (details != null) {
                                            // A 401 code shows the response message in a dialog
                                            // and leaves the ETA as it was. Any other code is
                                            // treated as a valid ETA.
                                            if (details.getCode() == 401) {
                                                showAlertDialogBox(details.getMessage());
                                            } else {
                                                //eta is in seconds; show at least one minute
                                                if (details.getEta() > 59) {
                                                    etaText.setText("Eta: " + details.getEta() / 60 +
                                                            " mins");
                                                } else
                                                    etaText.setText("Eta: " + 1 + " min");
                                            }

                                        } else
                                            Utility.showToast(MainApplication.mContext,
                                                    MainApplication.mContext.getString(R.string
                                                            .something_went_wrong_msg));
                                    }

                                    @Override
                                    public void onErrorTrackRide() {
                                        imageViewRefresh.setVisibility(View.VISIBLE);
                                        progressBarRefresh.setVisibility(View.GONE);
                                        // Unlike the other sources, a failed Careem tracking call
                                        // also shows a generic error toast.
                                        Utility.showToast(MainApplication.mContext,
                                                MainApplication.mContext.getString(R.string
                                                        .something_went_wrong_msg));
                                    }
                                });
                    }
                });
            }
        } else if (bookingSource.equals("jugnoo_tag")) {

            // This branch reads plain bundle keys rather than a serialized booking object, and it
            // sets no refresh listener.
            jugnooInitialized = true;
            if (bundle.getString("status") != null) {
                // A missing status skips the switch. Statuses other than the three listed fall
                // through to the normal driver display below.
                switch (bundle.getString("status")) {
                    case "NOT_FOUND":
                    case "COMPLETED":
                    case "CANCELLED_BY_DRIVER":
                        cabTypeText.setVisibility(View.GONE);
                        otpText.setVisibility(View.GONE);
                        driverImageView.setVisibility(View.GONE);
                        driverRatingText.setVisibility(View.GONE);
                        // For these finished or missing rides the call and cancel actions are
                        // hidden, and only the status line is left, for example "Status
                        // COMPLETED".
                        rootView.findViewById(R.id.txt_action_cancel_ride).setVisibility(View.GONE);
                        rootView.findViewById(R.id.txt_action_call_driver).setVisibility(View.GONE);
                        driverNameText.setVisibility(View.GONE);
                        cabDetailsText.setText("Status " + bundle.getString("status"));
                        // Returning here skips setActionListeners, so in these states the hidden
                        // call and cancel views never get listeners.
                        return rootView;
                }
            }
            // getString returns null for a missing key. setText then shows an empty view, but the
            // concatenations below show the word "null" after their prefixes.
            driverNameText.setText(bundle.getString("driver_name"));
            cabDetailsText.setText("Auto no. -" + bundle.getString("cab_number"));
            cabTypeText.setText("Ride ID - " + bundle.getString("ride_id"));
            otpText.setVisibility(View.GONE);

            // The driver phone comes straight from the bundle and is used later by the call
            // action.
            driverPhone = bundle.getString("driver_phone");

            // "driver_image" must be present: getString returns null for a missing key, and
            // calling equals on it throws. An empty string skips the image load.
            if (!bundle.getString("driver_image").equals("")) {
                Glide.with(getActivity())
                        .load(bundle.getString("driver_image"))
                        .apply(new RequestOptions().override(200, 200).placeholder(R.drawable.placeholder).dontAnimate())
                        .into(driverImageView);
            }

            // getDouble returns 0.0 for a missing key, so a missing rating is treated like a zero
            // rating and never shown.
            if (bundle.getDouble("driver_rating") > 0) {
                try {
                    driverRatingText.setVisibility(View.VISIBLE);
                    double f = bundle.getDouble("driver_rating");
                    String str = String.format("%.1f", f);
                    driverRatingText.setText("" + str);
                } catch (Exception e) {
                    driverRatingText.setVisibility(View.GONE);
                }
            }

        }

        //set userActionsListeners
        setActionListeners();

        // For every source except the jugnoo_tag early return, the action listeners have been set
        // before the view is returned.
        return rootView;
    }

    /**
     * sets the listeners on actions i.e on cancel and call driver views.
     */
    private void setActionListeners() {

        //set listener on call to driver view.
        rootView.findViewById(R.id.txt_action_call_driver).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //call here.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + driverPhone));
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call, so no call permission is needed. A "tel:" URI is built from whatever
                // driverPhone holds when the view is tapped.
                startActivity(intent);
            }
        });

        //set a listener on ride cancel view.
        rootView.findViewById(R.id.txt_action_cancel_ride).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //cancel the ride with the booking's provider
                driverCardProgressBar.setVisibility(View.VISIBLE);
                // The progress bar is shown and the cancel view disabled before the request, so
                // repeated taps cannot send duplicate cancels. Each callback hides the progress
                // bar and re-enables the view, in most paths only after popping the back stack.
                disableRideCancel();
                if (bookingSource.equals("ola_tag")) {
                    // The request sends the booking id saved in onCreateView and the fixed reason
                    // "No Reason".
                    olaPresenter.postOlaCabRideCancelDataFromApi(new
                            OlaRequestsPresenter.OlaPresenterToCabBookedView() {
                        // The callback interface also declares a booking-done method. Cancelling
                        // does not need it, so it is left empty.
                        @Override
                        public void onCabRideBookingDone(OlaCabRideBookingData ride) {
                        }

                        @Override
                        public void onOlaAuthError() {
                            // On an auth error the fragment stays open, so the user can retry the
                            // cancel once it is re-enabled.
                            driverCardProgressBar.setVisibility(View.GONE);
                            Utility.showToast(getContext(),
                                    "Error!! Ride count not be cancel. Try again later.");

                            enableRideCancel();
                        }

                        @Override
                        public void onCabRideCancellingDone(OlaRIdeCancellationGetData data) {
                            // The refresh icon is hidden before leaving, since the ride it would
                            // track no longer exists.
                            if (imageViewRefresh.getVisibility() == View.VISIBLE)
                                imageViewRefresh.setVisibility(View.GONE);

                            //if the cancellation order succeeded then remove the previous cab
                            // preferences.
                            PreferenceUtils.removeOlaCabDetails("ola cab details");
                            // The stored ride details are removed before the fragment is popped,
                            // so the cab screen does not reopen this cancelled ride from
                            // preferences.
                            driverCardProgressBar.setVisibility(View.GONE);

                            // The activity check covers a callback that arrives after the fragment
                            // has been detached. In that case nothing is popped, but the toast
                            // below still uses the application context.
                            if (getActivity() != null)
                                getActivity().getSupportFragmentManager().popBackStackImmediate();

                            Utility.showToast(MainApplication.mContext,
                                    MainApplication.mContext.getString(R.string.ride_cancelled_flying_instead));
                            // The cancel view is re-enabled after the pop, so it only matters if
                            // the pop did not remove this fragment.
                            enableRideCancel();
                        }
                    }, bookingId, "No Reason");
                } else if (bookingSource.equals("uber_tag")) {
                    // The cancel request passes only a callback and does not send bookingId.
                    uberPresenter.cancelCurrentRide(new UberRequestsPresenter.UberPresenterCancelRide() {
                        @Override
                        public void onSuccessCancelRide() {
                            // Both the stored ride details and the stored request id are cleared
                            // on success.
                            PreferenceUtils.removeUberCabDetails();
                            PreferenceUtils.removePrefKeyUberRequestId();
                            driverCardProgressBar.setVisibility(View.GONE);
                            Utility.showToast(getContext(), MainApplication.mContext.getString(R.string.ride_cancelled_flying_instead));
                            Timber.d("Ride cancelled successfully");
                            // Here the pop and the re-enable both depend on the fragment still
                            // being attached.
                            if(getActivity() != null) {
                                getActivity().getSupportFragmentManager().popBackStackImmediate();
                                enableRideCancel();
                            }
                        }

                        @Override
                        public void onErrorCancelRide(String error) {
                            // On failure the fragment is still popped, unlike the ola_tag
                            // auth-error path, which keeps the user on this screen.
                            driverCardProgressBar.setVisibility(View.GONE);
                            if(getActivity() != null) {
                                getActivity().getSupportFragmentManager().popBackStackImmediate();
                            }
                            // A server message is shown when present. A null error falls back to a
                            // fixed retry text.
                            if(error != null) {
                                Utility.showToast(getContext(), error);
                            } else {
                                Utility.showToast(getContext(),
                                        "Error!! Ride count not be cancel. Try again later.");

                            }

                            enableRideCancel();
                        }
                    });
                } else if (bookingSource.equals("jugnoo_tag")) {
                    // The stored user token is sent with a "Bearer " prefix. No ride id from this
                    // fragment is passed.
                    jugnooPresenter.cancelJugnooRideEstimateDataFromApi
                            ("Bearer " + PreferenceUtils.getCurrentUserToken(""),
                                    new JugnooRequestsPresenter.JugnooPresenterForCancel() {
                                        @Override
                                        public void onCancelled(CancelRide data) {
                                            driverCardProgressBar.setVisibility(View.GONE);

                                            // The toast depends on the returned status. Statuses
                                            // other than the three listed show no toast, and the
                                            // fragment is popped either way.
                                            switch (data.getRide().getStatus()) {

                                                case "CANCELLED":
                                                    Utility.showToast(getContext(),
                                                            MainApplication.mContext.getResources().getString(R.string
                                                                    .Cancelled));
                                                    break;
                                                // For STARTED the status string itself is shown as
                                                // the toast text. A null status could not reach this
                                                // case, because switching on null throws.
                                                case "STARTED":
                                                    if (data.getRide().getStatus() !=
                                                            null)
                                                        Utility.showToast(getContext(), data.getRide().getStatus());
                                                    break;
                                                case "NOT_FOUND":
                                                    Utility.showToast(getContext(), "Ride not found");
                                                    break;
                                            }
                                            // Jugnoo cancels leave stored preferences untouched;
                                            // only the fragment is popped.
                                            if (getActivity() != null)
                                                getActivity().getSupportFragmentManager().popBackStackImmediate();

                                            enableRideCancel();
                                        }

                                        @Override
                                        public void onError() {
                                            // A failed request shows the cancel-failed message and
                                            // still pops the fragment.
                                            driverCardProgressBar.setVisibility(View.GONE);
                                            Utility.showToast(getContext(),
                                                    MainApplication.mContext.getResources().getString(R.string.cabs_ride_req_cancel_failed_err_msg));
                                            if (getActivity() != null)
                                                getActivity().getSupportFragmentManager().popBackStackImmediate();
                                            enableRideCancel();
                                        }
                                    });
                } else if (bookingSource.equals("careem_tag")) {

                    //call the cancellation request api for Careem.
                    careemPresenter.getCareemRideCancelFromApi
                            (new CareemRequestsPresenter.CareemPresenterRideCancel() {
                                @Override
                                public void onSuccessRideCancel(CareemRideCancelResponse response) {
                                    // Stored details are cleared as soon as the server reports
                                    // success, before any view or activity check.
                                    PreferenceUtils.removeCareemCabDetails();
                                    driverCardProgressBar.setVisibility(View.GONE);
                                    // The server's own message is preferred. A null response falls
                                    // back to the ride-cancelled text.
                                    if(response != null) {
                                        Utility.showToast(getContext(), response.getMessage());
                                    } else {
                                        Utility.showToast(getContext(),
                                                MainApplication.mContext.getString(R.string.ride_cancelled_flying_instead));
                                    }
                                    Timber.d("Ride cancelled successfully");
                                    if(getActivity() != null) {
                                        getActivity().getSupportFragmentManager().popBackStackImmediate();
                                        enableRideCancel();
                                    }
                                }

                                @Override
                                public void onErrorRideCancel() {

                                    // On failure stored details are kept, the fragment is popped
                                    // and the cancel view is re-enabled.
                                    driverCardProgressBar.setVisibility(View.GONE);
                                    Utility.showToast(getContext(),
                                            MainApplication.mContext.getResources().getString(R.string.cabs_ride_req_cancel_failed_err_msg));
                                    if (getActivity() != null)
                                        getActivity().getSupportFragmentManager().popBackStackImmediate();
                                    enableRideCancel();
                                }
                            }, new CareemRideCancelObject(PreferenceUtils.getCareemBookingId("")));
                }
            }
        });
    }

    /**
     * Both enabled and clickable are turned off, so the view neither shows as active nor passes on
     * taps while a cancel request is pending.
     */
    private void disableRideCancel() {
        rootView.findViewById(R.id.txt_action_cancel_ride).setEnabled(false);
        rootView.findViewById(R.id.txt_action_cancel_ride).setClickable(false);
    }

    /**
     * Reverses disableRideCancel. It looks the view up again through rootView, so it must run only
     * after onCreateView has set rootView.
     */
    private void enableRideCancel() {
        rootView.findViewById(R.id.txt_action_cancel_ride).setEnabled(true);
        rootView.findViewById(R.id.txt_action_cancel_ride).setClickable(true);
    }

    /**
     * displays the error messages over the dialog box.
     *
     * @param message the error message to be passed to this function
     */
    public void showAlertDialogBox(String message) {
        // A dialog needs an activity. If the fragment was detached before the tracking callback
        // arrived, the message is dropped instead of building a dialog on a null context.
        if (getActivity() != null)
            new AlertDialog.Builder(getActivity()).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The OK button only dismisses the dialog; the ride and ETA views stay as they
                    // were.
                    dialog.dismiss();
                }
            }).create().show();
    }
}
