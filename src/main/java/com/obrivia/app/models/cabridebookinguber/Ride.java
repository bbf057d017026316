/*
 * Reads an Uber ride request reply. It holds the request id, a status read into
 * RideBookingModel.Status, nested driver, vehicle and pickup objects, a boxed surge multiplier and
 * a list of errors. The nested classes are static and Serializable because Ride implements
 * Serializable and holds them in fields.
 */
package com.obrivia.app.models.cabridebookinguber;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * An Uber ride request: its id and status, the driver, vehicle and pickup once a driver accepted,
 * and the errors when the request failed. Kept in a Serializable RideBookingModel, so every part is
 * Serializable too.
 */
public class Ride implements Serializable {

    @SerializedName("request_id")
    @Expose
    private String rideId;

    /**
     * The "status" value is read straight into RideBookingModel.Status. That type decides how each
     * status string the reply may carry is mapped.
     */
    @SerializedName("status")
    @Expose
    private RideBookingModel.Status status;

    /**
     * driver, vehicle and pickup stay null whenever the reply leaves those objects out, so check
     * each one before use.
     */
    @SerializedName("driver")
    @Expose
    private Driver driver;

    @SerializedName("vehicle")
    @Expose
    private Vehicle vehicle;

    @SerializedName("pickup")
    @Expose
    private Pickup pickup;

    /**
     * surgeMultiplier is a boxed Float, so null means no multiplier was sent, which is different
     * from 1.0 or 0.
     */
    @SerializedName("surge_multiplier")
    @Expose
    private Float surgeMultiplier;

    /**
     * errors is null when the reply has no "errors" key. Each Error exposes only its code; title
     * is read but has no getter.
     */
    @SerializedName("errors")
    @Expose
    private List<Error> errors;

    public String getRideId() {
        return rideId;
    }

    public RideBookingModel.Status getStatus() {
        return status;
    }

    public Driver getDriver() {
        return driver;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public Pickup getPickup() {
        return pickup;
    }

    public Float getSurgeMultiplier() {
        return surgeMultiplier;
    }

    public List<Error> getErrors() {
        return errors;
    }

    /**
     * The driver of an accepted ride.
     */
    public static class Driver implements Serializable {

        @SerializedName("name")
        @Expose
        private String name;

        @SerializedName("phone_number")
        @Expose
        private String phoneNumber;

        @SerializedName("picture_url")
        @Expose
        private String pictureUrl;

        /**
         * rating is a boxed Float, so a missing rating stays null instead of reading 0.
         */
        @SerializedName("rating")
        @Expose
        private Float rating;

        public String getName() {
            return name;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public String getPictureUrl() {
            return pictureUrl;
        }

        public Float getRating() {
            return rating;
        }
    }

    /**
     * The vehicle of an accepted ride.
     */
    public static class Vehicle implements Serializable {

        @SerializedName("make")
        @Expose
        private String make;

        @SerializedName("model")
        @Expose
        private String model;

        @SerializedName("license_plate")
        @Expose
        private String licensePlate;

        public String getMake() {
            return make;
        }

        public String getModel() {
            return model;
        }

        public String getLicensePlate() {
            return licensePlate;
        }
    }

    /**
     * The pickup point and the driver's ETA to it, in minutes.
     */
    public static class Pickup implements Serializable {

        /**
         * eta is a boxed Integer and is null when the reply gives no eta.
         */
        @SerializedName("eta")
        @Expose
        private Integer eta;

        public Integer getEta() {
            return eta;
        }
    }

    /**
     * One error of a failed request; the code is matched by UberErrorModel.
     */
    public static class Error implements Serializable {

        @SerializedName("code")
        @Expose
        private String code;

        @SerializedName("title")
        @Expose
        private String title;

        public String getCode() {
            return code;
        }
    }
}
