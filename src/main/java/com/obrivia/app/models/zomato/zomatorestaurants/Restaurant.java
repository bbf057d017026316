/*
 * Gson wrapper that maps the "restaurant" key to a Restaurant_. The getter returns null when that
 * key was absent from the JSON.
 */
package com.obrivia.app.models.zomato.zomatorestaurants;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Restaurant {

@SerializedName("restaurant")
@Expose
private Restaurant_ restaurant;

public Restaurant_ getRestaurant() {
return restaurant;
}

public void setRestaurant(Restaurant_ restaurant) {
this.restaurant = restaurant;
}

}
