/*
 * Gson wrapper for the "times" array of UberTimeEstimate entries; the list is null, not empty,
 * when the key is absent.
 */
package com.obrivia.app.models.timeestimateuber;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Uber pickup times per product.
 */
public class UberTimeEstimateAvailabilityData {

    @SerializedName("times")
    @Expose
    private List<UberTimeEstimate> times;

    public List<UberTimeEstimate> getTimes() {
        return times;
    }
}
