/*
 * Holds the drop point as float latitude and longitude; with no constructor or setters, both stay
 * 0 unless filled reflectively.
 */
package com.obrivia.app.models.mqtt.category;

import com.obrivia.app.models.mqtt.Data;

/**
 * A cab card: the drop point sent to a chat.
 */
public class CategoryCabs extends Data {

    private float lat;
    private float lon;

    public float getLat() {
        return lat;
    }

    public float getLon() {
        return lon;
    }
}
