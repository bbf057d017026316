/*
 * Hosts the cab booking screen: a map child fragment and a tab child fragment inside one scroll
 * view, with pickup and drop address fields above them. Pickup and drop coordinates arrive from
 * the map through the MapsToCabs callbacks or from the place-autocomplete picker in
 * onActivityResult, are kept in this fragment and forwarded to FragmentCabsTab. A booking event
 * received on the EventBus while the fragment is started begins a background thread that polls
 * ride tracking and moves the driver marker on the map. That thread is replaced on each new
 * booking and interrupted in onDestroy.
 */
package com.obrivia.app.features.cabs;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.model.LatLng;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.obrivia.app.R;
import com.obrivia.app.features.chat.ActivityChat;
import com.obrivia.app.features.discover.ActivityDiscover;
import com.obrivia.app.features.landingpage.ActivityLanding;
import com.obrivia.app.models.ridetrackingola.OlaCabTrackRideData;
import com.obrivia.app.presenter.OlaRequestsPresenter;
import com.obrivia.app.utils.DialogRationaleLocation;
import com.obrivia.app.utils.PreferenceUtils;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;

import rx.Subscriber;

import timber.log.Timber;

/**
 * Implements MapsToCabs so the map child can report addresses and pickup/drop points back here.
 */
public class FragmentCabs extends Fragment implements FragmentMaps.MapsToCabs {

    private static final String TAG = "FragmentCabs";
    View rootView;
    /**
     * Activity opened by the swap button; chosen at click time from the stored country code.
     */
    Class targetActivity;
    /**
     * Both child fragments are created in onCreateView; MapsToCabs callbacks and picker results
     * call into them, so they must exist first.
     */
    FragmentMaps mapsFragment;
    FragmentCabsTab cabsTabFragment;
    @BindView(R.id.parent) ScrollView scrollView;
    @BindView(R.id.from_address) TextView fromAddress;
    @BindView(R.id.to_address) TextView toAddress;
    @BindView(R.id.chat_color) RelativeLayout chatSwitcherView;
    @BindView(R.id.parent_overlay) View overlay;

    /**
     * Presenter the polling thread uses to request ride tracking data.
     */
    OlaRequestsPresenter olaPresenter;

    /**
     * Set from the COMING_FROM argument; when true the swap button is hidden.
     */
    private boolean isComingFromKeyBoard;
    /**
     * Creation arguments; setPickUpDrop reads the drop point from them once and then sets this to
     * null.
     */
    private Bundle bundle;
    /**
     * Provider name forwarded to FragmentCabsTab under "cabs"; stays null when the "cab" argument
     * matches none of the three known names.
     */
    private String sendValue;


    /**
     * Request codes that tell the two autocomplete results apart in onActivityResult.
     */
    int sourceRequestCode = 1001,
            destinationRequestCode = 1002;

    /**
     * Last known pickup and drop coordinates; null until a source supplies them, and setPickUpDrop
     * never overwrites a value with null.
     */
    Double pickUpLat = null, pickUpLng = null, dropLat = null, dropLng = null;

    boolean isActive = true;

    /**
     * The thread polling the booked ride's tracking, or null before the first booking event.
     */
    private Thread lookingThread;


