/*
 * Holds one typing flag as a boxed Boolean, so besides true and false it can be null, and isTyping
 * then returns null.
 */
package com.obrivia.app.models.mqtt.category;

import com.obrivia.app.models.mqtt.Data;

@SuppressWarnings("serial")
public class Typing extends Data {
    private Boolean typing;

    public Typing(Boolean isTyping) {
        this.typing = isTyping;
    }

    public Boolean isTyping() {
        return typing;
    }

    public void setTyping(Boolean typing) {
        this.typing = typing;
    }
}
