/*
 * Immutable contact card built from a name, phone number and image string, all fixed in the
 * constructor; as a Data subtype it can be passed wherever a Data is expected.
 */
package com.obrivia.app.models.contactshare;

import com.obrivia.app.models.mqtt.Data;

/**
 * A shared phone contact: name, number and thumbnail (Base64).
 */
public class CategoryContactShare extends Data {

    private String name;
    private String phonenumber;
    private String image;

    public CategoryContactShare(String name, String phonenumber, String image) {
        this.name = name;
        this.phonenumber = phonenumber;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public String getImage() {
        return image;
    }
}
