/*
 * Gson model of a booking-cancel response: a status flag, an error message under error_msg and the
 * output_params object holding the result data.
 */
package com.obrivia.app.models.dineout.bookingcancel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DineoutBookingCancelObject {

    @SerializedName("status")
    @Expose
    private boolean status;

    @SerializedName("error_msg")
    @Expose
    private String errorMessage;

    @SerializedName("output_params")
    @Expose
    private OutputParams outputParams;

    /**
     * Sets status and output params only; errorMessage stays null until Gson or setErrorMessage
     * fills it.
     */
    public DineoutBookingCancelObject(boolean status, OutputParams outputParams) {
        this.status = status;
        this.outputParams = outputParams;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public OutputParams getOutputParams() {
        return outputParams;
    }

    public void setOutputParams(OutputParams outputParams) {
        this.outputParams = outputParams;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
