/*
 * Reads the selected cuisine ids from the fragment's filter map and hands them, with the whole
 * map, to whichever of the two host activities shows the list.
 */
package com.library.zomato.ordering.order;

import android.view.View;

/**
 * The filter button of the restaurant list: opens the filter page with the current filters.
 */
class FiltersClickListener implements View.OnClickListener {

    final SearchRestaurantFragment fragment;

    FiltersClickListener(SearchRestaurantFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // A missing map and a missing cuisine key both give an empty string rather than null.
        String cuisineIds = fragment.filters != null && fragment.filters.containsKey("cuisine") ? fragment.filters.get("cuisine") : "";
        // Only these two hosts are handled; in any other activity the tap does nothing.
        if (fragment.activity instanceof ZomatoOrderingHome) {
            ((ZomatoOrderingHome) fragment.activity).showFilters(cuisineIds, fragment.filters);
        } else if (fragment.activity instanceof RestaurantListActivity) {
            ((RestaurantListActivity) fragment.activity).showFilters(cuisineIds, fragment.filters);
        }
    }
}
