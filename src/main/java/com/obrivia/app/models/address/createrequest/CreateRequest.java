/*
 * Wraps one Address under the JSON key "address". Call setAddress before the body is serialised;
 * until then the field is null.
 */
package com.obrivia.app.models.address.createrequest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of an address create.
 */
public class CreateRequest {

    @SerializedName("address")
    @Expose
    private Address address;

    public void setAddress(Address address) {
        this.address = address;
    }
}
