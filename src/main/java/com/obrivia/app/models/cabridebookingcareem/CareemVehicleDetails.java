/*
 * Holds make, model and license plate as strings from a vehicle_details object. It is Serializable
 * because the Serializable CareemTrackRideDetails keeps one in a field.
 */
package com.obrivia.app.models.cabridebookingcareem;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The vehicle of a Careem booking.
 */
public class CareemVehicleDetails implements Serializable {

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
