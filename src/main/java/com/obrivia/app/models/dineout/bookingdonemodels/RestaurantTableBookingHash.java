/*
 * Booking body built through one setter per key and written by Gson; every value is a String, so
 * the caller formats numbers, dates and times itself.
 */
package com.obrivia.app.models.dineout.bookingdonemodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a Dineout table booking. Keys keep the API's own names.
 */
public class RestaurantTableBookingHash {

    @SerializedName("rest_id")
    @Expose
    private String rest_id;

    /**
     * Nothing here checks the format of the date or time, so each goes out exactly as the caller
     * set it.
     */
    @SerializedName("booking_date")
    @Expose
    private String booking_date;

    @SerializedName("booking_time")
    @Expose
    private String booking_time;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("phone")
    @Expose
    private String phone;

    /**
     * people and male are Strings, so a numeric count must be turned into text, for example with
     * String.valueOf(2) giving "2", before it is set.
     */
    @SerializedName("people")
    @Expose
    private String people;

    @SerializedName("male")
    @Expose
    private String male;

    /**
     * The setters keep the underscore names of the keys; a key whose setter is never called stays
     * null and, under Gson's default settings, is left out of the body.
     */
    public void setRest_id(String rest_id) {
        this.rest_id = rest_id;
    }

    public void setBooking_date(String booking_date) {
        this.booking_date = booking_date;
    }

    public void setBooking_time(String booking_time) {
        this.booking_time = booking_time;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPeople(String people) {
        this.people = people;
    }

    public void setMale(String male) {
        this.male = male;
    }
}
