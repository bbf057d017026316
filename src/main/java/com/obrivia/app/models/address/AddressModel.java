/*
 * Holds a saved address with its coordinates kept as strings. Only address, lat and lon can be
 * changed after construction; the other fields come from the eight-argument constructor.
 */
package com.obrivia.app.models.address;

/**
 * A saved address as the address screens keep it (stored as JSON in the preferences).
 */
public class AddressModel {

    private String address;
    private String lat;
    private String lon;
    private String id;
    private String landmark;
    private String addressName;
    private String typeOfAddress;
    private String localAddress;

    /**
     * Leaves every field null; Gson uses a no-argument constructor when one exists, so fields
     * absent from the stored JSON read back as null.
     */
    public AddressModel() {
    }

    /**
     * The arguments run address, lat, lon, id, landmark, addressName, typeOfAddress, localAddress;
     * all are strings, so two swapped arguments compile and silently swap the values.
     */
    public AddressModel(String address, String lat, String lon, String id, String landmark, String addressName, String typeOfAddress, String localAddress) {
        this.address = address;
        this.lat = lat;
        this.lon = lon;
        this.id = id;
        this.landmark = landmark;
        this.addressName = addressName;
        this.typeOfAddress = typeOfAddress;
        this.localAddress = localAddress;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getId() {
        return id;
    }

    public String getLandmark() {
        return landmark;
    }

    public String getAddressName() {
        return addressName;
    }

    public String getTypeOfAddress() {
        return typeOfAddress;
    }

    public String getLocalAddress() {
        return localAddress;
    }
}
