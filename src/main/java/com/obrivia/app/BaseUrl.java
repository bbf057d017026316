/*
 * Chooses the server environment as a compile-time constant; because url is static final,
 * switching environments requires a rebuild.
 */
package com.obrivia.app;

/**
 * This class defines which server environment is used.
 */
public class BaseUrl {
    /**
     * Defines which mode is enabled
     * Set with DEVELOPMENT when building DEV version or go for LIVE Version set with url=URL.PRODUCTION
     */
    public static final URL url = URL.PRODUCTION;

    /**
     * Available server environments.
     */
    public enum URL {
        DEVELOPMENT,
        STAGING,
        PRODUCTION;
    }

}
