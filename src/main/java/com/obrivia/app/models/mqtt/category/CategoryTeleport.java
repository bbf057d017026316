/*
 * Stores the room id, call state and peer call id from the constructor; only the room id and state
 * have getters.
 */
package com.obrivia.app.models.mqtt.category;

import com.obrivia.app.models.mqtt.Data;

/**
 * Teleport call signal: room id, call state and the peer's call id ("-1" when not known).
 */
public class CategoryTeleport extends Data {

    private String roomId;
    private int state;
    /**
     * Held as text rather than a number, so the unknown marker is the string "-1".
     */
    private String agoraId;

    public CategoryTeleport(String roomId, int state, String agoraId) {
        this.roomId = roomId;
        this.state = state;
        this.agoraId = agoraId;
    }

    public String getRoomId() {
        return roomId;
    }

    public int getState() {
        return state;
    }
}
