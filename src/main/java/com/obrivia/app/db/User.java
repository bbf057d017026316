/*
 * Holds one contact row as public fields with read-only getters; values are written through the
 * fields, and User_Table maps them to the User table.
 */
package com.obrivia.app.db;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * A phone contact: name and number, with the chat user id, thumbnail and placeholder avatar once
 * the contact is known to use the app. Keyed by phone number.
 */
public class User extends BaseModel {

    public String phone;
    public String name;
    public String userId;
    public String thumb;
    /**
     * Loaded as 0 when the column is NULL.
     */
    public int placeholder;

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getThumb() {
        return thumb;
    }

    public int getPlaceholder() {
        return placeholder;
    }
}
