/*
 * Carries only an address id, under the key "id". The constructor is the only way to set it.
 */
package com.obrivia.app.models.address.deleterequest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The id of an address to delete.
 */
public class Address {

    @SerializedName("id")
    @Expose
    private String id;

    public Address(String id) {
        this.id = id;
    }
}
