/*
 * Carries the room and user ids of a conference disconnect as a Gson-serialized body; both values
 * are fixed at construction, since the class has no setters.
 */
package com.obrivia.app.models.calls;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a conference call disconnect.
 */
public class ConferenceDisconnectRequest {

    @SerializedName("roomId")
    @Expose
    private String roomId;

    @SerializedName("userId")
    @Expose
    private String userId;

    public ConferenceDisconnectRequest(String roomId, String userId) {
        this.roomId = roomId;
        this.userId = userId;
    }
}
