/*
 * Sends one booking id under "booking_id", the same key CareemRideBookingResponse reads. It is set
 * only by the constructor.
 */
package com.obrivia.app.models.cabridebookingcareem;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a Careem booking cancel.
 */
public class CareemRideCancelObject {

    @SerializedName("booking_id")
    @Expose
    private String bookingId;

    public CareemRideCancelObject(String bookingId) {
        this.bookingId = bookingId;
    }
}
