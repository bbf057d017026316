/*
 * Runs one location request as a chain of asynchronous steps on the main thread. The chain goes
 * from permission, to the fused provider's cached fix, a settings check and live updates, then to
 * the platform GPS and network providers. Each step either delivers a Location, hands on to the
 * next step, or ends through fail with a FailType. Every step that waits arms one timeout on the
 * shared handler. stopUpdates removes all registrations and bumps requestGeneration so callbacks
 * from an abandoned step are ignored. The owner must call get to start, forward onActivityResult
 * and onRequestPermissionsResult, and call onDestroy to let go of the screen and listener.
 */
package com.obrivia.app.utils.locationmanager.manager;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.obrivia.app.utils.locationmanager.configuration.DefaultProviderConfiguration;
import com.obrivia.app.utils.locationmanager.configuration.GooglePlayServicesConfiguration;
import com.obrivia.app.utils.locationmanager.configuration.LocationConfiguration;
import com.obrivia.app.utils.locationmanager.constants.FailType;
import com.obrivia.app.utils.locationmanager.constants.ProcessType;
import com.obrivia.app.utils.locationmanager.listener.LocationListener;

/**
 * Gets the phone's location for one screen: asks for the location permission (with the
 * configured rationale after a refusal), then tries Google Play services' fused provider (asking
 * the user to switch location on when configured), then the platform's GPS and network providers,
 * each for its wait period. The owner forwards its lifecycle, activity results and permission
 * results, and hears back through its LocationListener.
 */
public class LocationManager {

    private static final String TAG = "LocationManager";

    /**
     * Request codes that tell this class's own results apart when the owner forwards them; results
     * with any other code are ignored.
     */
    private static final int RC_LOCATION_PERMISSION = 23;
    private static final int RC_SETTINGS_API = 24;
    private static final int RC_GOOGLE_PLAY_SERVICES = 25;

    private final Context context;
    private final LocationConfiguration configuration;
    private Activity activity;
    private LocationListener listener;

    /**
     * Bound to the main looper, where the fused and platform callbacks are also registered, so
     * timeouts and location callbacks run on the same thread and do not race over the fields
     * below.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Created by the first Play services step and kept for reuse. stopUpdates removes
     * fusedCallback from it but keeps the client.
     */
    private FusedLocationProviderClient fusedClient;
    private LocationCallback fusedCallback;
    /**
     * The platform location service and the listener now registered with it. platformListener is
     * null when nothing is registered.
     */
    private android.location.LocationManager platformManager;
    private android.location.LocationListener platformListener;
    /**
     * The one pending timeout, kept so deliver and stopUpdates can cancel it; null when none is
     * armed.
     */
    private Runnable timeoutTask;
    /**
     * Bumped by every stopUpdates. Async callbacks capture it when registered and drop their
     * result if it has changed. For example, a getLastLocation answer captured at 3 that arrives
     * after get moved it to 4 returns without acting.
     */
    private int requestGeneration;

    private LocationManager(Builder builder) {
        this.context = builder.context;
        this.configuration = builder.configuration;
        this.activity = builder.activity;
        this.listener = builder.listener;
    }

    public static class Builder {

        private final Context context;
        private LocationConfiguration configuration;
        private Activity activity;
        private LocationListener listener;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder configuration(@NonNull LocationConfiguration configuration) {
            this.configuration = configuration;
            return this;
        }

        /** Needed for the permission and settings dialogs. */
        public Builder activity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder notify(LocationListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Activity and listener are optional. Without an activity, the permission request fails
         * and the dialogs are skipped; without a listener, results are dropped.
         */
        public LocationManager build() {
            if (context == null) {
                throw new IllegalStateException("You must set a context to LocationManager.");
            }
            if (configuration == null) {
                throw new IllegalStateException("You must set a configuration object.");
            }
            return new LocationManager(this);
        }
    }

    /**
     * Starts one request. A request already under way is restarted.
     */
    public void get() {
        // Cancels any earlier request's timeout and registrations and invalidates its pending
        // callbacks before starting over.
        stopUpdates();
        if (hasPermission()) {
            if (listener != null) {
                // True tells the owner that no permission dialog was needed.
                listener.onLocationPermissionGranted(true);
            }
            getLocationFromProviders();
        } else {
            askForPermission();
        }
    }

