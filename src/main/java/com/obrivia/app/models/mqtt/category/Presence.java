/*
 * Wraps a user's presence text, stored verbatim by the constructor with no getter.
 */
package com.obrivia.app.models.mqtt.category;

import com.obrivia.app.models.mqtt.Data;

/**
 * Presence text of a user ("online", "last seen at ...").
 */
public class Presence extends Data {

    private String presence;

    public Presence(String presence) {
        this.presence = presence;
    }
}
