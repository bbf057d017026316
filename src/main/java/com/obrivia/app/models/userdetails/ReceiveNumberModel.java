/*
 * Read-only Gson model holding only the response's "message" string, which is null when the key is
 * absent.
 */
package com.obrivia.app.models.userdetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Result of an OTP request.
 */
public class ReceiveNumberModel {

    @SerializedName("message")
    @Expose
    private String message;

    public String getMessage() {
        return message;
    }
}
