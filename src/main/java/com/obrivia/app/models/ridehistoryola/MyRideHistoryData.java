/*
 * Wraps the bookings array of Booking entries; the list is null, not empty, when the key is
 * absent.
 */
package com.obrivia.app.models.ridehistoryola;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of past Ola bookings.
 */
public class MyRideHistoryData {

    @SerializedName("bookings")
    @Expose
    private List<Booking> bookings;

    public List<Booking> getBookings() {
        return bookings;
    }
}
