/*
 * Pairs a title with a list of restaurants. The list starts empty, and getRestaurants returns it
 * by reference, which OrderingSuggestions.merge relies on to append restaurants to the first group
 * in place.
 */
package com.library.zomato.ordering.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A group of restaurants of a list page.
 */
public class RestaurantGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private ArrayList<Restaurant> restaurants = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<Restaurant> getRestaurants() {
        return restaurants;
    }

    public void setRestaurants(ArrayList<Restaurant> restaurants) {
        this.restaurants = restaurants;
    }


}
