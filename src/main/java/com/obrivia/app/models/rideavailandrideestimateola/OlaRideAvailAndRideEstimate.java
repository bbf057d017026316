/*
 * Wraps the ride_estimate array, where each entry gives a minimum and maximum fare for one
 * category; the list is null if the key is missing.
 */
package com.obrivia.app.models.rideavailandrideestimateola;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Ola fare estimates for a trip.
 */
public class OlaRideAvailAndRideEstimate {

    @SerializedName("ride_estimate")
    @Expose
    private List<OlaRideEstimate> rideEstimate;

    public List<OlaRideEstimate> getRideEstimate() {
        return rideEstimate;
    }
}
