/*
 * Holds a restaurant card's fields, filled by one of two constructors that differ only in the
 * trailing url argument. Getters cover most fields; city, hasOnlineDelivery, hasTableBooking and
 * url have none.
 */
package com.obrivia.app.models.mqtt.category;

import com.obrivia.app.models.mqtt.Data;

/**
 * A restaurant card: Zomato or Dineout (restaurantType "TYPE_ZOMATO" or "TYPE_DINEOUT").
 */
public class CategoryRestaurant extends Data {

    private int restaurantId;
    private String imageUrl;
    private String name;
    private String city;
    private String cuisine;
    /**
     * Kept as an int rather than a boolean, and the code here never interprets its value.
     */
    private int hasOnlineDelivery;
    private int hasTableBooking;
    private String cost;
    private String phoneNumber;
    private String rating;
    /**
     * Nothing here checks that the string is one of the two type values; any text is stored as
     * given.
     */
    private String restaurantType;
    /**
     * Assigned only by the twelve-argument constructor; the eleven-argument one leaves it null.
     */
    private String url;

    /**
     * Leaves url null; use the other constructor when a link must travel with the card.
     */
    public CategoryRestaurant(int restaurantId, String imageUrl, String name, String city, String cuisine, int hasOnlineDelivery, int hasTableBooking, String cost, String phoneNumber, String rating, String restaurantType) {
        this.restaurantId = restaurantId;
        this.imageUrl = imageUrl;
        this.name = name;
        this.city = city;
        this.cuisine = cuisine;
        this.hasOnlineDelivery = hasOnlineDelivery;
        this.hasTableBooking = hasTableBooking;
        this.cost = cost;
        this.phoneNumber = phoneNumber;
        this.rating = rating;
        this.restaurantType = restaurantType;
    }

    /**
     * Makes the same assignments as the constructor above and adds url; both bodies must be
     * updated together when a field is added.
     */
    public CategoryRestaurant(int restaurantId, String imageUrl, String name, String city, String cuisine, int hasOnlineDelivery, int hasTableBooking, String cost, String phoneNumber, String rating, String restaurantType, String url) {
        this.restaurantId = restaurantId;
        this.imageUrl = imageUrl;
        this.name = name;
        this.city = city;
        this.cuisine = cuisine;
        this.hasOnlineDelivery = hasOnlineDelivery;
        this.hasTableBooking = hasTableBooking;
        this.cost = cost;
        this.phoneNumber = phoneNumber;
        this.rating = rating;
        this.restaurantType = restaurantType;
        this.url = url;
    }

    public int getRestaurantId() {
        return restaurantId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getCuisine() {
        return cuisine;
    }

    public String getCost() {
        return cost;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getRating() {
        return rating;
    }

    public String getRestaurantType() {
        return restaurantType;
    }
}
