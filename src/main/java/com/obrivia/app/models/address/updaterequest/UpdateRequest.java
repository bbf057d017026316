/*
 * Wraps one update Address under "address". Call setAddress before the body is serialised; until
 * then the field is null.
 */
package com.obrivia.app.models.address.updaterequest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of an address update.
 */
public class UpdateRequest {

    @SerializedName("address")
    @Expose
    private Address address;

    public void setAddress(Address address) {
        this.address = address;
    }
}
