/*
 * Shared base URL for the guest-login calls, refreshed by OrderSDK.getInstance.
 */
package com.library.zomato.ordering.common;

/**
 * Base URL of the account calls (guest login). OrderSDK.getInstance() sets it from the
 * ordering server's address each time it is called, so it follows local.server.url.
 */
public class ApiConfig {

    /**
     * Empty until OrderSDK.getInstance has run at least once.
     */
    public static String apiUrl = "";
}
