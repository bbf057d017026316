/*
 * Restaurant detail that Gson reads from snake_case keys and exposes only through getters;
 * coordinates and cost arrive as strings, booking_enable as an int, and phones, photos and menu as
 * string lists.
 */
package com.obrivia.app.models.dineout.restaurantdetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The detail of one Dineout restaurant.
 */
public class OutputParams {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("address")
    @Expose
    private String address;

    @SerializedName("cuisine")
    @Expose
    private String cuisine;

    @SerializedName("cost_for_two")
    @Expose
    private String costForTwo;

    /**
     * latitude and longitude are Strings, so a caller must parse them, for example with
     * Double.parseDouble, before using them as numbers; parsing a null or malformed value throws.
     */
    @SerializedName("latitude")
    @Expose
    private String latitude;

    @SerializedName("longitude")
    @Expose
    private String longitude;

    /**
     * An int flag, so a reply lacking booking_enable reads as 0.
     */
    @SerializedName("booking_enable")
    @Expose
    private int bookingEnable;

    /**
     * These lists stay null, not empty, when their key is missing, so each getter's result needs a
     * null check before iteration.
     */
    @SerializedName("phone")
    @Expose
    private List<String> phone;

    @SerializedName("photo")
    @Expose
    private List<String> photo;

    @SerializedName("menu")
    @Expose
    private List<String> menu;

    @SerializedName("offer_data")
    @Expose
    private List<OfferDatum> offerData;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getCuisine() {
        return cuisine;
    }

    public String getCostForTwo() {
        return costForTwo;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public int getBookingEnable() {
        return bookingEnable;
    }

    public List<String> getPhone() {
        return phone;
    }

    public List<String> getPhoto() {
        return photo;
    }

    public List<String> getMenu() {
        return menu;
    }

    public List<OfferDatum> getOfferData() {
        return offerData;
    }
}
