/*
 * Holds a saved address as Gson reads it from JSON, each field filled from the key named in its
 * annotation. It has only getters, and any key missing from the response leaves its field null.
 */
package com.obrivia.app.models.address;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A saved address as the address endpoints return it.
 */
public class UserAddress {

    /**
     * The id arrives as a string, matching AddressModel's id type.
     */
    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("address")
    @Expose
    private String address;

    @SerializedName("localAddress")
    @Expose
    private String localAddress;

    @SerializedName("addressName")
    @Expose
    private String addressName;

    @SerializedName("typeOfAddress")
    @Expose
    private String typeOfAddress;

    @SerializedName("landmark")
    @Expose
    private String landmark;

    @SerializedName("lat")
    @Expose
    private String lat;

    /**
     * The JSON key and getter use "lng", while AddressModel calls the same value lon, so copying
     * between them must map it by hand.
     */
    @SerializedName("lng")
    @Expose
    private String lng;

    public String getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public String getLocalAddress() {
        return localAddress;
    }

    public String getAddressName() {
        return addressName;
    }

    public String getTypeOfAddress() {
        return typeOfAddress;
    }

    public String getLandmark() {
        return landmark;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }
}
