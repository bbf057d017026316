/*
 * Builds a conference body from an array of user ids, an integer category, the username, a long
 * time and a room id. Gson writes the array as a JSON array under "userIds".
 */
package com.obrivia.app.models.calls;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a conference call connect.
 */
public class ConferenceCallConnectRequest {

    @SerializedName("userIds")
    @Expose
    private String[] userIds;

    @SerializedName("category")
    @Expose
    private int category;

    @SerializedName("username")
    @Expose
    private String username;

    @SerializedName("time")
    @Expose
    private long time;

    @SerializedName("roomId")
    @Expose
    private String roomId;

    /**
     * The array is kept by reference, so changing its elements before serialisation changes the
     * ids that are sent.
     */
    public ConferenceCallConnectRequest(String[] userIds, int category, String username, long time, String roomId) {
        this.userIds = userIds;
        this.category = category;
        this.username = username;
        this.time = time;
        this.roomId = roomId;
    }
}