    /**
     * Minimum gap in milliseconds between two accepted taps on either address field.
     */
    private static final long CLICK_TIME_INTERVAL = 400;
    /**
     * Starts at creation time, so a tap within 400 ms of construction is ignored too; shared by
     * both address click handlers.
     */
    private long mLastClickTime = System.currentTimeMillis();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("cab", " #######");
        rootView = inflater.inflate(R.layout.fragment_cabs, container, false);
        ButterKnife.bind(this,rootView);
        bundle = getArguments();
        // Created before the arguments are read so the "cab" branch below can set its arguments
        // before the transaction adds it.
        cabsTabFragment = new FragmentCabsTab();
        // With CHANGE_THEME the activity gets actionBarTheme(false) and this layout's toolbar gets
        // a height and a swap action; inside ActivityDiscover without it, actionBarTheme(true) is
        // called and the toolbar collapses to zero height.
        if(bundle != null && bundle.containsKey("CHANGE_THEME")){

            ((ActivityDiscover) getActivity()).actionBarTheme(false);

            View toolbar = rootView.findViewById(R.id.toolbar);
            // 48 dp converted through dpToPx.
            toolbar.getLayoutParams().height = dpToPx(48);

            rootView.findViewById(R.id.swap).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Compared ignoring case: a stored country code equal to AE opens
                    // ActivityChat, every other one ActivityLanding.
                    if (PreferenceUtils.getCountryCode("AE").equalsIgnoreCase("AE")) {

                        targetActivity = ActivityChat.class;
                    }
                    else {

                        targetActivity = ActivityLanding.class;
                    }

                    Intent intent = new Intent(rootView.getContext(), targetActivity);
                    // Brings an already running instance of the target activity to the front
                    // instead of stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
            });
        } else if(getActivity() instanceof ActivityDiscover){

            ((ActivityDiscover) getActivity()).actionBarTheme(true);

            View toolbar = rootView.findViewById(R.id.toolbar);
            toolbar.getLayoutParams().height = 0;
        }

        if (bundle != null) {
            // COMING_FROM and cab are exclusive here: when both keys are present only COMING_FROM
            // is read.
            if (bundle.containsKey("COMING_FROM")) {
                isComingFromKeyBoard = bundle.getBoolean("COMING_FROM");
            }
            else if(bundle.containsKey("cab")){

                String cabName = getArguments().getString("cab");
                // Matched ignoring case, then forwarded in lower case.
                if (cabName.equalsIgnoreCase("ola")) {
                    sendValue = "ola";
                } else if (cabName.equalsIgnoreCase("uber")) {
                    sendValue = "uber";
                }
                else if(cabName.equalsIgnoreCase("careem")){
                    sendValue = "careem";
                }
                Bundle args = new Bundle();
                args.putString("cabs", sendValue);
                cabsTabFragment.setArguments(args);
            }
        }
        if (isComingFromKeyBoard) {
            rootView.findViewById(R.id.swap).setVisibility(View.GONE);
        }
        // Runs before the child fragments are attached; the location it fetches is only stored in
        // preferences.
        fetchLocation(getActivity());
        olaPresenter = new OlaRequestsPresenter();
        mapsFragment = new FragmentMaps();

        // Registers this fragment for the map's address and pickup/drop callbacks before the map
        // is attached.
        mapsFragment.setMapsToCabsListener(FragmentCabs.this);

        // Lets the tab fragment ask this screen to scroll its outer ScrollView to the bottom.
        cabsTabFragment.setmListener(new ScrollToBottom() {
            @Override
            public void scrollToBottom() {

                scrollViewToBottom();
            }
        });

        final View mActionView = rootView.findViewById(R.id.frame_action);
        final View mMapsContainer = rootView.findViewById(R.id.maps_container);

        // Uses the activity's fragment manager, with the two container views of this layout as
        // targets; the animations apply to both replacements.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_content, R.anim.slide_out_content);

        // Tagged so the tab fragment can be found later through the same fragment manager.
        transaction.replace(mActionView.getId(), cabsTabFragment, "FRAGMENT_CAB");
        transaction.replace(mMapsContainer.getId(), mapsFragment);

        // Commits even if the activity state is already saved, accepting that the change may be
        // lost on restore.
        transaction.commitAllowingStateLoss();

        return rootView;
    }


    /**
     * Asks for fine location permission through Dexter and, once granted, saves the device's last
     * known position.
     */
    public void  fetchLocation(final Activity activity) {
        // Skipped when there is no activity, when it is finishing, or when
        // ActivityDiscover.isChangeLocationClick is set.
        if(getActivity()!= null && !getActivity().isFinishing()&& !ActivityDiscover.isChangeLocationClick) {
            Dexter.withActivity(activity)
                    .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    .withListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            ReactiveLocationProvider
                                    locationProvider = new ReactiveLocationProvider(activity);
                            // Either fine or coarse location permission lets the
                            // last-known-location request run.
                            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                    || ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                // Only the last known fix is taken; errors and completion are
                                // ignored.
                                locationProvider.getLastKnownLocation().subscribe(new Subscriber<android.location.Location>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {

                                    }

                                    @Override
                                    public void onNext(android.location.Location location) {
                                        if (location != null) {
                                            // Stored as decimal strings in preferences; a null
                                            // location leaves the stored values unchanged, and
                                            // this fragment does not read them back.
                                            PreferenceUtils.setDummyLat(String.valueOf(location.getLatitude()));
                                            PreferenceUtils.setDummyLon(String.valueOf(location.getLongitude()));
                                        }
                                    }
                                });
                            }

                        }


                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permission,
                                                                       final PermissionToken token) {
                            new DialogRationaleLocation(activity).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // The pending request resumes only if the rationale dialog
                                    // left needProceed set; otherwise it ends as refused.
                                    if (DialogRationaleLocation.needProceed) {
                                        token.continuePermissionRequest();

                                    } else {
                                        token.cancelPermissionRequest();
                                    }
                                }
                            });

                        }

                    })
                    .check();
        }
    }

    /**
     * Called through MapsToCabs. The parameters shadow the fields, so the checks and assignments
     * below act on the incoming values first.
     */
    @Override
    public void setPickUpDrop(Double pickUpLat, Double pickUpLng, Double dropLat, Double dropLng) {

        // Runs only while the creation arguments are still held and the caller gave no drop point;
        // the drop point then comes from the dropLat and dropLng arguments, which Bundle.getDouble
        // reads as 0.0 when absent.
        if(bundle != null && dropLat == null){

            dropLat = bundle.getDouble("dropLat");
            dropLng = bundle.getDouble("dropLng");
            mapsFragment.setMarker(new LatLng(dropLat,dropLng) , "End Point");
            // Final copies for the background thread, since the parameters are reassigned above.
            final Double finalDropLat = dropLat;
            final Double finalDropLng = dropLng;
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        // A latitude or longitude of 0 skips the address lookup, e.g. when the
                        // arguments had no drop point and gave 0.0.
                        if(finalDropLat!=0 &&finalDropLng!=0) {
                            // The address lookup runs here, off the main thread, and may throw
                            // IOException.
                            final String address = mapsFragment.getAddress(finalDropLat, finalDropLng);
                            // The fragment may have been detached while the lookup ran; the text
                            // is then not set.
                            if(getActivity() == null){
                                return;
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    toAddress.setText(address);
                                }
                            });
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Reached after a lookup, after an IOException, or when a coordinate is 0;
                    // clearing the arguments makes later calls skip this branch.
                    bundle = null;
                }
            });
            thread.start();

        }
        // Forwarded before the fields are updated, with any null coordinate passed through as
        // received.
        cabsTabFragment.setPickUpDrop(pickUpLat,pickUpLng,dropLat,dropLng);
        // Only non-null values replace the stored coordinates, so a call supplying only the pickup
        // keeps the last drop point.
        if (pickUpLat != null) this.pickUpLat = pickUpLat;
        if (pickUpLng != null) this.pickUpLng = pickUpLng;
        if (dropLat != null) this.dropLat = dropLat;
        if (dropLng != null) this.dropLng = dropLng;
    }

    @OnClick(R.id.from_address)
    public void sourceClick() {
        long currentClickTime = System.currentTimeMillis();
        // Example: taps at 1000 ms and 1300 ms are 300 ms apart, under 400, so the second is
        // dropped; a tap at 1400 ms is 400 ms after the last accepted one and passes.
        if ((currentClickTime - mLastClickTime) >= CLICK_TIME_INTERVAL){
            mLastClickTime = currentClickTime;
        }else{//if less than fixed time then return
            return;
        }

        // The overlay is hidden again in onActivityResult, whatever the result, or at once if the
        // picker cannot start.
        overlay.setVisibility(View.VISIBLE);
        try {
            // Limits suggestions to the country from PreferenceUtils.getCountryActualCode and to
            // the type given by the filter constant.
            AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                    .setCountry(PreferenceUtils.getCountryActualCode("IN"))
                    .setTypeFilter(1009)
                    .build();
            Intent intent =
                    new PlaceAutocomplete.IntentBuilder(1)
                            .setFilter(typeFilter)
                            .build(getActivity());
            // Started from this fragment so the result comes back to this fragment's
            // onActivityResult with sourceRequestCode.
            startActivityForResult(intent, sourceRequestCode);
        } catch (GooglePlayServicesRepairableException e) {
            // Both Play services failures hide the overlay and show the matching error text; no
            // picker result will arrive.
            onPickerUnavailable(e.getConnectionStatusCode());
        } catch (GooglePlayServicesNotAvailableException e) {
            onPickerUnavailable(e.errorCode);
        }

    }

    @OnClick(R.id.to_address)
    public void destinationClick() {

        // Shares mLastClickTime with sourceClick, so a destination tap within 400 ms of an
        // accepted pickup tap is ignored too.
        long currentClickTime = System.currentTimeMillis();

        if ((currentClickTime - mLastClickTime) >= CLICK_TIME_INTERVAL){

            mLastClickTime = currentClickTime;
        }else{//if less than fixed time then return
            return;
        }

        overlay.setVisibility(View.VISIBLE);
        try {
            AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                    .setCountry(PreferenceUtils.getCountryActualCode("IN"))
                    .setTypeFilter(1009)
                    .build();
            Intent intent =
                    new PlaceAutocomplete.IntentBuilder(1)
                            .setFilter(typeFilter)
                            .build(getActivity());
            // The result returns with destinationRequestCode, which onActivityResult handles as
            // the drop point.
            startActivityForResult(intent, destinationRequestCode);
        } catch (GooglePlayServicesRepairableException e) {
            onPickerUnavailable(e.getConnectionStatusCode());
        } catch (GooglePlayServicesNotAvailableException e) {
            onPickerUnavailable(e.errorCode);
        }
    }

    /**
     * Undoes the overlay shown by the click handler and shows the Play services error text for the
     * code.
     */
    private void onPickerUnavailable(int errorCode) {
        overlay.setVisibility(View.GONE);
        Toast.makeText(getContext(), GoogleApiAvailability.getInstance().getErrorString(errorCode),
                Toast.LENGTH_SHORT).show();
    }

    // Polls the ride tracking data every six seconds on a background thread, until the ride is
    // completed or cancelled, a newer booking starts its own polling, or the fragment is destroyed.
    public void startLooking(final String authId, final String bookingId){
        // Only one polling thread runs at a time: the interrupt wakes the old thread from its
        // sleep and it returns.
        if (lookingThread != null) {
            lookingThread.interrupt();
        }
        lookingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Captured so the callback interrupts exactly this thread, even after
                // lookingThread has been replaced by a newer one.
                final Thread looking = Thread.currentThread();
                // Each pass sends one tracking request, then sleeps 6000 ms. An interrupt ends
                // the loop.
                while(true){

                    // The request is issued and the loop goes straight on to its sleep; when the
                    // callback runs is up to the presenter.
                    olaPresenter.getOlaCabRideTrackDataFromApi(
                            new OlaRequestsPresenter.OlaPresenterForRideTrack() {
                        @Override
                        public void onTrackDataReceived(final OlaCabTrackRideData data) {

                            // A completed or cancelled ride ends the polling. An "IN_PROGRESS"
                            // status shows a toast, and any other status with a driver latitude
                            // moves the driver marker. UI work is posted through
                            // runOnUiThread and skipped once the fragment has no activity.
                            if(data.getBookingStatus() != null) {
                                if (data.getBookingStatus().equals("COMPLETED") || data.getBookingStatus().equals("BOOKING_CANCELLED")) {
                                    // If the thread is sleeping, the sleep throws at once,
                                    // otherwise the next sleep does; either way the loop returns.
                                    looking.interrupt();
                                } else if (data.getBookingStatus().equals("IN_PROGRESS")) {
                                    if(getActivity() != null) {

                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getContext(),
                                                        getString(R.string.here_we_go),
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                                Thread.interrupted();
                                            }
                                        });
                                    }
                                } else if (data.getDriverLat() != null) {
                                    if(getActivity() != null) {

                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                // The marker is moved on the main thread, where the
                                                // map views must be touched.
                                                mapsFragment.updateMarker(data.getDriverLat(),
                                                        data.getDriverLng());
                                            }
                                        });
                                    }
                                }
                            }
                        }

                        @Override
                        public void onErrorReceived() {

                        }
                    }, authId, bookingId);

                    try {

                        // 6000 ms between requests; an interrupt during the sleep ends the thread
                        // through the return below.
                        Thread.sleep(6000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        lookingThread.start();
    }


    @Override
    public void onStart() {
        super.onStart();

        // Registered only between onStart and onStop, so booking events posted while the fragment
        // is stopped do not start polling.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops polling when the fragment is destroyed; the field is null when no booking event
        // ever arrived.
        if (lookingThread != null) {
            lookingThread.interrupt();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hides the overlay for every result, including cancel and error.
        overlay.setVisibility(View.GONE);
        if (requestCode == sourceRequestCode) {
            // Any result code other than OK or RESULT_ERROR, such as a cancel, changes nothing.
            if (resultCode == Activity.RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(getContext(), data);
                fromAddress.setText(place.getAddress());

                mapsFragment.setCenterAgain(place.getLatLng());

                // The map is recentred and the pickup stored before both points are forwarded,
                // with the drop possibly still null.
                pickUpLat = place.getLatLng().latitude;
                pickUpLng = place.getLatLng().longitude;
                cabsTabFragment.setPickUpDrop(pickUpLat, pickUpLng, dropLat, dropLng);
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(getContext(), data);
                Log.e(TAG, status.getStatusMessage());
            }

        } else if (requestCode == destinationRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(getContext(), data);
                toAddress.setText(place.getAddress());

                // The route line and camera move need a pickup point; without one only the drop
                // marker is placed.
                mapsFragment.setMarker(place.getLatLng(), "End Point");

                if (pickUpLat != null && pickUpLng != null) {
                    mapsFragment.drawLine(new LatLng(pickUpLat, pickUpLng), place.getLatLng());
                    mapsFragment.animateAbove(new LatLng(pickUpLat, pickUpLng));
                }

                dropLat = place.getLatLng().latitude;
                dropLng = place.getLatLng().longitude;
                Timber.d(">>>> on call of onActivityResult end result");
                cabsTabFragment.setPickUpDrop(pickUpLat, pickUpLng, dropLat, dropLng);

            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(getContext(), data);
                Log.e(TAG, status.getStatusMessage());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        if(activity instanceof ActivityDiscover){
            // Shows the activity's nav_wrapper again whenever this fragment resumes with it
            // hidden.
            if(activity.findViewById(R.id.nav_wrapper).getVisibility() == View.GONE) {
                activity.findViewById(R.id.nav_wrapper).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onAddressReceived(String address, boolean forFrom) {

        // forFrom picks the field: true writes the pickup address, false the drop address.
        if (forFrom) {
            fromAddress.setText(address);
        } else {
            toAddress.setText(address);
        }
    }

    /**
     * Delivered on the main thread. Each event starts a polling thread in place of the last one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AuthBookingIdModel authBookingIdModel){

        startLooking(authBookingIdModel.authId, authBookingIdModel.bookingId);
    }

    public void scrollViewToBottom(){
        // Posting defers the scroll to a later pass of the main thread's queue, after pending
        // layout, so the full content height is known.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /**
     * Event payload with the ids that onMessageEvent passes to startLooking.
     */
    public static class AuthBookingIdModel{

        public String authId, bookingId;
    }

    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Scales by the screen's horizontal dpi over DENSITY_DEFAULT (160): e.g. 48 dp at an xdpi
        // of 320 gives round(48 * 2.0) = 96 px.
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    /**
     * Callback handed to FragmentCabsTab through setmListener; this fragment answers it with
     * scrollViewToBottom.
     */
    public interface ScrollToBottom{

        void scrollToBottom();
    }
}
