/*
 * Wraps the ride object as a RideBookingRide; getRide returns null when the key is absent.
 */
package com.obrivia.app.models.jugnoo.ridebooking;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Result of a Jugnoo booking.
 */
public class RideBooking {

    @SerializedName("ride")
    @Expose
    private RideBookingRide ride;

    public RideBookingRide getRide() {
        return ride;
    }
}
