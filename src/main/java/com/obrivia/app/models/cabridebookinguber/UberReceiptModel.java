/*
 * Holds a trip receipt that Gson reads, with each field bound to its JSON key through
 * @SerializedName. Every value except total_owed is kept as the String that was sent, so amounts
 * such as total_charged, total_fare and subtotal are never parsed or checked here and keep
 * whatever formatting the text had. All strings and the charge_adjustments list are null when
 * their key is missing.
 */
package com.obrivia.app.models.cabridebookinguber;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import javax.annotation.Nullable;

public class UberReceiptModel {
    @Nullable
    @Expose
    @SerializedName("distance")
    private String distance;
    /**
     * Each adjustment is kept as a plain string, so a JSON array holding objects instead of
     * strings makes Gson fail to read this list.
     */
    @Nullable
    @Expose
    @SerializedName("charge_adjustments")
    private ArrayList<String> chargeAdjustments;
    /**
     * Unlike the other amounts, total_owed is a primitive float and can never be null: an absent
     * or null key reads as 0.0, which looks the same as a real zero.
     */
    @Nullable
    @Expose
    @SerializedName("total_owed")
    private float totalOwed;
    @Nullable
    @Expose
    @SerializedName("distance_label")
    private String distanceLabel;
    @Nullable
    @Expose
    @SerializedName("total_charged")
    private String totalCharged;
    @Nullable
    @Expose
    @SerializedName("request_id")
    private String requestId;
    @Nullable
    @Expose
    @SerializedName("duration")
    private String duration;
    @Nullable
    @Expose
    @SerializedName("total_fare")
    private String totalFare;
    @Nullable
    @Expose
    @SerializedName("subtotal")
    private String subtotal;
    @Nullable
    @Expose
    @SerializedName("currency_code")
    private String currencyCode;

    @Nullable
    public String getDistance() {
        return distance;
    }

    public void setDistance(@Nullable String distance) {
        this.distance = distance;
    }

    @Nullable
    public ArrayList<String> getChargeAdjustments() {
        return chargeAdjustments;
    }

    public void setChargeAdjustments(@Nullable ArrayList<String> chargeAdjustments) {
        this.chargeAdjustments = chargeAdjustments;
    }

    /**
     * Returns 0.0 rather than null when the receipt had no total_owed value.
     */
    @Nullable
    public float getTotalOwed() {
        return totalOwed;
    }

    public void setTotalOwed(@Nullable float totalOwed) {
        this.totalOwed = totalOwed;
    }

    @Nullable
    public String getDistanceLabel() {
        return distanceLabel;
    }

    public void setDistanceLabel(@Nullable String distanceLabel) {
        this.distanceLabel = distanceLabel;
    }

    @Nullable
    public String getTotalCharged() {
        return totalCharged;
    }

    public void setTotalCharged(@Nullable String totalCharged) {
        this.totalCharged = totalCharged;
    }

    @Nullable
    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(@Nullable String requestId) {
        this.requestId = requestId;
    }

    @Nullable
    public String getDuration() {
        return duration;
    }

    public void setDuration(@Nullable String duration) {
        this.duration = duration;
    }

    @Nullable
    public String getTotalFare() {
        return totalFare;
    }

    public void setTotalFare(@Nullable String totalFare) {
        this.totalFare = totalFare;
    }

    @Nullable
    public String getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(@Nullable String subtotal) {
        this.subtotal = subtotal;
    }

    @Nullable
    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(@Nullable String currencyCode) {
        this.currencyCode = currencyCode;
    }
}