    public void onResume() {
    }

    /**
     * A fix that is still awaited keeps being awaited while the screen is paused: the wait
     * periods end the request anyway.
     */
    public void onPause() {
    }

    public void onDestroy() {
        // Stops everything, then drops the activity and listener so later dialogs or callbacks
        // neither touch a finished screen nor report to it. Every listener call below is
        // null-checked for this reason.
        stopUpdates();
        activity = null;
        listener = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the user agrees to switch location on, live updates are requested directly. A
        // refusal falls back when allowed (getLocationFromDefaultProviders still fails if no
        // default providers exist) or fails otherwise.
        if (requestCode == RC_SETTINGS_API) {
            if (resultCode == Activity.RESULT_OK) {
                requestFusedLocation();
            } else if (configuration.googlePlayServicesConfiguration().fallbackToDefault()) {
                getLocationFromDefaultProviders();
            } else {
                fail(FailType.GOOGLE_PLAY_SERVICES_SETTINGS_DENIED);
            }
        } else if (requestCode == RC_GOOGLE_PLAY_SERVICES) {
            // Rechecks availability from the start, so what happens next depends on the state of
            // Play services now, not on resultCode.
            getLocationFromProviders();
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != RC_LOCATION_PERMISSION) {
            return;
        }
        // The permission state is read again instead of using grantResults. An empty result from
        // an interrupted request therefore counts as denied unless either permission is held.
        if (hasPermission()) {
            if (listener != null) {
                listener.onLocationPermissionGranted(false);
            }
            getLocationFromProviders();
        } else {
            fail(FailType.PERMISSION_DENIED);
        }
    }

