/*
 * Gson model for the driver assigned to a Careem ride: name, phone number, picture and notes, each
 * a nullable string taken from a snake_case JSON key. It implements Serializable so instances can
 * be passed through Java serialization.
 */
package com.obrivia.app.models.cabridebookingcareem;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Every field is a String, which is itself Serializable; no serialVersionUID is declared, so the
 * JVM derives one and adding or removing fields can stop older serialized instances from being
 * read.
 */
public class CareemDriverDetails implements Serializable {

    @SerializedName("driver_name")
    @Expose
    private String driverName;
    @SerializedName("driver_number")
    @Expose
    private String driverNumber;
    /**
     * Stored exactly as the response gives it; nothing here checks what the string holds.
     */
    @SerializedName("driver_picture")
    @Expose
    private String driverPicture;
    @SerializedName("notes_to_driver")
    @Expose
    private String notesToDriver;

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getDriverNumber() {
        return driverNumber;
    }

    public void setDriverNumber(String driverNumber) {
        this.driverNumber = driverNumber;
    }

    public String getDriverPicture() {
        return driverPicture;
    }

    public void setDriverPicture(String driverPicture) {
        this.driverPicture = driverPicture;
    }

    public String getNotesToDriver() {
        return notesToDriver;
    }

    public void setNotesToDriver(String notesToDriver) {
        this.notesToDriver = notesToDriver;
    }

}
