/*
 * Reads one history entry: status and booking amount as strings, start_time as a long, and pickup
 * and dropoff coordinates as doubles. All the numeric fields are primitives, so a missing key
 * yields 0. A coordinate pair of 0 can't be told apart from one that was absent. The booking
 * amount stays text and must be parsed before any sum.
 */
package com.obrivia.app.models.cabridebookinguber;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One past Uber ride.
 */
public class UberHistory {

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("booking_amount")
    @Expose
    private String bookingAmount;

    @SerializedName("start_time")
    @Expose
    private long startTime;

    @SerializedName("pickup_lat")
    @Expose
    private double pickupLat;

    @SerializedName("pickup_lng")
    @Expose
    private double pickupLng;

    @SerializedName("dropoff_lat")
    @Expose
    private double dropoffLat;

    @SerializedName("dropoff_lng")
    @Expose
    private double dropoffLng;

    public String getStatus() {
        return status;
    }

    public String getBookingAmount() {
        return bookingAmount;
    }

    public long getStartTime() {
        return startTime;
    }

    public double getPickupLat() {
        return pickupLat;
    }

    public double getPickupLng() {
        return pickupLng;
    }

    public double getDropoffLat() {
        return dropoffLat;
    }

    public double getDropoffLng() {
        return dropoffLng;
    }
}
