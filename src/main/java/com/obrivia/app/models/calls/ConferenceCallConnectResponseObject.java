/*
 * Carries the room id, this side's agoraId and the agoraIds of the other participants from the
 * connect response. It implements Serializable, so Java serialization can pass a whole instance.
 */
package com.obrivia.app.models.calls;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ConferenceCallConnectResponseObject implements Serializable {
    @Expose
    @SerializedName("roomId")
    private String roomId;
    @Expose
    @SerializedName("agoraId")
    private int agoraId;
    @Expose
    @SerializedName("remoteAgoraId")
    private int[] remoteAgoraId;


    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public int getAgoraId() {
        return agoraId;
    }

    public void setAgoraId(int agoraId) {
        this.agoraId = agoraId;
    }

    /**
     * Returns the stored array itself, so element changes made by a caller are seen by every other
     * holder of this object.
     */
    public int[] getRemoteAgoraId() {
        return remoteAgoraId;
    }

    public void setRemoteAgoraId(int[] remoteAgoraId) {
        this.remoteAgoraId = remoteAgoraId;
    }
}
