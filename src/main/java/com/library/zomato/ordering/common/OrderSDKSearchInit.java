/*
 * Holds one preset search in static state: init stores the query, the filters and the offers flag
 * and raises pending, and the getters read them back.
 */
package com.library.zomato.ordering.common;

import java.util.HashMap;

/**
 * A search the host sets up before starting online ordering. The first restaurant list uses it
 * once: {@link #pending} is set by {@link #init} and cleared when it has been applied.
 */
public class OrderSDKSearchInit {

    /** Whether the preset search is still to be applied. */
    public static boolean pending = false;

    private static HashMap<String, String> filters = new HashMap<String, String>();
    private static String searchQuery = "";
    private static boolean applyOffersFilter = false;

    public static void init(String query, HashMap<String, String> presetFilters, boolean offersOnly) {
        // A null query becomes an empty string, so readers get a string in every case.
        searchQuery = query == null ? "" : query;
        // A null map becomes a new empty map, while a non-null map is kept by reference, so later
        // changes by the caller show here.
        filters = presetFilters == null ? new HashMap<String, String>() : presetFilters;
        applyOffersFilter = offersOnly;
        pending = true;
    }

    public static HashMap<String, String> getFilters() {
        return filters;
    }

    public static String getSearchQuery() {
        return searchQuery;
    }

    public static boolean isApplyOffersFilter() {
        return applyOffersFilter;
    }
}
