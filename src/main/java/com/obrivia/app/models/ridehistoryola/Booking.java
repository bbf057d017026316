/*
 * Holds one past booking as Gson maps it: id, status and category strings, a long booking time,
 * and pickup and drop coordinates as doubles. Every field is read-only through getters.
 */
package com.obrivia.app.models.ridehistoryola;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One past Ola booking.
 */
public class Booking {

    @SerializedName("booking_id")
    @Expose
    private String bookingId;

    @SerializedName("booking_status")
    @Expose
    private String bookingStatus;

    /**
     * A long in whatever unit the API sends; the class does no conversion.
     */
    @SerializedName("booking_time")
    @Expose
    private long bookingTime;

    @SerializedName("category")
    @Expose
    private String category;

    /**
     * Primitive doubles stay 0.0 when their key is missing, and 0.0 is a real coordinate, so a
     * missing value cannot be detected here.
     */
    @SerializedName("pickup_lat")
    @Expose
    private double pickupLat;

    @SerializedName("pickup_lng")
    @Expose
    private double pickupLng;

    @SerializedName("drop_lat")
    @Expose
    private double dropLat;

    @SerializedName("drop_lng")
    @Expose
    private double dropLng;

    public String getBookingId() {
        return bookingId;
    }

    public String getBookingStatus() {
        return bookingStatus;
    }

    public long getBookingTime() {
        return bookingTime;
    }

    public String getCategory() {
        return category;
    }

    public double getPickupLat() {
        return pickupLat;
    }

    public double getPickupLng() {
        return pickupLng;
    }

    public double getDropLat() {
        return dropLat;
    }

    public double getDropLng() {
        return dropLng;
    }
}
