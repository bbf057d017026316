/*
 * Wraps one message text set by the constructor; there is no getter or setter.
 */
package com.obrivia.app.models.mqtt.category;

import com.obrivia.app.models.mqtt.Data;

/**
 * A text message. The key "text" is read by name by the conversation adapter.
 */
public class Text extends Data {

    private String text;

    public Text(String text) {
        this.text = text;
    }
}
