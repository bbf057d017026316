/*
 * Starts empty and is filled through the two setters before Gson writes it as the disconnect body;
 * a field never set stays null and, under Gson's default settings, is left out.
 */
package com.obrivia.app.models.calls;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a call disconnect.
 */
public class DisconnectRequest {

    @SerializedName("roomId")
    @Expose
    private String roomId;

    @SerializedName("callDuration")
    @Expose
    private String callDuration;

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setCallDuration(String callDuration) {
        this.callDuration = callDuration;
    }
}
