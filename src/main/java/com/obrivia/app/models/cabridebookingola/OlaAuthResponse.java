/*
 * Reads only the "message" text from the login reply. getMessage returns null when that key is
 * missing.
 */
package com.obrivia.app.models.cabridebookingola;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Result of the Ola login.
 */
public class OlaAuthResponse {

    @SerializedName("message")
    @Expose
    private String message;

    public String getMessage() {
        return message;
    }
}
