/*
 * Opens a restaurant from the search list when its row is tapped. It passes the restaurant id, the
 * Dominos flag and the row's child position to the search fragment.
 */
package com.library.zomato.ordering.order;

import android.view.View;

import com.library.zomato.ordering.data.Restaurant;

class RestaurantClickListener implements View.OnClickListener {

    final Restaurant restaurant;
    final RestaurantListAdapter adapter;
    final int position;

    RestaurantClickListener(RestaurantListAdapter adapter, Restaurant restaurant, int position) {
        this.adapter = adapter;
        this.restaurant = restaurant;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // A row qualifies when its restaurant has a positive id or a Dominos flag of 1. This is
        // the same test the adapter uses before binding; null restaurants ignore the tap.
        if(this.restaurant != null && this.restaurant.getId() > 0 || (this.restaurant != null && this.restaurant.getIsDominos() == 1)) {
            this.adapter.listFragment.openRestaurant(this.restaurant.getId(), this.restaurant.getIsDominos(), this.position);
        }
    }
}
