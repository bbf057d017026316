/*
 * Shows a map fragment whose camera centre is the address being picked, reporting that point and
 * its street address to the listener set by setMapsToAddressListener. onCreateView creates the
 * MapView and asks for the map asynchronously. Once the map is ready, it styles the map, pads the
 * top, requests fine location through Dexter and registers camera listeners. It then moves to
 * coordinates stored in PreferenceUtils. Each time the camera stops, the centre is passed to
 * setLatLng and reverse-geocoded by getAddress into onAddressReceived. searchLocation moves the
 * same camera from outside, and its result comes back through that same idle listener.
 */
package com.obrivia.app.features.address;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.obrivia.app.R;
import com.obrivia.app.utils.DialogRationaleLocation;
import com.obrivia.app.utils.PreferenceUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class FragmentAddressMap extends Fragment  {

    private static final String TAG = "FragmentAddressMap";
    /**
     * Receives coordinates and addresses on every camera idle, so it must be set before the map
     * first settles or the idle callback dereferences null.
     */
    private MapsToAddressDetail mListener;
    /**
     * Holds the most recent camera target; the idle listener, the location callback and
     * searchLocation all overwrite it.
     */
    private LatLng startingPoint;
    /**
     * Null until onMapReady runs, so searchLocation only works after the map has loaded.
     */
    private GoogleMap googleMap;
    View rootView;
    MapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_maps, container, false);

        mapView = rootView.findViewById(R.id.map_view);

        // The MapView needs lifecycle calls forwarded by hand; onCreate must come first, with the
        // saved state so the map can restore itself.
        mapView.onCreate(savedInstanceState);

        // The my-location button is found by tag and may be absent, hence the null check.
        View locationButton = mapView.findViewWithTag("GoogleMapMyLocationButton");

        if (locationButton != null) {
            // Setting ALIGN_PARENT_TOP to 0 clears that rule before bottom alignment is added;
            // both rules together would stretch the button.
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
            // position at the bottom
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        }

        mapView.onResume();

        try {
            // Initialisation failures are printed, not thrown, so the view is still returned.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }


        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap mMap) {
                googleMap = mMap;

                try {
                    boolean success = googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(
                            getActivity(), R.raw.style_json_1));
                    // Top padding of 96dp moves the map's usable centre, and so the camera target,
                    // below that band; dpToPx converts it for the screen density.
                    googleMap.setPadding(0, (int) dpToPx(96), 0, 0);
                    if (!success) {
                        Log.e(TAG, "Style parsing failed.");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Can't find style. Error: ", e);
                }

                // Dexter reports the outcome for ACCESS_FINE_LOCATION through the listener below;
                // enabling the my-location layer needs the permission, which is why it is checked
                // again before use.
                Dexter.withActivity(getActivity())
                        .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        .withListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {

                                if (getActivity() != null && !getActivity().isFinishing()
                                        && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                                        == PackageManager.PERMISSION_GRANTED) {

                                    if (getActivity() != null){
                                        // Turns on the blue-dot layer; getMyLocation can return
                                        // null before a fix exists, in which case the camera is
                                        // left where it is.
                                        googleMap.setMyLocationEnabled(true);

                                        ///get current location from google map and not from gps
                                        Location myLocation = googleMap.getMyLocation();
                                        if (myLocation != null){
                                            // Stores the fix as strings, then reads them back and
                                            // parses them, so the new starting point comes from
                                            // the same values later read on startup.
                                            PreferenceUtils.setDummyLat(String.valueOf(myLocation.getLatitude()));
                                            PreferenceUtils.setDummyLon(String.valueOf(myLocation.getLongitude()));

                                            startingPoint = new LatLng(Double.parseDouble(PreferenceUtils.getDummyLat("")),
                                                    Double.parseDouble(PreferenceUtils.getDummyLon("")));

                                            CameraPosition cameraPosition = new CameraPosition.Builder().target(startingPoint)
                                                    .zoom(15).build();
                                            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(final PermissionRequest permission, final PermissionToken token) {

                                if (getActivity() != null && !getActivity().isFinishing()) {
                                    DialogRationaleLocation dialogRationaleLocation = new DialogRationaleLocation(getActivity());
                                    dialogRationaleLocation.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            // The dialog's needProceed flag decides whether Dexter
                                            // goes on to the system prompt or abandons the
                                            // request; one of the two token calls must run, or
                                            // Dexter keeps waiting.
                                            if (DialogRationaleLocation.needProceed)
                                                token.continuePermissionRequest();
                                            else
                                                token.cancelPermissionRequest();
                                        }
                                    });
                                }
                            }
                        })
                        .check();

                googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                    @Override
                    public void onCameraMove() {
                        ///it called when map is in moving state
                    }
                });
                googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {
                        ///it called when map is in idle state i.e. stop moving the map
                        startingPoint = googleMap.getCameraPosition().target;

                        mListener.setLatLng(startingPoint.latitude, startingPoint.longitude);
                        try {
                            // Geocoder runs synchronously on the calling thread here; an
                            // IOException is printed and onAddressReceived is then skipped for
                            // that position.
                            String address = getAddress(startingPoint.latitude, startingPoint.longitude);
                            mListener.onAddressReceived(address, true);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
                googleMap.setOnCameraMoveCanceledListener(new GoogleMap.OnCameraMoveCanceledListener() {
                    @Override
                    public void onCameraMoveCanceled() {

                    }
                });

                //set my position
                String lat = PreferenceUtils.getDummyLat("0.0");
                String lon = PreferenceUtils.getDummyLon("0.0");
                // parseDouble throws NumberFormatException if a stored value is not a number; the
                // camera opens at zoom 15 on these coordinates.
                startingPoint = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
                CameraPosition cameraPosition = new CameraPosition.Builder().target(startingPoint)
                        .zoom(15).build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwarded to the MapView on every resume, in addition to the call made in onCreateView.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        // The MapView is paused before the fragment's own pause, and destroyed with the view
        // because it belongs to the inflated layout.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        mapView.onDestroy();
        super.onDestroyView();
    }

    public float dpToPx(float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 96dp at density 1.5
        // gives 144.5, cast to 144.
        return (dp * getResources().getDisplayMetrics().density) + 0.5f;
    }

    /**
     * Both strings must parse as doubles; the camera idle listener then reports the new centre and
     * its address to the listener.
     */
    public void searchLocation(String lat, String lon) {
        startingPoint = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
        CameraPosition cameraPosition = new CameraPosition.Builder().target(startingPoint)
                .zoom(15).build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * The idle listener calls setLatLng first, then onAddressReceived with isPlaceFromMap true.
     */
    public interface MapsToAddressDetail {
        void onAddressReceived(String address, boolean isPlaceFromMap);
        void setLatLng(Double lat, Double lon);
    }

    public void setMapsToAddressListener(FragmentAddressMap.MapsToAddressDetail mListener) {
        this.mListener = mListener;
    }

    ///for getting address based on lat & lon
    public synchronized String getAddress(double latitude, double longitude) throws IOException {

        List<Address> addresses = null;
        String fullAddress = "";
        Geocoder geocoder = null;

        // Without an attached context the method returns the empty string and does no look-up.
        if (getContext() != null){
            geocoder = new Geocoder(getContext(), Locale.getDefault());
            // Only the first match is requested; IOException from the geocoder propagates to the
            // caller.
            addresses = geocoder.getFromLocation(latitude, longitude, 1);

            if (addresses != null && addresses.size() > 0) {
                if (addresses.get(0) != null) {
                    String fetchedAddress = "", combined;

                    // Joins up to three address lines with ", ", stopping at the first null line;
                    // e.g. lines "A", "B", null give "A, B", and a null first line gives "".
                    if (addresses.get(0).getAddressLine(0) != null){
                        combined = addresses.get(0).getAddressLine(0);
                        fetchedAddress = fetchedAddress + combined;

                        if (addresses.get(0).getAddressLine(1) != null) {
                            combined = ", " + addresses.get(0).getAddressLine(1);
                            fetchedAddress = fetchedAddress + combined;

                            if (addresses.get(0).getAddressLine(2) != null) {
                                combined = ", " + addresses.get(0).getAddressLine(2);
                                fetchedAddress = fetchedAddress + combined;
                            }
                        }
                    }
                    fullAddress = fetchedAddress;
                }
            }
        }

        return fullAddress;
    }
}
