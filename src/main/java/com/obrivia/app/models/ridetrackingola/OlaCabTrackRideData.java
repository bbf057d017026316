/*
 * Holds the booking status, driver position and time to pickup as Gson parses them from the
 * tracking response.
 */
package com.obrivia.app.models.ridetrackingola;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * State of an Ola booking.
 */
public class OlaCabTrackRideData {

    @SerializedName("booking_status")
    @Expose
    private String bookingStatus;

    /**
     * A boxed Double, so it is null when the response omits the driver's position; unboxing it
     * into a double without a null check throws.
     */
    @SerializedName("driver_lat")
    @Expose
    private Double driverLat;

    @SerializedName("driver_lng")
    @Expose
    private Double driverLng;

    @SerializedName("duration")
    @Expose
    private Duration duration;

    public String getBookingStatus() {
        return bookingStatus;
    }

    public Double getDriverLat() {
        return driverLat;
    }

    public Double getDriverLng() {
        return driverLng;
    }

    public Duration getDuration() {
        return duration;
    }
}
