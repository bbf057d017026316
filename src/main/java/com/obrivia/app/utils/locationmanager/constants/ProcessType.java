/*
 * Integer codes for the step a request has reached, reported as LocationManager moves from
 * permission to Play services to GPS to the network provider.
 */
package com.obrivia.app.utils.locationmanager.constants;

/**
 * The step a location request is in, as passed to LocationListener.onProcessTypeChanged.
 */
public final class ProcessType {

    public static final int ASKING_PERMISSIONS = 1;
    public static final int GETTING_LOCATION_FROM_GOOGLE_PLAY_SERVICES = 2;
    public static final int GETTING_LOCATION_FROM_GPS_PROVIDER = 3;
    public static final int GETTING_LOCATION_FROM_NETWORK_PROVIDER = 4;

    private ProcessType() {
    }
}
