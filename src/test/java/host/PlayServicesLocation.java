/*
 * Robolectric shadows that route the fused location client and its settings check through the
 * application's shadowed LocationManager, so a test drives location by setting providers and fixes
 * there. getLastLocation picks the newest last-known fix among the enabled providers.
 * requestLocationUpdates registers one LocationListener per callback on both the GPS and network
 * providers and keeps it in a map, so removeLocationUpdates can unregister it. Every Task is
 * already complete when it is returned. The nested Settings shadow fails while location is off and
 * otherwise reports which providers are on.
 */
package host;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The host's part of Play services (a program of the phone, not of the app): the fused location
 * client's last location is the phone's newest last-known fix of its location providers, as Play
 * services answers it on a phone (none yet: a null location); its updates are the fixes the
 * phone's GPS and network providers get, on the looper asked for, until removed (none after); and the settings
 * check ({@link Settings}) passes while the phone's location is on. Used by {@link ProgramStart}
 * and by the tests that open the same screens.
 */
@Implements(FusedLocationProviderClient.class)
public class PlayServicesLocation {

    /**
     * One listener per callback. This is an instance field, so each shadowed client keeps its own
     * map, and only the client that registered a callback can remove it.
     */
    private final Map<LocationCallback, LocationListener> updates = new HashMap<>();

    /**
     * Looked up on every call, so it always reflects the current application's LocationManager.
     */
    private static LocationManager phone() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    @Implementation
    protected Task<Location> getLastLocation() {
        LocationManager phone = phone();
        Location last = null;
        // Only enabled providers count. Among their fixes the greatest getTime wins, so a network
        // fix at 2000 beats a GPS fix at 1000; a tie keeps the one found first, and no fixes at
        // all gives a completed Task with a null result.
        for (String provider : phone.getProviders(true)) {
            Location fix = phone.getLastKnownLocation(provider);
            if (fix != null && (last == null || fix.getTime() > last.getTime())) {
                last = fix;
            }
        }
        return Tasks.forResult(last);
    }

    @Implementation
    protected Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        // Asking again with the same callback first drops its old listener, so a callback never
        // has two listeners and each fix reaches it once.
        removeLocationUpdates(callback);
        // a fix posted before removeLocationUpdates is dropped, as Play services drops it on a phone
        LocationListener fixes = new LocationListener() {
            @Override
            public void onLocationChanged(Location fix) {
                // The identity check silences a listener that was replaced or removed, even when a
                // fix for it is already queued on the looper.
                if (updates.get(callback) == this) {
                    // Each fix is wrapped as a one-location LocationResult.
                    callback.onLocationResult(LocationResult.create(Collections.singletonList(fix)));
                }
            }
        };
        updates.put(callback, fixes);
        // The listener is registered on both providers, with the request's interval and smallest
        // displacement passed as LocationManager's minimum time and minimum distance.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            phone().requestLocationUpdates(provider, request.getInterval(), request.getSmallestDisplacement(), fixes, looper);
        }
        return Tasks.forResult(null);
    }

    @Implementation
    protected Task<Void> removeLocationUpdates(LocationCallback callback) {
        // Removing a callback that was never registered does nothing and still returns a completed
        // Task.
        LocationListener fixes = updates.remove(callback);
        if (fixes != null) {
            phone().removeUpdates(fixes);
        }
        return Tasks.forResult(null);
    }

    /** The settings check: location on (the phone's location switch) passes, off can't be changed from here. */
    @Implements(SettingsClient.class)
    public static class Settings {
        @Implementation
        protected Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
            LocationManager phone = phone();
            if (!phone.isLocationEnabled()) {
                // The caller gets a failed Task whose ApiException carries this status code.
                return Tasks.forException(new ApiException(new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE)));
            }
            boolean gps = phone.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network = phone.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            LocationSettingsResponse response = new LocationSettingsResponse();
            // The first two flags are the GPS and network usability read from the providers; the
            // other four are fixed and are the same on every call.
            response.setResult(new LocationSettingsResult(Status.RESULT_SUCCESS,
                    new LocationSettingsStates(gps, network, false, true, true, false)));
            return Tasks.forResult(response);
        }
    }
}
