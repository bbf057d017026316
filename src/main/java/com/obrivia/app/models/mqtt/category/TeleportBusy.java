/*
 * A payload-free Data subclass with no fields and only a no-argument constructor.
 */
package com.obrivia.app.models.mqtt.category;

import com.obrivia.app.models.mqtt.Data;

import java.io.Serializable;

@SuppressWarnings("serial")
public class TeleportBusy extends Data implements Serializable {
    public TeleportBusy() {
    }
}
