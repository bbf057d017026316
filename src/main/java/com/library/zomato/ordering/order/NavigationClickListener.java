/*
 * Up-arrow handler for the restaurant list screen that acts exactly like the back button by
 * calling the activity's onBackPressed.
 */
package com.library.zomato.ordering.order;

import android.view.View;

/**
 * The up arrow of the restaurant list screen.
 */
class NavigationClickListener implements View.OnClickListener {

    final RestaurantListActivity activity;

    NavigationClickListener(RestaurantListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
