/*
 * Immutable body of two coordinate pairs kept as strings and written by Gson under snake_case
 * keys.
 */
package com.obrivia.app.models.jugnoo.fareestimation;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a Jugnoo fare estimate: pickup and drop.
 */
public class FareEstimationModel {

    @SerializedName("start_latitude")
    @Expose
    private String startLatitude;

    @SerializedName("start_longitude")
    @Expose
    private String startLongitude;

    @SerializedName("end_latitude")
    @Expose
    private String endLatitude;

    @SerializedName("end_longitude")
    @Expose
    private String endLongitude;

    /**
     * Parameters run start latitude, start longitude, end latitude, end longitude; as all four are
     * Strings, a swapped pair still compiles and is sent as given.
     */
    public FareEstimationModel(String startLatitude, String startLongitude, String endLatitude, String endLongitude) {
        this.startLatitude = startLatitude;
        this.startLongitude = startLongitude;
        this.endLatitude = endLatitude;
        this.endLongitude = endLongitude;
    }
}
