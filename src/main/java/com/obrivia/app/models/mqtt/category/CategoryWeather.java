/*
 * Holds an image link and a temperature as strings, with getters but no constructor or setters, so
 * both stay null unless filled reflectively.
 */
package com.obrivia.app.models.mqtt.category;

import com.obrivia.app.models.mqtt.Data;

/**
 * A weather card.
 */
public class CategoryWeather extends Data {

    private String imageUrl;
    private String temperature;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTemperature() {
        return temperature;
    }
}
