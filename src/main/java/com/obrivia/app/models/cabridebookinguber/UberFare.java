/*
 * Reads the fare id and a display string. fareId is a string that can be passed to
 * RideRequestParameters.Builder.setFareId. display is plain text with no numeric form.
 */
package com.obrivia.app.models.cabridebookinguber;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The estimated fare: its id (needed to book) and display text.
 */
public class UberFare {

    @SerializedName("fare_id")
    @Expose
    private String fareId;

    @SerializedName("display")
    @Expose
    private String display;

    public String getFareId() {
        return fareId;
    }

    public String getDisplay() {
        return display;
    }
}
