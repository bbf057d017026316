/*
 * Pairs an int value with a separate unit string, so the number means nothing without its unit;
 * the value is 0 if its key is missing.
 */
package com.obrivia.app.models.ridetrackingola;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Time left to the pickup.
 */
public class Duration {

    @SerializedName("value")
    @Expose
    private int value;

    @SerializedName("unit")
    @Expose
    private String unit;

    public int getValue() {
        return value;
    }

    public String getUnit() {
        return unit;
    }
}
