/*
 * Wraps one ping string set by the constructor; there is no getter.
 */
package com.obrivia.app.models.mqtt.category;

import com.obrivia.app.models.mqtt.Data;

/**
 * A ping (nudge) sent to a chat.
 */
public class CategoryPing extends Data {

    private String ping;

    public CategoryPing(String ping) {
        this.ping = ping;
    }
}
