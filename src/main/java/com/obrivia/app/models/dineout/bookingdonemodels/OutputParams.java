/*
 * Gson model of the output_params object in a booking response: booking ids, diner and restaurant
 * details, people count, dining time, special request and offer text. Every value, including
 * people and dining_date_time, is kept as the raw string from the JSON, so callers parse numbers
 * or dates themselves. Fields are set through the constructor or setters and read back through
 * plain getters.
 */
package com.obrivia.app.models.dineout.bookingdonemodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OutputParams {

    @SerializedName("booking_id")
    @Expose
    private String bookingId;
    /**
     * A second identifier beside bookingId; the two are read from separate keys and neither is
     * derived from the other.
     */
    @SerializedName("display_id")
    @Expose
    private String displayId;
    @SerializedName("diner_name")
    @Expose
    private String dinerName;
    @SerializedName("restaurant_name")
    @Expose
    private String restaurantName;
    @SerializedName("restaurant_address")
    @Expose
    private String restaurantAddress;
    /**
     * Held as text such as "4"; converting it with Integer.parseInt throws on non-numeric text.
     */
    @SerializedName("people")
    @Expose
    private String people;
    /**
     * Stored exactly as sent; no date format is assumed or checked here.
     */
    @SerializedName("dining_date_time")
    @Expose
    private String diningDateTime;
    @SerializedName("special_request")
    @Expose
    private String specialRequest;
    @SerializedName("offer_text")
    @Expose
    private String offerText;

    /**
     * All nine arguments are Strings taken by position, so swapping two compiles without error and
     * silently stores values in the wrong fields.
     */
    public OutputParams(String bookingId, String displayId, String dinerName, String restaurantName, String restaurantAddress, String people, String diningDateTime, String specialRequest, String offerText) {
        this.bookingId = bookingId;
        this.displayId = displayId;
        this.dinerName = dinerName;
        this.restaurantName = restaurantName;
        this.restaurantAddress = restaurantAddress;
        this.people = people;
        this.diningDateTime = diningDateTime;
        this.specialRequest = specialRequest;
        this.offerText = offerText;
    }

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
