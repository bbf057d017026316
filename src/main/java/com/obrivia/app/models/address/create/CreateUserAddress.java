/*
 * Wraps the response's "address" object, which Gson reads into a UserAddress; getAddress() returns
 * null when that key is absent.
 */
package com.obrivia.app.models.address.create;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obrivia.app.models.address.UserAddress;

/**
 * Result of creating an address: the stored address.
 */
public class CreateUserAddress {

    @SerializedName("address")
    @Expose
    private UserAddress address;

    public UserAddress getAddress() {
        return address;
    }
}
