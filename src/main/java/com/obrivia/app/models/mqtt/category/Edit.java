/*
 * Carries the edited message's send time together with its new and original text, all set once by
 * the constructor.
 */
package com.obrivia.app.models.mqtt.category;

import com.obrivia.app.models.mqtt.Data;

/**
 * Edit of the message sent at the given time. The JSON keys are read by name by the conversation
 * adapter.
 */
public class Edit extends Data {

    /**
     * Boxed and public, so it may be null and is read directly.
     */
    public Long time;
    private String message;
    private String originalMessage;

    public Edit(Long time, String message, String originalMessage) {
        this.time = time;
        this.message = message;
        this.originalMessage = originalMessage;
    }
}
