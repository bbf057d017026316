/*
 * Collects the rider's name, email, phone number and uuid, the pickup and dropoff coordinates, the
 * chosen product and an optional surge confirmation id into one booking body. Each field is filled
 * through its setter before the object is serialised. The Java field names match their JSON keys.
 */
package com.obrivia.app.models.cabridebookingcareem;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a Careem booking. Keys keep the API's own names.
 */
public class CareemRideBookingObject {

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("phone_number")
    @Expose
    private String phone_number;

    @SerializedName("uuid")
    @Expose
    private String uuid;

    /**
     * The four coordinates are primitive doubles, so any left unset are written as 0.0 and never
     * omitted. Set both pickup and dropoff before sending.
     */
    @SerializedName("pickup_latitude")
    @Expose
    private double pickup_latitude;

    @SerializedName("pickup_longitude")
    @Expose
    private double pickup_longitude;

    @SerializedName("dropoff_latitude")
    @Expose
    private double dropoff_latitude;

    @SerializedName("dropoff_longitude")
    @Expose
    private double dropoff_longitude;

    /**
     * product_id is an int and is written as 0 when setProduct_id is never called.
     */
    @SerializedName("product_id")
    @Expose
    private int product_id;

    /**
     * Stays null unless setSurge_confirmation_id is called. With Gson's default settings a null
     * field is left out of the JSON.
     */
    @SerializedName("surge_confirmation_id")
    @Expose
    private String surge_confirmation_id;

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setPickup_latitude(double pickup_latitude) {
        this.pickup_latitude = pickup_latitude;
    }

    public void setPickup_longitude(double pickup_longitude) {
        this.pickup_longitude = pickup_longitude;
    }

    public void setDropoff_latitude(double dropoff_latitude) {
        this.dropoff_latitude = dropoff_latitude;
    }

    public void setDropoff_longitude(double dropoff_longitude) {
        this.dropoff_longitude = dropoff_longitude;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }

    public void setSurge_confirmation_id(String surge_confirmation_id) {
        this.surge_confirmation_id = surge_confirmation_id;
    }
}
