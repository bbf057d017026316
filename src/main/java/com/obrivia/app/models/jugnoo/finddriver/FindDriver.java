/*
 * Holds the drivers array as a list of Driver; getDrivers returns null when the key is missing.
 */
package com.obrivia.app.models.jugnoo.finddriver;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Free drivers near the pickup.
 */
public class FindDriver {

    @SerializedName("drivers")
    @Expose
    private List<Driver> drivers;

    public List<Driver> getDrivers() {
        return drivers;
    }
}
