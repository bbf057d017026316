/*
 * Static factory for location configurations. The private constructor keeps the class from being
 * created.
 */
package com.obrivia.app.utils.locationmanager.configuration;

/**
 * Ready-made location configurations.
 */
public final class Configurations {

    private Configurations() {
    }

    /**
     * One fix, Play services first with the platform providers as fallback; rationalMessage is
     * shown before the permission is asked again after a refusal.
     */
    public static LocationConfiguration defaultConfiguration(String rationalMessage,
                                                             GooglePlayServicesConfiguration.Builder googlePlayServices,
                                                             DefaultProviderConfiguration.Builder defaultProviders) {
        // Both builders are built here, so callers pass unbuilt builders, and every call makes
        // fresh configuration objects. The builders can still be changed and reused after the
        // call.
        return new LocationConfiguration.Builder()
                .keepTracking(false)
                .rationalMessage(rationalMessage)
                .useGooglePlayServices(googlePlayServices.build())
                .useDefaultProviders(defaultProviders.build())
                .build();
    }
}
