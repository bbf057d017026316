/*
 * Carries the room id and integer call state of an audio call, read back through getters, plus a
 * ringing flag exposed through addRinging.
 */
package com.obrivia.app.models.mqtt.category;

import com.obrivia.app.models.mqtt.Data;

/**
 * Audio call signal: the twin of CategoryVideoCalling for audio calls (room id and call state).
 */
public class CategoryAudioCalling extends Data {

    private String roomId;
    private int state;
    private boolean canAddRinging;

    public CategoryAudioCalling(String roomId, int state) {
        this.roomId = roomId;
        this.state = state;
    }

    public String getRoomId() {
        return roomId;
    }

    public int getState() {
        return state;
    }

    /**
     * Returns canAddRinging, which the constructor never assigns, so any instance built through it
     * reports false.
     */
    public boolean addRinging() {
        return canAddRinging;
    }
}
