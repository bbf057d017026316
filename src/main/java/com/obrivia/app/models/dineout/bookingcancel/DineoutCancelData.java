/*
 * Gson fills the message key of the cancel reply; getMessage returns null when the key is absent.
 */
package com.obrivia.app.models.dineout.bookingcancel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Result of a Dineout booking cancel.
 */
public class DineoutCancelData {

    @SerializedName("message")
    @Expose
    private String message;

    public String getMessage() {
        return message;
    }
}
