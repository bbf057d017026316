/*
 * Request body with two write-only fields, booking_id and reason, filled through setters and
 * written out by Gson.
 */
package com.obrivia.app.models.ridecancellationola;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of an Ola ride cancel. Keys keep the API's own names.
 */
public class OlaRideCancellationPostData {

    @SerializedName("booking_id")
    @Expose
    private String booking_id;

    @SerializedName("reason")
    @Expose
    private String reason;

    /**
     * A field left unset stays null, and Gson omits null fields by default, so an unset reason
     * leaves that key out of the body.
     */
    public void setBooking_id(String booking_id) {
        this.booking_id = booking_id;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
