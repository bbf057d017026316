/*
 * Reads a ringing value and an agoraId from a call status response through Gson; ringing is an
 * int, not a boolean, and an absent key gives 0 for either field.
 */
package com.obrivia.app.models.calls;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ConferenceCallStatusResponseObject {
    @Expose
    @SerializedName("ringing")
    private int ringing;
    @Expose
    @SerializedName("agoraId")
    private int agoraId;

    public int getRinging() {
        return ringing;
    }

    public void setRinging(int ringing) {
        this.ringing = ringing;
    }

    public int getAgoraId() {
        return agoraId;
    }

    public void setAgoraId(int agoraId) {
        this.agoraId = agoraId;
    }


}
