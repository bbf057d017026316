/*
 * One public string lists the times of the messages that were read; splitting it on commas is left
 * to whoever reads it.
 */
package com.obrivia.app.models.mqtt.category;

import com.obrivia.app.models.mqtt.Data;

/**
 * Read receipt: the comma-joined times of the messages read.
 */
public class Read extends Data {

    public String times;

    public Read(String times) {
        this.times = times;
    }
}
