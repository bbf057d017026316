/*
 * Request body for creating an address: Gson writes each field under its annotated key. There are
 * no getters, so the values are only read through serialization.
 */
package com.obrivia.app.models.address.createrequest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An address to create. The constructor takes the values in the order the presenter passes them.
 */
public class Address {

    @SerializedName("address")
    @Expose
    private String address;

    @SerializedName("localAddress")
    @Expose
    private String localAddress;

    @SerializedName("addressName")
    @Expose
    private String addressName;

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

    /**
     * The order here is address, localAddress, addressName, lat, lng, typeOfAddress, landmark,
     * which differs from AddressModel's constructor; all are strings, so a swap compiles
     * unnoticed.
     */
    public Address(String address, String localAddress, String addressName, String lat, String lng, String typeOfAddress, String landmark) {
        this.address = address;
        this.localAddress = localAddress;
        this.addressName = addressName;
        this.lat = lat;
        this.lng = lng;
        this.typeOfAddress = typeOfAddress;
        this.landmark = landmark;
    }
}
