/*
 * Immutable settings for the Play services step of LocationManager, made by the nested Builder.
 * The Builder starts from Defaults and lets each field be overridden before build copies them in.
 * LocationManager reads locationRequest for both the settings check and live updates, and uses the
 * wait period as its timeout. It reads the flags to decide whether to try the cached fix, whether
 * to ask for the location setting or for Play services, and whether to fall back to the platform
 * providers.
 */
package com.obrivia.app.utils.locationmanager.configuration;

import com.google.android.gms.location.LocationRequest;

/**
 * How to get a fix from Google Play services' fused provider.
 */
public class GooglePlayServicesConfiguration {

    /**
     * The request object is held as given, not copied, so changing it after build changes what
     * LocationManager asks for.
     */
    private final LocationRequest locationRequest;
    private final boolean fallbackToDefault;
    private final boolean askForGooglePlayServices;
    private final boolean askForSettingsApi;
    /**
     * When true, LocationManager skips the cached fix and goes straight to the settings check and
     * live updates.
     */
    private final boolean ignoreLastKnowLocation;
    private final long googlePlayServicesWaitPeriod;

    /**
     * Only the Builder can construct this. The retry count and the two fail-on-suspended flags
     * stay in the Builder and are not copied here.
     */
    private GooglePlayServicesConfiguration(Builder builder) {
        this.locationRequest = builder.locationRequest;
        this.fallbackToDefault = builder.fallbackToDefault;
        this.askForGooglePlayServices = builder.askForGooglePlayServices;
        this.askForSettingsApi = builder.askForSettingsApi;
        this.ignoreLastKnowLocation = builder.ignoreLastKnowLocation;
        this.googlePlayServicesWaitPeriod = builder.googlePlayServicesWaitPeriod;
    }

    public LocationRequest locationRequest() {
        return locationRequest;
    }

    /** Use the platform providers when Play services can't give a fix. */
    public boolean fallbackToDefault() {
        return fallbackToDefault;
    }

    /** Show Play services' own dialog when they are missing or out of date. */
    public boolean askForGooglePlayServices() {
        return askForGooglePlayServices;
    }

    /** Ask the user to switch location on through the settings API when it is off. */
    public boolean askForSettingsApi() {
        return askForSettingsApi;
    }

    public boolean ignoreLastKnowLocation() {
        return ignoreLastKnowLocation;
    }

    /**
     * Milliseconds LocationManager waits for a live fused fix before falling back to the platform
     * providers or failing with TIMEOUT.
     */
    public long googlePlayServicesWaitPeriod() {
        return googlePlayServicesWaitPeriod;
    }

    public static class Builder {

        /**
         * Each Builder gets its own request from Defaults, so two configurations never share the
         * default request object.
         */
        private LocationRequest locationRequest = Defaults.createDefaultLocationRequest();
        /**
         * By default the builder falls back to the platform providers and asks for the location
         * setting, but does not prompt for Play services, and it waits 20000 ms.
         */
        private boolean fallbackToDefault = true;
        private boolean askForGooglePlayServices = false;
        private boolean askForSettingsApi = true;
        private boolean failOnConnectionSuspended = false;
        private boolean failOnSettingsApiSuspended = false;
        private boolean ignoreLastKnowLocation = false;
        private long googlePlayServicesWaitPeriod = Defaults.WAIT_PERIOD;
        private int suspendedConnectionRetryCount = Defaults.SUSPENDED_CONNECTION_RETRY_COUNT;

        public Builder locationRequest(LocationRequest locationRequest) {
            this.locationRequest = locationRequest;
            return this;
        }

        public Builder fallbackToDefault(boolean fallbackToDefault) {
            this.fallbackToDefault = fallbackToDefault;
            return this;
        }

        public Builder askForGooglePlayServices(boolean askForGooglePlayServices) {
            this.askForGooglePlayServices = askForGooglePlayServices;
            return this;
        }

        public Builder askForSettingsApi(boolean askForSettingsApi) {
            this.askForSettingsApi = askForSettingsApi;
            return this;
        }

        /**
         * The fused provider client used here never holds a connection that can be suspended:
         * the next three settings are taken for the builder's sake and have no effect.
         */
        public Builder failOnConnectionSuspended(boolean failOnConnectionSuspended) {
            this.failOnConnectionSuspended = failOnConnectionSuspended;
            return this;
        }

        public Builder failOnSettingsApiSuspended(boolean failOnSettingsApiSuspended) {
            this.failOnSettingsApiSuspended = failOnSettingsApiSuspended;
            return this;
        }

        public Builder ignoreLastKnowLocation(boolean ignore) {
            this.ignoreLastKnowLocation = ignore;
            return this;
        }

        /** Milliseconds to wait for a fix before giving up (or falling back). */
        public Builder setWaitPeriod(long milliseconds) {
            // Zero is allowed and makes the timeout fire on the next main-loop pass, which gives
            // the fused provider no real time to answer.
            if (milliseconds < 0) {
                throw new IllegalArgumentException("waitPeriod cannot be set to negative value.");
            }
            this.googlePlayServicesWaitPeriod = milliseconds;
            return this;
        }

        /**
         * Taken as given, with no range check.
         */
        public Builder suspendedConnectionRetryCount(int retryCount) {
            this.suspendedConnectionRetryCount = retryCount;
            return this;
        }

        /**
         * There is no validation beyond setWaitPeriod's check, so a null locationRequest passes
         * through.
         */
        public GooglePlayServicesConfiguration build() {
            return new GooglePlayServicesConfiguration(this);
        }
    }
}
