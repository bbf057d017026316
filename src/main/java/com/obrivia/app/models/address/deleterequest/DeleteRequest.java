/*
 * Wraps one delete Address under "address". Call setAddress before the body is serialised; until
 * then the field stays null.
 */
package com.obrivia.app.models.address.deleterequest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of an address delete.
 */
public class DeleteRequest {

    @SerializedName("address")
    @Expose
    private Address address;

    public void setAddress(Address address) {
        this.address = address;
    }
}
