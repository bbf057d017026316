/*
 * Reads one activity entry: the request id under request_id, a status string, a long start time,
 * the fare with its currency code, and the nested StartCity. UserActivityPage holds a list of
 * these entries.
 */
package com.obrivia.app.models.cabridebookinguber;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One ride in the rider's Uber activity.
 */
public class UserActivity {

    @SerializedName("request_id")
    @Expose
    private String rideId;

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("start_time")
    @Expose
    private long startTime;

    /**
     * fare is a primitive float, so an absent fare reads 0.0. Show it together with currencyCode,
     * since the number alone carries no currency.
     */
    @SerializedName("fare")
    @Expose
    private float fare;

    @SerializedName("currency_code")
    @Expose
    private String currencyCode;

    @SerializedName("start_city")
    @Expose
    private StartCity startCity;

    public String getRideId() {
        return rideId;
    }

    public String getStatus() {
        return status;
    }

    public long getStartTime() {
        return startTime;
    }

    public float getFare() {
        return fare;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public StartCity getStartCity() {
        return startCity;
    }
}
