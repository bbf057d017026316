/*
 * Top-level object of a restaurant listing response: Gson reads the restaurants array into a list,
 * which stays null when the key is absent.
 */
package com.obrivia.app.models.zomato.zomatorestaurants;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of Zomato restaurants.
 */
public class ZomatoRestaurants {

    @SerializedName("restaurants")
    @Expose
    private List<Restaurant> restaurants;

    public List<Restaurant> getRestaurants() {
        return restaurants;
    }
}
