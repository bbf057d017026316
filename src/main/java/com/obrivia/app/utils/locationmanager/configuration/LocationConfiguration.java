/*
 * Immutable description of one location request for LocationManager: whether to keep tracking, the
 * permission rationale and permissions, and which providers to use. The Builder insists on at
 * least one provider configuration. Either may still be null, and LocationManager checks each
 * before using it.
 */
package com.obrivia.app.utils.locationmanager.configuration;

import android.Manifest;

/**
 * One location request's settings: the permission rationale and both providers' settings. Either
 * provider configuration may be null (that provider is not used).
 */
public class LocationConfiguration {

    private final boolean keepTracking;
    /**
     * Shown in a dialog before the permission is asked for again. A null or zero-length message
     * skips that dialog.
     */
    private final String rationalMessage;
    /**
     * Fine and coarse location by default. The Builder has no setter for these, so every
     * configuration asks for both, and holding either one counts as permitted.
     */
    private final String[] requiredPermissions;
    private final GooglePlayServicesConfiguration googlePlayServicesConfiguration;
    private final DefaultProviderConfiguration defaultProviderConfiguration;

    private LocationConfiguration(Builder builder) {
        this.keepTracking = builder.keepTracking;
        this.rationalMessage = builder.rationalMessage;
        this.requiredPermissions = builder.requiredPermissions;
        this.googlePlayServicesConfiguration = builder.googlePlayServicesConfiguration;
        this.defaultProviderConfiguration = builder.defaultProviderConfiguration;
    }

    /** False: stop listening after the first fix. */
    public boolean keepTracking() {
        return keepTracking;
    }

    public String rationalMessage() {
        return rationalMessage;
    }

    /**
     * Returns the stored array itself, so writes to it change later permission checks and
     * requests.
     */
    public String[] requiredPermissions() {
        return requiredPermissions;
    }

    public GooglePlayServicesConfiguration googlePlayServicesConfiguration() {
        return googlePlayServicesConfiguration;
    }

    public DefaultProviderConfiguration defaultProviderConfiguration() {
        return defaultProviderConfiguration;
    }

    public static class Builder {

        /**
         * Default is a single fix per request.
         */
        private boolean keepTracking = false;
        private String rationalMessage = "";
        private String[] requiredPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};
        private GooglePlayServicesConfiguration googlePlayServicesConfiguration;
        private DefaultProviderConfiguration defaultProviderConfiguration;

        public Builder keepTracking(boolean keepTracking) {
            this.keepTracking = keepTracking;
            return this;
        }

        public Builder rationalMessage(String rationalMessage) {
            this.rationalMessage = rationalMessage;
            return this;
        }

        public Builder useGooglePlayServices(GooglePlayServicesConfiguration configuration) {
            this.googlePlayServicesConfiguration = configuration;
            return this;
        }

        public Builder useDefaultProviders(DefaultProviderConfiguration configuration) {
            this.defaultProviderConfiguration = configuration;
            return this;
        }

        public LocationConfiguration build() {
            // A configuration with no provider could never produce a fix, so it is refused here
            // instead of failing at request time.
            if (googlePlayServicesConfiguration == null && defaultProviderConfiguration == null) {
                throw new IllegalStateException("One of the providers must be configured");
            }
            return new LocationConfiguration(this);
        }
    }
}
