/*
 * Integer codes for why a request ended without a fix. Defaults.onLocationFailed turns each into a
 * message.
 */
package com.obrivia.app.utils.locationmanager.constants;

/**
 * Why no location could be given, as passed to LocationListener.onLocationFailed.
 */
public final class FailType {

    /**
     * Has no case in Defaults.onLocationFailed, so it gets the generic message.
     */
    public static final int UNKNOWN = -1;
    public static final int TIMEOUT = 1;
    public static final int PERMISSION_DENIED = 2;
    public static final int NETWORK_NOT_AVAILABLE = 3;
    public static final int GOOGLE_PLAY_SERVICES_NOT_AVAILABLE = 4;
    public static final int GOOGLE_PLAY_SERVICES_CONNECTION_FAIL = 5;
    public static final int GOOGLE_PLAY_SERVICES_SETTINGS_DIALOG = 6;
    public static final int GOOGLE_PLAY_SERVICES_SETTINGS_DENIED = 7;
    public static final int VIEW_DETACHED = 8;

    private FailType() {
    }
}
