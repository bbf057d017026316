/*
 * Holds one fare breakdown that Gson reads from JSON, with each field bound to its snake_case key
 * through @SerializedName. @Expose only takes effect when the Gson instance is built with
 * excludeFieldsWithoutExposeAnnotation. The money fields are primitive floats, so a key that is
 * missing or null in the JSON leaves 0.0, while the list and the strings stay null.
 */
package com.obrivia.app.models.cabridebookinguber;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import javax.annotation.Nullable;

public class UberPriceDetailModel {

    /**
     * Null when the response has no service_fees key, so callers must check before iterating. The
     * getter hands back this same list object rather than a copy.
     */
    @Expose
    @SerializedName("service_fees")
    @Nullable
    private ArrayList<UberServiceFee> uberServiceFees;
    /**
     * cost_per_minute, cost_per_distance, base and minimum are stored exactly as given; nothing in
     * this class combines them into a fare.
     */
    @Expose
    @SerializedName("cost_per_minute")
    private float costPerMinute;
    /**
     * Free text from the response, not checked against any fixed set of values.
     */
    @Expose
    @SerializedName("distance_unit")
    private String distanceUnit;
    @Expose
    @SerializedName("minimum")
    private float minimum;
    @Expose
    @SerializedName("cost_per_distance")
    private float costPerDistance;
    @Expose
    @SerializedName("base")
    private float base;
    @Expose
    @SerializedName("cancellation_fee")
    private float cancellationFee;
    @Expose
    @SerializedName("currency_code")
    private String currencyCode;

    @Nullable
    public ArrayList<UberServiceFee> getUberServiceFees() {
        return uberServiceFees;
    }

    public void setUberServiceFees(@Nullable ArrayList<UberServiceFee> uberServiceFees) {
        this.uberServiceFees = uberServiceFees;
    }

    public float getCostPerMinute() {
        return costPerMinute;
    }

    public void setCostPerMinute(float costPerMinute) {
        this.costPerMinute = costPerMinute;
    }

    public String getDistanceUnit() {
        return distanceUnit;
    }

    public void setDistanceUnit(String distanceUnit) {
        this.distanceUnit = distanceUnit;
    }

    public float getMinimum() {
        return minimum;
    }

    public void setMinimum(float minimum) {
        this.minimum = minimum;
    }

    public float getCostPerDistance() {
        return costPerDistance;
    }

    public void setCostPerDistance(float costPerDistance) {
        this.costPerDistance = costPerDistance;
    }

    public float getBase() {
        return base;
    }

    public void setBase(float base) {
        this.base = base;
    }

    public float getCancellationFee() {
        return cancellationFee;
    }

    public void setCancellationFee(float cancellationFee) {
        this.cancellationFee = cancellationFee;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }
}
