/*
 * Holds the fields of a generated dining booking, which Gson maps from snake_case JSON keys such
 * as booking_id and dining_date_time onto camelCase fields. Every value is kept as raw text,
 * including the party size and the date-time, so any parsing or formatting has to happen in the
 * callers.
 */
package com.obrivia.app.models.dineout.generatebooking;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A plain getter and setter bean that Gson fills by reflection. A field whose key is absent from
 * the JSON stays null, so any getter here may return null.
 */
public class DineoutBookingOutputParams {
    @Expose
    @SerializedName("booking_id")
    private String bookingId;
    @Expose
    @SerializedName("display_id")
    private String displayId;
    @Expose
    @SerializedName("diner_name")
    private String dinerName;
    @Expose
    @SerializedName("restaurant_name")
    private String restaurantName;
    @Expose
    @SerializedName("restaurant_address")
    private String restaurantAddress;
    /**
     * The party size is held as a String rather than a number, so a value like "4" comes back as
     * text and must be parsed before any arithmetic.
     */
    @Expose
    @SerializedName("people")
    private String people;
    @Expose
    @SerializedName("dining_date_time")
    private String diningDateTime;
    @Expose
    @SerializedName("special_request")
    private String specialRequest;
    @Expose
    @SerializedName("offer_text")
    private String offerText;
    public String getBookingId() {
        return bookingId;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    public String getDisplayId() {
        return displayId;
    }

    public void setDisplayId(String displayId) {
        this.displayId = displayId;
    }

    public String getDinerName() {
        return dinerName;
    }

    public void setDinerName(String dinerName) {
        this.dinerName = dinerName;
    }

    public String getRestaurantName() {
        return restaurantName;
    }

    public void setRestaurantName(String restaurantName) {
        this.restaurantName = restaurantName;
    }

    public String getRestaurantAddress() {
        return restaurantAddress;
    }

    public void setRestaurantAddress(String restaurantAddress) {
        this.restaurantAddress = restaurantAddress;
    }

    public String getPeople() {
        return people;
    }

    public void setPeople(String people) {
        this.people = people;
    }

    public String getDiningDateTime() {
        return diningDateTime;
    }

    public void setDiningDateTime(String diningDateTime) {
        this.diningDateTime = diningDateTime;
    }

    public String getSpecialRequest() {
        return specialRequest;
    }

    public void setSpecialRequest(String specialRequest) {
        this.specialRequest = specialRequest;
    }
    public String getOfferText() {
        return offerText;
    }

    public void setOfferText(String offerText) {
        this.offerText = offerText;
    }
}
