/*
 * Holds one queued message, a numeric id, a topic and a string payload, as a DBFlow model that is
 * also Serializable.
 */
package com.obrivia.app.db;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;

public class Queue extends BaseModel implements Serializable {

    public long id;

    public String payload;

    /**
     * Returns the value it just stored, unlike setTopic.
     */
    public String setPayload(String payload) {
        this.payload = payload;
        return payload;
    }

    public String topic;

    public String getPayload() {
        return payload;
    }


    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }
}
