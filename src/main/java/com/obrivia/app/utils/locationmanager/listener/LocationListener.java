/*
 * Callback interface through which LocationManager reports progress, fixes, failures and forwarded
 * platform provider events to its owner.
 */
package com.obrivia.app.utils.locationmanager.listener;

import android.location.Location;
import android.os.Bundle;

/**
 * Everything a LocationManager tells its owner. onLocationChanged and onLocationFailed end a
 * request; the others report progress and the platform provider callbacks.
 */
public interface LocationListener {

    /** One of ProcessType. */
    void onProcessTypeChanged(int processType);

    void onLocationChanged(Location location);

    /** One of FailType. */
    void onLocationFailed(int type);

    /**
     * True when the permission was already held at get, false after the user granted it in the
     * system dialog.
     */
    void onLocationPermissionGranted(boolean alreadyHadPermission);

    void onStatusChanged(String provider, int status, Bundle extras);

    void onProviderEnabled(String provider);

    void onProviderDisabled(String provider);
}
