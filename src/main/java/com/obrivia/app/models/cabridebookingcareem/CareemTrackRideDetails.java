/*
 * Reads a tracking reply: a numeric code and message, a status string, an integer eta and nested
 * driver and vehicle objects. Java serialisation of an instance needs CareemDriverDetails and
 * CareemVehicleDetails to be Serializable as well.
 */
package com.obrivia.app.models.cabridebookingcareem;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * State of a Careem booking: status, driver, vehicle and ETA (seconds).
 */
public class CareemTrackRideDetails implements Serializable {

    @SerializedName("code")
    @Expose
    private int code;

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("status")
    @Expose
    private String status;

    /**
     * code and eta are primitives, so absent keys read as 0, the same as a real zero.
     */
    @SerializedName("eta")
    @Expose
    private int eta;

    @SerializedName("driver_details")
    @Expose
    private CareemDriverDetails driverDetails;

    /**
     * The JSON key is "vehicle_details", but the getter is getCareemVehicleDetails, which is not
     * named like getDriverDetails. It is null when the reply has no vehicle object.
     */
    @SerializedName("vehicle_details")
    @Expose
    private CareemVehicleDetails careemVehicleDetails;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public int getEta() {
        return eta;
    }

    public CareemDriverDetails getDriverDetails() {
        return driverDetails;
    }

    public CareemVehicleDetails getCareemVehicleDetails() {
        return careemVehicleDetails;
    }
}
