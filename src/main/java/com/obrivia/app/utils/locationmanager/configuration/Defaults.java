/*
 * Holds the default numbers used by the configuration builders in this package. It also builds the
 * default fused LocationRequest and turns a FailType code into a short English message. All times
 * are in milliseconds.
 */
package com.obrivia.app.utils.locationmanager.configuration;

import com.google.android.gms.location.LocationRequest;
import com.obrivia.app.utils.locationmanager.constants.FailType;

/**
 * Default values of the configurations, and the words for a FailType.
 */
public final class Defaults {

    /**
     * Milliseconds, so MINUTE is 60000.
     */
    static final int SECOND = 1000;
    static final int MINUTE = 60 * SECOND;

    /**
     * Package-private so the builders in this package can read them: WAIT_PERIOD is 20000 ms, and
     * TIME_PERIOD and LOCATION_INTERVAL are 300000 ms each.
     */
    static final long WAIT_PERIOD = 20 * SECOND;
    static final long TIME_PERIOD = 5 * MINUTE;
    static final long LOCATION_INTERVAL = 5 * MINUTE;
    static final float MIN_ACCURACY = 5.0f;
    static final long LOCATION_DISTANCE_INTERVAL = 0;
    /**
     * Read by GooglePlayServicesConfiguration.Builder as the starting value of its retry count.
     */
    static final int SUSPENDED_CONNECTION_RETRY_COUNT = 2;

    /**
     * 60000 ms, passed as the fastest interval of the default request.
     */
    private static final long LOCATION_FASTEST_INTERVAL = MINUTE;

    private Defaults() {
    }

    /**
     * High accuracy, one fix every 5 minutes at most, 1 minute apart at the fastest.
     */
    public static LocationRequest createDefaultLocationRequest() {
        return LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(LOCATION_INTERVAL)
                .setFastestInterval(LOCATION_FASTEST_INTERVAL);
    }

    /**
     * Any code without a case, including FailType.UNKNOWN, gets the generic message. The messages
     * are fixed English strings, not resources.
     */
    public static String onLocationFailed(int failType) {
        switch (failType) {
            case FailType.TIMEOUT:
                return "Couldn't get location in the given time";
            case FailType.PERMISSION_DENIED:
                return "Location permission denied";
            case FailType.NETWORK_NOT_AVAILABLE:
                return "No location provider is enabled";
            case FailType.GOOGLE_PLAY_SERVICES_NOT_AVAILABLE:
                return "Google Play services are not available";
            case FailType.GOOGLE_PLAY_SERVICES_CONNECTION_FAIL:
                return "Google Play services connection failed";
            case FailType.GOOGLE_PLAY_SERVICES_SETTINGS_DIALOG:
                return "Location settings could not be shown";
            case FailType.GOOGLE_PLAY_SERVICES_SETTINGS_DENIED:
                return "Location settings were not changed";
            case FailType.VIEW_DETACHED:
                return "The screen asking for location is gone";
            default:
                return "Unknown location failure";
        }
    }
}
