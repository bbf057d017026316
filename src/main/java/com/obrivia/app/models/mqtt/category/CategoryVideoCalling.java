/*
 * Carries the state of a video call for a room: a room id, an int state and a flag named
 * canAddRinging, each with a getter and setter. The no-argument constructor leaves roomId null,
 * state 0 and the flag false. The two-argument constructor sets the room and state but leaves the
 * flag false.
 */
package com.obrivia.app.models.mqtt.category;

import com.obrivia.app.models.mqtt.Data;

public class CategoryVideoCalling extends Data {
    private String[] agoraIdList;
    private String[] userIdList;
    private String roomId;
    private int state;
    private boolean callBoolean;
    private boolean canAddRinging;

    private String startTime;
    private String endTime;

    public CategoryVideoCalling() {
    }

    public CategoryVideoCalling(String roomId, int state) {
        this.state = state;
        this.roomId = roomId;
    }

    public CategoryVideoCalling(String roomId, int state, boolean canAddRinging) {
        this.state = state;
        this.roomId = roomId;
        this.canAddRinging = canAddRinging;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public boolean isCanAddRinging() {
        return canAddRinging;
    }

    public void setCanAddRinging(boolean canAddRinging) {
        this.canAddRinging = canAddRinging;
    }
}
