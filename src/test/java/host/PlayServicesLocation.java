package host;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part of Play services (a program of the phone, not of the app): the fused location
 * client's last location is the phone's newest last-known fix of its location providers, as Play
 * services answers it on a phone (none yet: a null location). Used by {@link ProgramStart} and by
 * the tests that open the same screens.
 */
@Implements(FusedLocationProviderClient.class)
public class PlayServicesLocation {

    @Implementation
    protected Task<Location> getLastLocation() {
        LocationManager phone = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        for (String provider : phone.getProviders(true)) {
            Location fix = phone.getLastKnownLocation(provider);
            if (fix != null && (last == null || fix.getTime() > last.getTime())) {
                last = fix;
            }
        }
        return Tasks.forResult(last);
    }
}
