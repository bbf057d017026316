/*
 * Pairs the quoted message's send time, as a public Long, with three private strings that are set
 * once by the constructor.
 */
package com.obrivia.app.models.mqtt.category;

import com.obrivia.app.models.mqtt.Data;

/**
 * A reply to an earlier message: the quoted message's time and text, the reply and the quoted
 * sender's username. The JSON keys are read by name by the conversation adapter.
 */
public class CategoryReply extends Data {

    /**
     * Public and boxed, so callers read it directly and it may be null.
     */
    public Long time;
    private String message;
    private String replyMessage;
    private String messageUsername;

    public CategoryReply(Long time, String message, String replyMessage, String messageUsername) {
        this.time = time;
        this.message = message;
        this.replyMessage = replyMessage;
        this.messageUsername = messageUsername;
    }
}
