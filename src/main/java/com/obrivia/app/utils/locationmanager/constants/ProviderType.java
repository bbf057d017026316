/*
 * Integer codes naming a location source, with NONE as 0 for no source.
 */
package com.obrivia.app.utils.locationmanager.constants;

/**
 * Where a fix comes from. GPS and NETWORK are also the keys of
 * DefaultProviderConfiguration.Builder.setWaitPeriod(int, long).
 */
public final class ProviderType {

    public static final int NONE = 0;
    public static final int GOOGLE_PLAY_SERVICES = 1;
    public static final int GPS = 2;
    public static final int NETWORK = 3;
    public static final int DEFAULT_PROVIDERS = 4;

    private ProviderType() {
    }
}
