/*
 * Wraps the ride object using the Ride type of the ride-status package; getRide returns null when
 * the key is missing.
 */
package com.obrivia.app.models.jugnoo.cancelride;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obrivia.app.models.jugnoo.ridestatus.Ride;

/**
 * Result of a Jugnoo ride cancel.
 */
public class CancelRide {

    @SerializedName("ride")
    @Expose
    private Ride ride;

    public Ride getRide() {
        return ride;
    }
}