    private boolean hasPermission() {
        for (String permission : configuration.requiredPermissions()) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                // Either location permission is enough for the network provider; fine location
                // is preferred but not demanded.
                return true;
            }
        }
        return false;
    }

    private void askForPermission() {
        // The system dialog needs an activity, so without one the request ends as denied.
        if (activity == null) {
            fail(FailType.PERMISSION_DENIED);
            return;
        }
        if (listener != null) {
            listener.onProcessTypeChanged(ProcessType.ASKING_PERMISSIONS);
        }
        String rationale = configuration.rationalMessage();
        // The rationale is shown only when a message is set and the system says one should be
        // shown for fine location, which is the case after an earlier refusal. Otherwise the
        // system dialog comes at once.
        if (rationale != null && rationale.length() > 0
                && ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Not cancelable, so the request only continues or ends through one of the two
            // buttons.
            new AlertDialog.Builder(activity)
                    .setMessage(rationale)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissions();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            fail(FailType.PERMISSION_DENIED);
                        }
                    })
                    .show();
        } else {
            requestPermissions();
        }
    }

    private void requestPermissions() {
        // onDestroy can clear the activity while the rationale dialog is still open.
        if (activity == null) {
            fail(FailType.VIEW_DETACHED);
            return;
        }
        // The answer arrives through the owner's onRequestPermissionsResult with
        // RC_LOCATION_PERMISSION.
        ActivityCompat.requestPermissions(activity, configuration.requiredPermissions(), RC_LOCATION_PERMISSION);
    }

    private void getLocationFromProviders() {
        GooglePlayServicesConfiguration playConfiguration = configuration.googlePlayServicesConfiguration();
        // LocationConfiguration.build guarantees the default providers are configured when Play
        // services are not.
        if (playConfiguration == null) {
            getLocationFromDefaultProviders();
            return;
        }
        // SUCCESS goes straight to the fused provider. A user-resolvable problem shows Play
        // services' own dialog only when that is configured and an activity exists. Anything else
        // falls back.
        int availability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (availability == ConnectionResult.SUCCESS) {
            getLocationFromGooglePlayServices();
        } else if (playConfiguration.askForGooglePlayServices() && activity != null
                && GoogleApiAvailability.getInstance().isUserResolvableError(availability)) {
            // Finishing the dialog returns through onActivityResult with RC_GOOGLE_PLAY_SERVICES,
            // and cancelling it falls back right away. getErrorDialog can return null, which is
            // treated as Play services missing.
            Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(activity, availability,
                    RC_GOOGLE_PLAY_SERVICES, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            onGooglePlayServicesMissing();
                        }
                    });
            if (dialog != null) {
                dialog.show();
            } else {
                onGooglePlayServicesMissing();
            }
        } else {
            onGooglePlayServicesMissing();
        }
    }

    private void onGooglePlayServicesMissing() {
        GooglePlayServicesConfiguration playConfiguration = configuration.googlePlayServicesConfiguration();
        // Falls back only when fallbackToDefault is set and default providers exist; otherwise the
        // request ends with GOOGLE_PLAY_SERVICES_NOT_AVAILABLE.
        if (playConfiguration.fallbackToDefault() && configuration.defaultProviderConfiguration() != null) {
            getLocationFromDefaultProviders();
        } else {
            fail(FailType.GOOGLE_PLAY_SERVICES_NOT_AVAILABLE);
        }
    }

    @SuppressWarnings("MissingPermission")
    private void getLocationFromGooglePlayServices() {
        if (listener != null) {
            listener.onProcessTypeChanged(ProcessType.GETTING_LOCATION_FROM_GOOGLE_PLAY_SERVICES);
        }
        final GooglePlayServicesConfiguration playConfiguration = configuration.googlePlayServicesConfiguration();
        fusedClient = LocationServices.getFusedLocationProviderClient(context);
        // Unless ignored, the cached fix is asked for first. The method returns at once and the
        // rest of the chain runs in the task listeners.
        if (!playConfiguration.ignoreLastKnowLocation()) {
            // Captured after get's stopUpdates, so it identifies this request.
            final int generation = requestGeneration;
            try {
                fusedClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (generation != requestGeneration) {
                            return;
                        }
                        if (location != null) {
                            deliver(location);
                        }
                        // A cached fix ends a one-shot request; live updates follow when there was
                        // no fix or when tracking. When tracking, deliver does not bump the
                        // generation. The second test therefore only catches a listener that
                        // restarted or destroyed the manager from inside onLocationChanged.
                        if (location == null || (configuration.keepTracking() && generation == requestGeneration)) {
                            checkSettingsThenRequest();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if (generation != requestGeneration) {
                            return;
                        }
                        // A failed lookup is treated like an empty one.
                        checkSettingsThenRequest();
                    }
                });
                return;
            } catch (SecurityException e) {
                // Thrown when the permission was withdrawn after hasPermission passed.
                fail(FailType.PERMISSION_DENIED);
                return;
            }
        }
        checkSettingsThenRequest();
    }

    private void checkSettingsThenRequest() {
        GooglePlayServicesConfiguration playConfiguration = configuration.googlePlayServicesConfiguration();
        // Without an activity no resolution dialog can be shown, so the check is skipped.
        if (!playConfiguration.askForSettingsApi() || activity == null) {
            requestFusedLocation();
            return;
        }
        // The check uses the same LocationRequest that requestFusedLocation will register.
        LocationSettingsRequest request = new LocationSettingsRequest.Builder()
                .addLocationRequest(playConfiguration.locationRequest())
                .build();
        final int generation = requestGeneration;
        LocationServices.getSettingsClient(activity).checkLocationSettings(request)
                .addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse response) {
                        if (generation != requestGeneration) {
                            return;
                        }
                        requestFusedLocation();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if (generation != requestGeneration) {
                            return;
                        }
                        if (e instanceof ResolvableApiException && activity != null) {
                            try {
                                ((ResolvableApiException) e).startResolutionForResult(activity, RC_SETTINGS_API);
                                return;
                            } catch (IntentSender.SendIntentException sendException) {
                                Log.e(TAG, "settings dialog", sendException);
                                fail(FailType.GOOGLE_PLAY_SERVICES_SETTINGS_DIALOG);
                                return;
                            }
                        }
                        // Settings can't be changed from here: try anyway, the wait period ends it.
                        requestFusedLocation();
                    }
                });
    }

    @SuppressWarnings("MissingPermission")
    private void requestFusedLocation() {
        final GooglePlayServicesConfiguration playConfiguration = configuration.googlePlayServicesConfiguration();
        // Normally set by getLocationFromGooglePlayServices; created here in case no earlier step
        // set it.
        if (fusedClient == null) {
            fusedClient = LocationServices.getFusedLocationProviderClient(context);
        }
        // A new callback per call, so stopUpdates removes exactly the one registered here.
        fusedCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Only the newest fix in a result is passed on.
                if (locationResult != null && locationResult.getLastLocation() != null) {
                    deliver(locationResult.getLastLocation());
                }
            }
        };
        try {
            fusedClient.requestLocationUpdates(playConfiguration.locationRequest(), fusedCallback, Looper.getMainLooper());
        } catch (SecurityException e) {
            fail(FailType.PERMISSION_DENIED);
            return;
        }
        // Armed only after registration succeeded. With the default 20000 ms and no fix by then,
        // updates are removed and the platform providers are tried when fallback is allowed;
        // otherwise the request ends with TIMEOUT. A fix before then cancels this timer through
        // deliver.
        startTimeout(playConfiguration.googlePlayServicesWaitPeriod(), new Runnable() {
            @Override
            public void run() {
                stopUpdates();
                if (playConfiguration.fallbackToDefault() && configuration.defaultProviderConfiguration() != null) {
                    getLocationFromDefaultProviders();
                } else {
                    fail(FailType.TIMEOUT);
                }
            }
        });
    }

    /**
     * A good enough last known fix is used at once; otherwise GPS is asked for its wait period,
     * then the network provider for its own.
     */
    private void getLocationFromDefaultProviders() {
        DefaultProviderConfiguration defaultConfiguration = configuration.defaultProviderConfiguration();
        // Reached from onActivityResult's fallback without a check that default providers exist,
        // so that case fails here.
        if (defaultConfiguration == null) {
            fail(FailType.GOOGLE_PLAY_SERVICES_NOT_AVAILABLE);
            return;
        }
        platformManager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // getSystemService may return null, which is treated as no provider available.
        if (platformManager == null) {
            fail(FailType.NETWORK_NOT_AVAILABLE);
            return;
        }
        Location lastKnown = bestLastKnownLocation(defaultConfiguration);
        // A good cached fix ends a one-shot request here. When tracking, live updates still
        // follow.
        if (lastKnown != null) {
            deliver(lastKnown);
            if (!configuration.keepTracking()) {
                return;
            }
        }
        // GPS goes first with networkNext set, so its timeout hands over to the network provider.
        // If GPS is off, the network provider is used alone.
        if (isEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            requestPlatformLocation(android.location.LocationManager.GPS_PROVIDER, defaultConfiguration.gpsWaitPeriod(), true);
        } else if (isEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
            requestPlatformLocation(android.location.LocationManager.NETWORK_PROVIDER, defaultConfiguration.networkWaitPeriod(), false);
        } else {
            fail(FailType.NETWORK_NOT_AVAILABLE);
        }
    }

    private boolean isEnabled(String provider) {
        // Any exception from the platform counts as the provider being disabled.
        try {
            return platformManager.isProviderEnabled(provider);
        } catch (Exception e) {
            return false;
        }
    }

    @SuppressWarnings("MissingPermission")
    private Location bestLastKnownLocation(DefaultProviderConfiguration defaultConfiguration) {
        Location best = null;
        for (String provider : new String[]{android.location.LocationManager.GPS_PROVIDER,
                android.location.LocationManager.NETWORK_PROVIDER}) {
            try {
                Location location = platformManager.getLastKnownLocation(provider);
                if (location == null) {
                    continue;
                }
                // Age in milliseconds on the elapsed clock, which does not jump when the wall
                // clock changes. A fix taken 90 s ago gives 90,000,000,000 ns / 1,000,000 = 90,000
                // ms.
                long age = (SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos()) / 1000000L;
                // A fix is kept when it is within both limits and strictly more accurate (smaller
                // radius) than the best so far. On a tie the GPS fix, checked first, wins. For
                // example, GPS at 12 m and network at 30 m with a 20 m limit gives the GPS fix.
                if (age <= defaultConfiguration.acceptableTimePeriod()
                        && location.getAccuracy() <= defaultConfiguration.acceptableAccuracy()
                        && (best == null || location.getAccuracy() < best.getAccuracy())) {
                    best = location;
                }
            } catch (Exception e) {
                // A provider we may not read: skip it.
            }
        }
        return best;
    }

    @SuppressWarnings("MissingPermission")
    private void requestPlatformLocation(final String provider, long waitPeriod, final boolean networkNext) {
        final DefaultProviderConfiguration defaultConfiguration = configuration.defaultProviderConfiguration();
        if (listener != null) {
            // networkNext is true only for the GPS step, so it also picks which step is reported.
            listener.onProcessTypeChanged(networkNext ? ProcessType.GETTING_LOCATION_FROM_GPS_PROVIDER
                    : ProcessType.GETTING_LOCATION_FROM_NETWORK_PROVIDER);
        }
        // Fixes go through deliver; the provider status callbacks are passed straight to the
        // owner.
        platformListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                deliver(location);
            }

            @Override
            public void onStatusChanged(String changedProvider, int status, Bundle extras) {
                if (listener != null) {
                    listener.onStatusChanged(changedProvider, status, extras);
                }
            }

            @Override
            public void onProviderEnabled(String enabledProvider) {
                if (listener != null) {
                    listener.onProviderEnabled(enabledProvider);
                }
            }

            @Override
            public void onProviderDisabled(String disabledProvider) {
                if (listener != null) {
                    listener.onProviderDisabled(disabledProvider);
                }
            }
        };
        try {
            // Minimum time and distance between updates come from the configuration. Callbacks
            // arrive on the main looper, like the handler's timeouts.
            platformManager.requestLocationUpdates(provider, defaultConfiguration.requiredTimeInterval(),
                    defaultConfiguration.requiredDistanceInterval(), platformListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            fail(FailType.PERMISSION_DENIED);
            return;
        }
        // If GPS times out, the chain moves to the network provider when it is enabled at that
        // moment, with the network's own wait period. A network timeout, or a disabled network
        // provider, ends the request with TIMEOUT.
        startTimeout(waitPeriod, new Runnable() {
            @Override
            public void run() {
                stopUpdates();
                if (networkNext && isEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
                    requestPlatformLocation(android.location.LocationManager.NETWORK_PROVIDER,
                            defaultConfiguration.networkWaitPeriod(), false);
                } else {
                    fail(FailType.TIMEOUT);
                }
            }
        });
    }

    private void startTimeout(long waitPeriod, Runnable onTimeout) {
        // Keeps the task so deliver or stopUpdates can cancel it later. A wait of 0 runs it on the
        // next main-loop pass.
        timeoutTask = onTimeout;
        handler.postDelayed(timeoutTask, waitPeriod);
    }

    private void deliver(Location location) {
        // A one-shot request stops everything, so one fix ends it. A tracking request only cancels
        // the timeout, so updates stay registered and further fixes keep arriving with no time
        // limit.
        if (!configuration.keepTracking()) {
            stopUpdates();
        } else if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }

    private void fail(int failType) {
        // Stops before reporting, so a listener that calls get from onLocationFailed starts from a
        // clean state.
        stopUpdates();
        if (listener != null) {
            listener.onLocationFailed(failType);
        }
    }

    private void stopUpdates() {
        // Bumped even when nothing is registered, so every call invalidates callbacks still
        // pending from the step being torn down.
        requestGeneration++;
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
        // The client and platform manager are kept; only the registrations are removed, and their
        // holders are cleared so a second call removes nothing more.
        if (fusedClient != null && fusedCallback != null) {
            fusedClient.removeLocationUpdates(fusedCallback);
            fusedCallback = null;
        }
        if (platformManager != null && platformListener != null) {
            platformManager.removeUpdates(platformListener);
            platformListener = null;
        }
    }
}
