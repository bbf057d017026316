/*
 * Shows a styled map whose camera centre is used as the ride pickup point, and reports the pickup
 * coordinates and a geocoded address to a MapsToCabs listener. When the view is created, it also
 * checks any stored Ola, Jugnoo and Uber booking against its presenter and clears the stored data
 * once that ride has ended. All of this is started from onCreateView: it reads preferences, fires
 * the status requests and then waits for the map asynchronously. Once the map is ready, it styles
 * the map, asks for location permission, registers the camera listeners and moves to the stored
 * coordinates. setMapsToCabsListener must be called before the first camera idle, because the idle
 * handler calls the listener without checking it. The centring, marker and route methods act on
 * the map that onMapReady stores. Only setCenterAgain, animateAbove and setMarker check it for
 * null, so updateMarker and drawLine need the map to be ready first.
 */
package com.obrivia.app.features.cabs;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.obrivia.app.R;
import com.obrivia.app.features.discover.ActivityDiscover;
import com.obrivia.app.models.cabridebookingola.OlaCabRideBookingData;
import com.obrivia.app.models.cabridebookinguber.Ride;
import com.obrivia.app.models.jugnoo.ridestatus.RideStatus;
import com.obrivia.app.models.ridetrackingola.OlaCabTrackRideData;
import com.obrivia.app.presenter.JugnooRequestsPresenter;
import com.obrivia.app.presenter.OlaRequestsPresenter;
import com.obrivia.app.presenter.UberRequestsPresenter;
import com.obrivia.app.utils.DialogRationaleLocation;
import com.obrivia.app.utils.MapsPathMaker;
import com.obrivia.app.utils.PreferenceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;

import timber.log.Timber;

public class FragmentMaps extends Fragment {

    /**
     * Hosts the map; the fragment lifecycle callbacks below are forwarded to it, as MapView
     * requires.
     */
    MapView mapView;
    /**
     * Null until onMapReady runs, so every public method here depends on the map having loaded.
     */
    private GoogleMap googleMap;
    Button startButton;
    /**
     * The last pickup position, written on the UI thread by the idle listener and compared by
     * reference when a background address lookup finishes.
     */
    private LatLng startingPoint = null;
    private LatLng endPoint = null;
    private boolean isStartSelected = false;
    private static final int FETCH_LOCATION = 1;
    private static final int PERMISSION_REQUEST_FINE_ACCESS = 1;
    private static String[] PERMISSION_REQUEST = {Manifest.permission.ACCESS_FINE_LOCATION};
    private OlaRequestsPresenter presenter;
    private UberRequestsPresenter uberPresenter;
    private String permission = Manifest.permission.ACCESS_FINE_LOCATION;
    /**
     * The single marker placed by setMarker; the old one is removed before a new one is added.
     */
    Marker marker;
    private JugnooRequestsPresenter mJugnooRequestsPresenter;
    private static final String TAG = "FragmentMaps";
    /**
     * The single moving marker kept by updateMarker, replaced on each position update.
     */
    Marker liveMarker;

    /**
     * Host callback for pickup and address updates; set through setMapsToCabsListener.
     */
    private MapsToCabs mListener;

    private OlaCabRideBookingData cabRideBookingData;
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = (inflater.inflate(R.layout.fragment_maps, container, false));
        startButton = (Button) rootView.findViewById(R.id.start_button);
        mapView = (MapView) rootView.findViewById(R.id.map_view);
        // MapView needs onCreate with the saved state before getMapAsync can deliver a map.
        mapView.onCreate(savedInstanceState);
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        try {
            locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
        }
        // If the map's my-location button is found by its tag, its top alignment rule is cleared
        // (0 removes a rule) and it is pinned to the bottom of its parent; if it is not found,
        // nothing moves.
        View locationButton = mapView.findViewWithTag("GoogleMapMyLocationButton");
        if (locationButton != null) {
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        }
        // An Ola booking is stored as JSON, and an empty string means none is stored; otherwise
        // Gson parses it into the local booking object.
        String olaCabsBookingDetails = PreferenceUtils.getOlaCabDetails("");
        OlaCabRideBookingData cabRideBookingData;
        if (!olaCabsBookingDetails.equals("")){
            Gson g = new Gson();
            cabRideBookingData = g.fromJson(olaCabsBookingDetails, new TypeToken<OlaCabRideBookingData>() {
            }.getType());
        }else {
            cabRideBookingData = null;
        }
        // Tracking is requested only for a parsed booking with a non-empty booking id.
        if (cabRideBookingData != null && !cabRideBookingData.getBookingId().equals("")) {
            presenter = new OlaRequestsPresenter();
            presenter.getOlaCabRideTrackDataFromApi(new OlaRequestsPresenter.OlaPresenterForRideTrack() {
                @Override
                public void onTrackDataReceived(OlaCabTrackRideData olaCabTrackRideData) {
                    // Only COMPLETED and BOOKING_CANCELLED clear the stored details, so a later
                    // view creation stops tracking; any other status, or a null one, keeps them.
                    if (olaCabTrackRideData.getBookingStatus() != null && (olaCabTrackRideData.getBookingStatus().equals("COMPLETED") || olaCabTrackRideData.getBookingStatus().equals("BOOKING_CANCELLED"))) {
                        PreferenceUtils.removeOlaCabDetails("ola cab details");
                        Timber.d("~~~>> OLACABDETAILS REMOVED from fragmentMaps");
                    }
                }

                @Override
                public void onErrorReceived() {
                    Timber.d("~~~>> error while tracking from fragmentMaps");
                }
            }, PreferenceUtils.getCurrentUserToken(""), cabRideBookingData.getBookingId());

        }

