/*
 * Immutable body carrying latitude and longitude as strings, fixed in the constructor and written
 * by Gson under the same key names.
 */
package com.obrivia.app.models.jugnoo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the Jugnoo driver search.
 */
public class JugnooLocationModel {

    @SerializedName("latitude")
    @Expose
    private String latitude;

    @SerializedName("longitude")
    @Expose
    private String longitude;

    public JugnooLocationModel(String latitude, String longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
