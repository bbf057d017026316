/*
 * Reads a city's display name and its latitude and longitude as doubles. The coordinates are
 * primitives, so a missing key reads 0.0, which is also a real point on the map.
 */
package com.obrivia.app.models.cabridebookinguber;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The city a ride started in.
 */
public class StartCity {

    @SerializedName("display_name")
    @Expose
    private String displayName;

    @SerializedName("latitude")
    @Expose
    private double latitude;

    @SerializedName("longitude")
    @Expose
    private double longitude;

    public String getDisplayName() {
        return displayName;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