        // A non-empty stored Jugnoo estimate id means a ride may be active, and its status is
        // fetched with the user token sent as a Bearer value.
        if (!PreferenceUtils.getJugnooEstimateId("").equals("")) {
            mJugnooRequestsPresenter = new JugnooRequestsPresenter();
            String apiToken = "Bearer " + PreferenceUtils.getCurrentUserToken("");
            mJugnooRequestsPresenter.getJugnooRideStatusDataFromApi(apiToken, new JugnooRequestsPresenter.JugnooPresenterForStatus() {
                @Override
                public void onJugnooRideStatusDataRecieved(RideStatus rideStatus) {
                    if (rideStatus != null) {
                        // NOT_FOUND, COMPLETED or CANCELLED_BY_DRIVER, in any letter case, end the
                        // ride here, so the stored estimate id is removed.
                        if (rideStatus.getRide().getStatus().equalsIgnoreCase("NOT_FOUND") || rideStatus.getRide().getStatus().equalsIgnoreCase("COMPLETED") || rideStatus.getRide().getStatus().equalsIgnoreCase("CANCELLED_BY_DRIVER")) {
                            PreferenceUtils.removePrefKeyJugnooEstimateId();
                        }
                    }
                }
            }, PreferenceUtils.getJugnooEstimateId(""));
        }



        String uberCabsBookingDetails = PreferenceUtils.getUberCabDetails("");
        Gson g = null;
        Ride uberRideData = null;
        if (!uberCabsBookingDetails.equals("")){
            g = new Gson();
            uberRideData = g.fromJson(uberCabsBookingDetails, new TypeToken<Ride>() {
            }.getType());
        }else {
            uberRideData = null;
        }
        // Uber needs both a parsed stored ride and a non-empty request id before its status is
        // requested.
        if (uberRideData != null && !PreferenceUtils.getUberRequestId("").equals("")) {
            uberPresenter = new UberRequestsPresenter();
            uberPresenter.requestRideData(new UberRequestsPresenter.RequestRideData() {
                @Override
                public void onSuccessRequestRide(Ride responseRequestRide) {
                    if (responseRequestRide != null) {
                        // Any of the four end states clears the stored Uber details. For
                        // COMPLETED, the receipt request reads the stored request id first, so it
                        // must stay ahead of the removal.
                        if (responseRequestRide.getStatus().equalsName("COMPLETED") || responseRequestRide.getStatus().equalsName("RIDER_CANCELED") || responseRequestRide.getStatus().equalsName("DRIVER_CANCELED") || responseRequestRide.getStatus().equalsName("NO_DRIVERS_AVAILABLE")) {
                            if (responseRequestRide.getStatus().equalsName("COMPLETED")){
                                uberPresenter.receiptApi(PreferenceUtils.getUberRequestId(""));
                            }
                            PreferenceUtils.removeUberCabDetails();
                        }
                    }
                }

                @Override
                public void onErrorRequestRide() {
                    Timber.d(">>>> error ");
                }
            }, PreferenceUtils.getUberRequestId(""));
        }



