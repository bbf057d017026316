/*
 * Holds the estimate as display text rather than a number, plus a nested CareemSurge object.
 * getSurge returns null when the reply carries no "surge" key.
 */
package com.obrivia.app.models.cabridebookingcareem;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The estimated price text and the surge, if any.
 */
public class CareemPriceEstimateDetail {

    @SerializedName("estimate")
    @Expose
    private String estimate;

    @SerializedName("surge")
    @Expose
    private CareemSurge surge;

    public String getEstimate() {
        return estimate;
    }

    public CareemSurge getSurge() {
        return surge;
    }
}
