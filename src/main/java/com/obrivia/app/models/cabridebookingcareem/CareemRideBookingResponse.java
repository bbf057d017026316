/*
 * Reads a numeric code, a message and the booking id of a booking attempt. code is 0 when absent.
 * bookingId comes from the same "booking_id" key that CareemRideCancelObject sends.
 */
package com.obrivia.app.models.cabridebookingcareem;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Result of a Careem booking.
 */
public class CareemRideBookingResponse {

    @SerializedName("code")
    @Expose
    private int code;

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("booking_id")
    @Expose
    private String bookingId;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getBookingId() {
        return bookingId;
    }
}
