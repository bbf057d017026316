/*
 * Read-only Gson result that pairs a numeric status with a message; a missing "status" reads as 0,
 * so a status of 0 cannot be told apart from no status.
 */
package com.obrivia.app.models.teleport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Result of a teleport request.
 */
public class TeleportResponseModel {

    @SerializedName("status")
    @Expose
    private int status;

    @SerializedName("message")
    @Expose
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
