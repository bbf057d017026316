/*
 * Holds one edited address as eight strings, each under the JSON key shown above it. lat and lng
 * travel as text, not as numbers. The values are fixed in the constructor and there are no
 * setters.
 */
package com.obrivia.app.models.address.updaterequest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An address to update, with its id. The constructor takes the values in the order the presenter
 * passes them.
 */
public class Address {

    @SerializedName("address")
    @Expose
    private String address;

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("localAddress")
    @Expose
    private String localAddress;

    @SerializedName("lat")
    @Expose
    private String lat;

    @SerializedName("lng")
    @Expose
    private String lng;

    @SerializedName("typeOfAddress")
    @Expose
    private String typeOfAddress;

    @SerializedName("landmark")
    @Expose
    private String landmark;

    @SerializedName("addressName")
    @Expose
    private String addressName;

    /**
     * All eight parameters are positional strings, so swapping two of them still compiles.
     * Swapping lat and lng, or address and localAddress, for example, sends each value under the
     * other's key.
     */
    public Address(String address, String id, String localAddress, String lat, String lng, String typeOfAddress, String landmark, String addressName) {
        this.address = address;
        this.id = id;
        this.localAddress = localAddress;
        this.lat = lat;
        this.lng = lng;
        this.typeOfAddress = typeOfAddress;
        this.landmark = landmark;
        this.addressName = addressName;
    }
}
