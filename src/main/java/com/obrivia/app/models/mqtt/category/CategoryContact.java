/*
 * The title is a public field, while the description is private and readable only through
 * getDescription; both start null.
 */
package com.obrivia.app.models.mqtt.category;

import com.obrivia.app.models.mqtt.Data;

/**
 * A contact notification: title and description.
 */
public class CategoryContact extends Data {

    public String title;
    private String description;

    public String getDescription() {
        return description;
    }
}
