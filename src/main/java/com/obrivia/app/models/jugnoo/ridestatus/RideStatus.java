/*
 * Wraps the ride object as a Ride; getRide returns null when the key is absent.
 */
package com.obrivia.app.models.jugnoo.ridestatus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * State of a Jugnoo ride.
 */
public class RideStatus {

    @SerializedName("ride")
    @Expose
    private Ride ride;

    public Ride getRide() {
        return ride;
    }
}
