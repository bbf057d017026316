/*
 * Cancel body filled through setters with a phone and booking id, which Gson writes under the
 * phone and booking_id keys; an unset field stays null.
 */
package com.obrivia.app.models.dineout.bookingcancel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a Dineout booking cancel.
 */
public class DineoutBookingRequest {

    @SerializedName("phone")
    @Expose
    private String phone;

    @SerializedName("booking_id")
    @Expose
    private String bookingId;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }
}
