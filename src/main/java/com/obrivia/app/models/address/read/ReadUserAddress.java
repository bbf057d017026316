/*
 * Gson fills the "address" array of a reply into a list of UserAddress. getAddress returns that
 * list as it is, or null when the key is absent.
 */
package com.obrivia.app.models.address.read;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obrivia.app.models.address.UserAddress;

import java.util.List;

/**
 * The user's saved addresses.
 */
public class ReadUserAddress {

    @SerializedName("address")
    @Expose
    private List<UserAddress> address;

    public List<UserAddress> getAddress() {
        return address;
    }
}
