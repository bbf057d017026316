/*
 * One class serves two footers: the constructor used decides which fragment is set, and the other
 * stays null. On the list it unblocks paging and loads the next page. On the filter page it passes
 * the filter map and a cuisine id to the callback, then toggles the page.
 */
package com.library.zomato.ordering.order;

import android.view.View;

/**
 * The footer of the restaurant list (retries the next page) or of the filter page (applies the
 * filters and closes the page).
 */
class FooterClickListener implements View.OnClickListener {

    final SearchRestaurantFragment listFragment;
    final SearchFilterFragment filterFragment;

    FooterClickListener(SearchRestaurantFragment listFragment) {
        this.listFragment = listFragment;
        this.filterFragment = null;
    }

    FooterClickListener(SearchFilterFragment filterFragment) {
        this.listFragment = null;
        this.filterFragment = filterFragment;
    }

    @Override
    public void onClick(View v) {
        if (listFragment != null) {
            // The block is lifted before loadMore so that paging can continue after this retry.
            listFragment.pagingBlocked = false;
            listFragment.loadMore();
            return;
        }
        // Zero means no cuisine. It is kept when no id is selected, when the map has no cuisine
        // key, or when the id is not a number: "12" gives 12, but "12,15" throws and gives 0.
        int cuisineId = 0;
        try {
            if (filterFragment.selectedCuisineId != null && filterFragment.filterMap.containsKey("cuisine")) {
                cuisineId = Integer.parseInt(filterFragment.selectedCuisineId);
            }
        } catch (NumberFormatException e) {
            cuisineId = 0;
        }
        if (filterFragment.callbackListener != null) {
            filterFragment.callbackListener.onFiltersApplied(filterFragment.filterMap, cuisineId);
        }
        // The page is toggled even without a callback, so it closes whether or not the filters
        // reached a listener.
        filterFragment.toggleFilterPage();
    }
}
