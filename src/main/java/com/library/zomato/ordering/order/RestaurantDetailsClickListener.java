/*
 * Click handler for the restaurant block of the order tracking page. A tap calls the fragment's
 * openMenu, which takes no arguments, so the fragment decides which menu opens.
 */
package com.library.zomato.ordering.order;

import android.view.View;

import com.library.zomato.ordering.data.Restaurant;

/**
 * The restaurant on the order tracking page: opens its menu.
 */
class RestaurantDetailsClickListener implements View.OnClickListener {

    final TabDetailsFragment fragment;
    final Restaurant restaurant;

    RestaurantDetailsClickListener(TabDetailsFragment fragment, Restaurant restaurant) {
        this.fragment = fragment;
        this.restaurant = restaurant;
    }

    @Override
    public void onClick(View v) {
        fragment.openMenu();
    }
}