        // Resumes the MapView here as well so it renders as soon as it is created; onResume
        // forwards it again later.
        mapView.onResume();
        try {
            // Initialises the Maps SDK before camera and style factories are used; a failure is
            // only printed.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // Publishes the ready map to the fragment's other methods.
                FragmentMaps.this.googleMap = googleMap;
                try {
                    // Customise the styling of the base map using a JSON object defined
                    // in a raw resource file.
                    boolean success = googleMap.setMapStyle(
                            MapStyleOptions.loadRawResourceStyle(
                                    getActivity(), R.raw.style_json_1));
                    // The 96 dp top padding moves the map controls and the camera's effective
                    // centre below a top band. At density 2.0 that is 96 * 2 + 0.5 = 192.5, cast
                    // to 192 px.
                    googleMap.setPadding(0, (int)dpToPx(96), 0, 0);
                    if (!success) {
                        Log.e(TAG, "Style parsing failed.");
                    }
                } catch (Resources.NotFoundException e) {
                    Log.e(TAG, "Can't find style. Error: ", e);
                }
                // Asks for fine location through Dexter. If it is denied, nothing changes and the
                // map works without the my-location layer.
                Dexter.withActivity(getActivity())
                        .withPermission(permission)
                        .withListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                // setMyLocationEnabled requires the permission, so it is checked
                                // again on the activity before the call.
                                if (ContextCompat.checkSelfPermission(getActivity(),
                                        Manifest.permission.ACCESS_FINE_LOCATION)
                                        == PackageManager.PERMISSION_GRANTED) {
                                    googleMap.setMyLocationEnabled(true);
                                }
                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(final PermissionRequest request, final PermissionToken permissionToken) {
                                // No rationale dialog is shown once the activity is gone or
                                // finishing.
                                if (getActivity() == null || getActivity().isFinishing()) {
                                    return;
                                }
                                new DialogRationaleLocation(getActivity())
                                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                // The dialog's static needProceed flag decides
                                                // whether Dexter continues to the system prompt or
                                                // cancels. One of the two must be called, or the
                                                // request stays pending.
                                                if (DialogRationaleLocation.needProceed) {
                                                    permissionToken.continuePermissionRequest();
                                                } else {
                                                    permissionToken.cancelPermissionRequest();
                                                }
                                            }
                                        });
                            }
                        }).check();
                googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                    @Override
                    public void onCameraMove() {
                    }
                });
                // The pickup is the camera centre, unless ActivityDiscover.isChangeLocationClick
                // is set. In that case the stored coordinates are used, or 0.0, 0.0 when none are
                // stored. The drop is always reported as null. The geocoder can wait on the
                // network, so the address is looked up off the main thread and reported on the UI
                // thread, unless a later idle has moved the pickup since. Any exception, such as a
                // geocoder IOException or a bad stored number, is only printed, and the address
                // callback is skipped.
                googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {
                        try {
                            if (!ActivityDiscover.isChangeLocationClick)
                                startingPoint = googleMap.getCameraPosition().target;
                            else
                                startingPoint = new LatLng(Double.parseDouble(PreferenceUtils.getDummyLat("0.0")),
                                        Double.parseDouble(PreferenceUtils.getDummyLon("0.0")));
                            mListener.setPickUpDrop(startingPoint.latitude, startingPoint.longitude, null,null);
                            // Each idle assigns a new LatLng object to startingPoint, so this
                            // captured reference equals startingPoint later only if no newer idle
                            // has run. Even the same coordinates rebuilt from preferences count as
                            // newer.
                            final LatLng point = startingPoint;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        final String address = getAddress(point.latitude, point.longitude);
                                        // getActivity is null after the fragment detaches; the
                                        // address is then dropped.
                                        if (getActivity() != null)
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (point == startingPoint)
                                                        mListener.onAddressReceived(address, true);
                                                }
                                            });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                googleMap.setOnCameraMoveCanceledListener(new GoogleMap.OnCameraMoveCanceledListener() {
                    @Override
                    public void onCameraMoveCanceled() {
                    }
                });
                // The first camera target comes from the stored coordinates, defaulting to "0.0"
                // for each, at zoom 15. The idle that follows this animation reports the first
                // pickup.
                startingPoint = new LatLng(Double.parseDouble(PreferenceUtils.getDummyLat("0.0")), Double.parseDouble(PreferenceUtils.getDummyLon((("0.0")))));
                CameraPosition cameraPosition = new CameraPosition.Builder().target(startingPoint).zoom(15).build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapView.onDestroy();
    }
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Recentres at zoom 15; it does nothing until the map is ready.
     */
    public void setCenterAgain(LatLng loc) {

        CameraPosition cameraPosition = new CameraPosition.Builder().target(loc).zoom(15).build();
        if (googleMap != null)
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * Same as setCenterAgain, but at zoom 11, a wider view.
     */
    public void animateAbove(LatLng loc) {

        CameraPosition cameraPosition = new CameraPosition.Builder().target(loc).zoom(11).build();
        if (googleMap != null)
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    public void setMarker(LatLng loc, String addressName) {
        if (marker != null)
            marker.remove();

        if (googleMap == null) {
            Toast.makeText(getContext(), "Error", Toast.LENGTH_SHORT).show();
        } else {
            // clear() removes every marker and line on the map, including any route or live marker
            // drawn earlier, before the new marker is added.
            googleMap.clear();
            MarkerOptions options = new MarkerOptions()
                    .position(loc)
                    .title(addressName);
            marker = googleMap.addMarker(options);
        }
    }


    /**
     * Synchronized so that geocoder lookups started by successive idles run one at a time.
     * getFromLocation can block on the network and its IOException is passed to the caller. Up to
     * the first three address lines of the first result are joined with ", ", stopping at the
     * first null line; lines "A", "B", null give "A, B". It returns "" when there is no context,
     * no result or no first line.
     */
    public synchronized String getAddress(double lat, double lng) throws IOException {

        String finalAddress = "";
        if (getContext() != null) {
            Geocoder geocoder = new Geocoder(getContext(), Locale.getDefault());

            List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);

            if (addresses != null && addresses.size() > 0) {

                if (addresses.get(0) != null) {

                    if (addresses.get(0).getAddressLine(0) != null) {
                        if (addresses.get(0).getAddressLine(1) != null) {
                            if (addresses.get(0).getAddressLine(2) != null) {
                                finalAddress = addresses.get(0).getAddressLine(0) + ", "
                                        + addresses.get(0).getAddressLine(1) + ", "
                                        + addresses.get(0).getAddressLine(2);
                            } else {
                                finalAddress = addresses.get(0).getAddressLine(0) + ", "
                                        + addresses.get(0).getAddressLine(1);
                            }
                        } else {
                            finalAddress = addresses.get(0).getAddressLine(0);
                        }

                    }

                }

            }
        }
        return finalAddress;

    }

    public void setMapsToCabsListener(MapsToCabs mListener) {
        this.mListener = mListener;
    }


    /**
     * The Double arguments are unboxed, so a null one throws. The map must already be ready, as
     * googleMap is used without a check.
     */
    public void updateMarker(Double lat, Double lng) {
        LatLng loc = new LatLng(lat, lng);
        if (liveMarker == null) {
            MarkerOptions options = new MarkerOptions()
                    .position(loc);
            // The first call adds the marker; later calls remove it and add a new one at the new
            // position.
            liveMarker = googleMap.addMarker(options);
        } else {
            liveMarker.remove();
            MarkerOptions options = new MarkerOptions()
                    .position(loc);
            liveMarker = googleMap.addMarker(options);
        }
    }

    public void drawLine(final LatLng origin, final LatLng dest) {

        // Fetching the route is network work, so it runs on its own thread; only the drawing is
        // sent back to the UI thread.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                final MapsPathMaker map = new MapsPathMaker();
                Document doc = map.getDocument(origin, dest, "driving");

                // A null document means no route: nothing is drawn and the progress bar is left as
                // it is.
                if (doc != null) {
                    ArrayList<LatLng> directionPoint = map.getDirection(doc);
                    // Copies every returned point, in order, into a 5 px wide polyline.
                    final PolylineOptions rectLine = new PolylineOptions().width(5);

                    for (int i = 0; i < directionPoint.size(); i++) {
                        rectLine.add(directionPoint.get(i));
                    }
                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Colour lookup and adding the polyline touch views and the map,
                                // so they run on the UI thread; afterwards the activity's progress
                                // bar, if its layout has one, is hidden.
                                rectLine.color(ContextCompat.getColor(getContext(), R.color.blue_dark));
                                googleMap.addPolyline(rectLine);
                                if (getActivity().findViewById(R.id.progress_bar) != null)
                                    getActivity().findViewById(R.id.progress_bar).setVisibility(View.GONE);
                            }
                        });
                }
            }
        });
        thread.start();
    }

    public float dpToPx(float dp) {
        Resources r = getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        // Adds 0.5 so that a later int cast rounds to the nearest pixel; 10 dp at density 1.5
        // gives 15.5, cast to 15.
        float pxValue = dp * metrics.density + 0.5f;
        return pxValue;
    }

    /**
     * Implemented by the host. Here setPickUpDrop always gets null drop coordinates, and
     * onAddressReceived is always called with true.
     */
    public interface MapsToCabs {
        void setPickUpDrop(Double pickUpLat, Double pickUpLng, Double dropLat, Double dropLng);
        void onAddressReceived(String address, boolean fetchNearbyCabs);
    }
}
