// Stand-in for com.google.android.gms.maps.GoogleMap (play-services-maps 16): draws nothing, keeps its state.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a {@link MapView}. Nothing is drawn; the map keeps its markers, lines, camera,
 * style, padding and listeners. A camera change takes effect at once; its listeners hear of it
 * on the main thread afterwards: moving, then idle, or cancelled when another change comes first.
 */
public final class GoogleMap {

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraMoveCanceledListener {
        void onCameraMoveCanceled();
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();

    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private int cameraMoves;
    private boolean moving;
    private MapStyleOptions mapStyle;
    private boolean myLocationEnabled;
    private final int[] padding = new int[4];

    private OnCameraIdleListener onCameraIdleListener;
    private OnCameraMoveListener onCameraMoveListener;
    private OnCameraMoveCanceledListener onCameraMoveCanceledListener;

    GoogleMap(Context context) {
        this.context = context;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(polylines, options);
        polylines.add(polyline);
        return polyline;
    }

    /**
     * Removes every marker and line.
     */
    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        changeCamera(update);
    }

    public void animateCamera(CameraUpdate update) {
        // The change is not animated: the camera jumps at once and listeners fire as for
        // moveCamera, unlike the real map.
        changeCamera(update);
    }

    private void changeCamera(CameraUpdate update) {
        final int move = ++cameraMoves;
        cameraPosition = update.apply(cameraPosition);
        if (moving) {
            // The move before this one is overtaken before it reached idle.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (onCameraMoveCanceledListener != null) {
                        onCameraMoveCanceledListener.onCameraMoveCanceled();
                    }
                }
            });
        }
        moving = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only the newest change reports move and then idle, each once, after the jump;
                // the real map calls onCameraMove repeatedly while the camera travels.
                if (move != cameraMoves) {
                    return;
                }
                moving = false;
                if (onCameraMoveListener != null) {
                    onCameraMoveListener.onCameraMove();
                }
                if (onCameraIdleListener != null) {
                    onCameraIdleListener.onCameraIdle();
                }
            }
        });
    }

    /**
     * Keeps the style when its JSON is a valid style array; false (style unchanged) otherwise.
     */
    public boolean setMapStyle(MapStyleOptions style) {
        if (style == null) {
            mapStyle = null;
            return true;
        }
        try {
            new JSONArray(style.getJson());
        } catch (JSONException | NullPointerException e) {
            return false;
        }
        mapStyle = style;
        return true;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        // The padding is only stored; unlike the real map, it does not shift the camera's centre
        // or the map controls.
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    /**
     * Turns the my-location layer on or off; turning it on needs a location permission
     * (SecurityException otherwise).
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && !hasLocationPermission()) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * With the my-location layer on, the newest location the device knows; null otherwise or
     * when it knows none.
     */
    public Location getMyLocation() {
        // The location is the newest last-known fix from LocationManager, not the my-location
        // layer's own fix as in the real map.
        if (!myLocationEnabled || !hasLocationPermission()) {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        Location best = null;
        try {
            for (String provider : locationManager.getAllProviders()) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    public void setOnCameraMoveCanceledListener(OnCameraMoveCanceledListener listener) {
        onCameraMoveCanceledListener = listener;
    }

    private boolean hasLocationPermission() {
        return context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED
                || context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
}
