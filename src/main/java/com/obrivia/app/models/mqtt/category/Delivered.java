/*
 * Marks one message as delivered by its send time, a primitive long that cannot be null and
 * defaults to 0.
 */
package com.obrivia.app.models.mqtt.category;

import com.obrivia.app.models.mqtt.Data;

/**
 * Delivery receipt for the message sent at the given time.
 */
public class Delivered extends Data {

    public long time;

    public Delivered(long time) {
        this.time = time;
    }
}
