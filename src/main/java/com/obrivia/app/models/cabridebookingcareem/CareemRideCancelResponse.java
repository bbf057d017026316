/*
 * Reads only the message text of a cancel reply. Gson skips any other keys in the response.
 */
package com.obrivia.app.models.cabridebookingcareem;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Result of a Careem booking cancel.
 */
public class CareemRideCancelResponse {

    @SerializedName("message")
    @Expose
    private String message;

    public String getMessage() {
        return message;
    }
}
