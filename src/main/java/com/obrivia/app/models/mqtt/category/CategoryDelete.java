/*
 * Identifies the message to delete by its send time, held as a boxed Long that may be null.
 */
package com.obrivia.app.models.mqtt.category;

import com.obrivia.app.models.mqtt.Data;

/**
 * Deletes the message sent at the given time.
 */
public class CategoryDelete extends Data {

    public Long time;

    public CategoryDelete(Long time) {
        this.time = time;
    }
}
