/*
 * Data subtype holding a name and string coordinates; with no setters or constructor arguments,
 * only reflection can fill the fields, otherwise every getter returns null.
 */
package com.obrivia.app.models.locationshare;

import com.obrivia.app.models.mqtt.Data;

/**
 * A shared location.
 */
public class CategoryLocationShare extends Data {

    private String name;
    private String latitude;
    private String longitude;

    public String getName() {
        return name;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
