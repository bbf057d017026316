/*
 * Bundles a room id with an agoraId into one request object; the only constructor takes both
 * values, so code cannot build one without them.
 */
package com.obrivia.app.models.calls;

public class GetUserRequest {
    private String roomId;
    private int agoraId;
    public GetUserRequest(String roomId, int agoraId){
        this.roomId = roomId;
        this.agoraId = agoraId;
    }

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
}
