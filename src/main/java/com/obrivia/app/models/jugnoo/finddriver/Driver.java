/*
 * Gson fills only driver_distance as a double; a missing key reads as 0.0, which cannot be told
 * from a real distance of 0.0.
 */
package com.obrivia.app.models.jugnoo.finddriver;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A free driver near the pickup.
 */
public class Driver {

    @SerializedName("driver_distance")
    @Expose
    private double driverDistance;

    public double getDriverDistance() {
        return driverDistance;
    }
}
