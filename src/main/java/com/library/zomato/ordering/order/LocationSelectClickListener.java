/*
 * Sends the select-location tap to whichever screen hosts the list. The home screen opens its
 * locality search, and the restaurant list screen starts location selection.
 */
package com.library.zomato.ordering.order;

import android.view.View;

/**
 * "Select location" of the restaurant list when no location is known.
 */
class LocationSelectClickListener implements View.OnClickListener {

    final SearchRestaurantFragment fragment;

    LocationSelectClickListener(SearchRestaurantFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // With any other host activity, the tap does nothing.
        if (fragment.activity instanceof ZomatoOrderingHome) {
            ((ZomatoOrderingHome) fragment.activity).requestLocalitySearch();
        } else if (fragment.activity instanceof RestaurantListActivity) {
            ((RestaurantListActivity) fragment.activity).startLocationSelection();
        }
    }
}
