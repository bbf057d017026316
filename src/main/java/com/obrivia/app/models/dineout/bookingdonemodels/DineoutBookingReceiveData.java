/*
 * Reads the status flag and error_msg of a booking reply; a missing status reads as false, so an
 * absent flag cannot be told from an explicit false.
 */
package com.obrivia.app.models.dineout.bookingdonemodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Result of a Dineout table booking.
 */
public class DineoutBookingReceiveData {

    @SerializedName("status")
    @Expose
    private boolean status;

    @SerializedName("error_msg")
    @Expose
    private String errorMsg;

    public boolean getStatus() {
        return status;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
