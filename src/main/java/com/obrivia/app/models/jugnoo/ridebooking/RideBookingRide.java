/*
 * Booked ride that Gson reads from snake_case keys and exposes only through getters: status and
 * driver details as strings, the engagement id as an int and the rating as a double.
 */
package com.obrivia.app.models.jugnoo.ridebooking;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A booked Jugnoo ride.
 */
public class RideBookingRide {

    @SerializedName("status")
    @Expose
    private String status;

    /**
     * engagementId and driverRating are primitives, so missing keys read as 0 and 0.0 instead of
     * null; a caller cannot tell an absent rating from a zero one.
     */
    @SerializedName("engagement_id")
    @Expose
    private int engagementId;

    @SerializedName("driver_name")
    @Expose
    private String driverName;

    @SerializedName("driver_phone")
    @Expose
    private String driverPhone;

    @SerializedName("driver_image")
    @Expose
    private String driverImage;

    @SerializedName("driver_car_no")
    @Expose
    private String driverCarNo;

    @SerializedName("driver_rating")
    @Expose
    private double driverRating;

    public String getStatus() {
        return status;
    }

    public int getEngagementId() {
        return engagementId;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getDriverPhone() {
        return driverPhone;
    }

    public String getDriverImage() {
        return driverImage;
    }

    public String getDriverCarNo() {
        return driverCarNo;
    }

    public double getDriverRating() {
        return driverRating;
    }
}
