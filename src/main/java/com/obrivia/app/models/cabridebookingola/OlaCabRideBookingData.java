/*
 * Reads a booked ride into flat string fields for the booking, the driver, the cab and the share
 * link, plus a nested Otp, all read through getters. Every value stays a string, including
 * driver_rating and surcharge_value. Parse them before any arithmetic or comparison. The class is
 * Serializable, so Otp must be Serializable too.
 */
package com.obrivia.app.models.cabridebookingola;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A booked Ola ride.
 */
public class OlaCabRideBookingData implements Serializable {

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("booking_id")
    @Expose
    private String bookingId;

    @SerializedName("cab_type")
    @Expose
    private String cabType;

    @SerializedName("driver_name")
    @Expose
    private String driverName;

    @SerializedName("driver_number")
    @Expose
    private String driverNumber;

    @SerializedName("driver_image")
    @Expose
    private String driverImage;

    @SerializedName("driver_rating")
    @Expose
    private String driverRating;

    @SerializedName("cab_number")
    @Expose
    private String cabNumber;

    @SerializedName("car_model")
    @Expose
    private String carModel;

    @SerializedName("car_color")
    @Expose
    private String carColor;

    /**
     * eta is text here, while the Careem and Uber models use number types. An absent key gives
     * null, not 0.
     */
    @SerializedName("eta")
    @Expose
    private String eta;

    @SerializedName("surcharge_value")
    @Expose
    private String surchargeValue;

    @SerializedName("share_ride_url")
    @Expose
    private String shareRideUrl;

    /**
     * Otp is the only field that is not a string. It is null when the reply has no otp object, so
     * check it before reading from it.
     */
    @SerializedName("otp")
    @Expose
    private Otp otp;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getBookingId() {
        return bookingId;
    }

    public String getCabType() {
        return cabType;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getDriverNumber() {
        return driverNumber;
    }

    public String getDriverImage() {
        return driverImage;
    }

    public String getDriverRating() {
        return driverRating;
    }

    public String getCabNumber() {
        return cabNumber;
    }

    public String getCarModel() {
        return carModel;
    }

    public String getCarColor() {
        return carColor;
    }

    public String getEta() {
        return eta;
    }

    public String getSurchargeValue() {
        return surchargeValue;
    }

    public String getShareRideUrl() {
        return shareRideUrl;
    }

    public Otp getOtp() {
        return otp;
    }
}
