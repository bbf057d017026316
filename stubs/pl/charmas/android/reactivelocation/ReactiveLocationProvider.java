// Stand-in for pl.charmas.android.reactivelocation.ReactiveLocationProvider (Android-ReactiveLocation, RxJava 1): reads the platform LocationManager.
package pl.charmas.android.reactivelocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.location.LocationRequest;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

/**
 * Locations as Observables. With no Play services here they come from the platform's
 * LocationManager; a missing location permission ends the Observable with SecurityException.
 */
public class ReactiveLocationProvider {

    private final Context context;

    public ReactiveLocationProvider(Context context) {
        this.context = context;
    }

    /**
     * The newest location the device knows, then completes; completes at once when it knows none.
     */
    public Observable<Location> getLastKnownLocation() {
        return Observable.create(new Observable.OnSubscribe<Location>() {
            @Override
            public void call(Subscriber<? super Location> subscriber) {
                try {
                    LocationManager locationManager = getLocationManager();
                    Location best = null;
                    // Picks the newest fix across every platform provider, where the library asks
                    // the Play services fused provider for its single last location.
                    for (String provider : locationManager.getAllProviders()) {
                        Location location = locationManager.getLastKnownLocation(provider);
                        if (location != null && (best == null || location.getTime() > best.getTime())) {
                            best = location;
                        }
                    }
                    if (best != null && !subscriber.isUnsubscribed()) {
                        subscriber.onNext(best);
                    }
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onCompleted();
                    }
                } catch (SecurityException e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * Location updates as the request asks: from GPS for high accuracy, else from the network
     * provider, at its interval, ending after its number of updates; unsubscribing stops them.
     */
    public Observable<Location> getUpdatedLocation(final LocationRequest request) {
        return Observable.create(new Observable.OnSubscribe<Location>() {
            @Override
            public void call(final Subscriber<? super Location> subscriber) {
                final LocationManager locationManager = getLocationManager();
                final int numUpdates = request.getNumUpdates();
                final LocationListener listener = new LocationListener() {
                    private int received;

                    @Override
                    public void onLocationChanged(Location location) {
                        if (subscriber.isUnsubscribed()) {
                            return;
                        }
                        subscriber.onNext(location);
                        if (++received >= numUpdates) {
                            locationManager.removeUpdates(this);
                            subscriber.onCompleted();
                        }
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }
                };
                try {
                    // Only the priority, interval and smallest displacement reach the platform
                    // here, and the listener counts the number of updates itself; the stub ignores
                    // the request's fastest interval and expiration, unlike the library, which
                    // hands the whole LocationRequest to the fused provider.
                    locationManager.requestLocationUpdates(chooseProvider(locationManager, request.getPriority()),
                            request.getInterval(), request.getSmallestDisplacement(), listener, Looper.getMainLooper());
                } catch (SecurityException | IllegalArgumentException e) {
                    subscriber.onError(e);
                    return;
                }
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        locationManager.removeUpdates(listener);
                    }
                }));
            }
        });
    }

    private LocationManager getLocationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private static String chooseProvider(LocationManager locationManager, int priority) {
        List<String> providers = locationManager.getAllProviders();
        if (priority == LocationRequest.PRIORITY_HIGH_ACCURACY && providers.contains(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        if (priority != LocationRequest.PRIORITY_NO_POWER && providers.contains(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        }
        return LocationManager.PASSIVE_PROVIDER;
    }
}
