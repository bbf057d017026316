/*
 * Gson model of one restaurant entry from a restaurant list response. It maps snake_case keys,
 * plus the one camelCase key costFor2, onto fields with plain getters and setters. Integer, Double
 * and String fields stay null when their key is missing. List fields start as null and stay so
 * unless their key is present. The android @Nullable marks are lint hints only; they do not change
 * what Gson parses.
 */
package com.obrivia.app.models.dineout;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OutputParam {

    /**
     * Boxed Integer, so an absent r_id reads as null, not 0; its getter is named getRId.
     */
    @SerializedName("r_id")
    @Expose
    private Integer rId;
    @SerializedName("profile_name")
    @Expose
    private String profileName;
    @SerializedName("city_name")
    @Expose
    private String cityName;
    @SerializedName("primary_family")
    @Expose
    @Nullable
    private String primaryFamily;
    @SerializedName("cuisine")
    @Expose
    private List<String> cuisine = null;
    @SerializedName("locality_name")
    @Expose
    private String localityName;
    @SerializedName("area_name")
    @Expose
    private String areaName;
    /**
     * Kept as raw text rather than a boolean, so callers must compare the string themselves.
     */
    @SerializedName("is_accept_payment")
    @Expose
    @Nullable
    private String isAcceptPayment;
    /**
     * The lat_lng value is kept as one string; this class does not split or parse it.
     */
    @SerializedName("lat_lng")
    @Expose
    private String latLng;
    /**
     * The JSON key is costFor2 in camelCase, unlike the snake_case keys around it; it must match
     * exactly or the field stays null.
     */
    @SerializedName("costFor2")
    @Expose
    private Integer costFor2;
    @SerializedName("secondary_family")
    @Expose
    @Nullable
    private String secondaryFamily;
    @SerializedName("landmark")
    @Expose
    @Nullable
    private String landmark;
    @SerializedName("tags")
    @Expose
    @Nullable
    private List<String> tags = null;
    @SerializedName("locality_alias")
    @Expose
    @Nullable
    private List<String> localityAlias = null;
    /**
     * Double, so a fractional rating such as 4.5 keeps its fraction.
     */
    @SerializedName("avg_rating")
    @Expose
    private Double avgRating;
    /**
     * Separate from noOfOffers; nothing here checks that the count matches this list's size.
     */
    @SerializedName("offers")
    @Expose
    private List<String> offers = null;
    @SerializedName("secondary_cuisine")
    @Expose
    @Nullable
    private List<String> secondaryCuisine = null;
    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("address")
    @Expose
    private String address;
    /**
     * Text like is_accept_payment, not a boolean.
     */
    @SerializedName("booking_enable")
    @Expose
    private String bookingEnable;
    /**
     * primaryCuisine, secondaryCuisine and cuisine come from three separate keys; none is derived
     * from another here.
     */
    @SerializedName("primary_cuisine")
    @Expose
    private List<String> primaryCuisine = null;
    @SerializedName("no_of_offers")
    @Expose
    private Integer noOfOffers;
    /**
     * List of image strings, null when img is absent.
     */
    @SerializedName("img")
    @Expose
    private List<String> img = null;

    public Integer getRId() {
        return rId;
    }

    public void setRId(Integer rId) {
        this.rId = rId;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getPrimaryFamily() {
        return primaryFamily;
    }

    public void setPrimaryFamily(String primaryFamily) {
        this.primaryFamily = primaryFamily;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it show in this object;
     * the other list getters work the same way.
     */
    public List<String> getCuisine() {
        return cuisine;
    }

    public void setCuisine(List<String> cuisine) {
        this.cuisine = cuisine;
    }

    public String getLocalityName() {
        return localityName;
    }

    public void setLocalityName(String localityName) {
        this.localityName = localityName;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getIsAcceptPayment() {
        return isAcceptPayment;
    }

    public void setIsAcceptPayment(String isAcceptPayment) {
        this.isAcceptPayment = isAcceptPayment;
    }

    public String getLatLng() {
        return latLng;
    }

    public void setLatLng(String latLng) {
        this.latLng = latLng;
    }

    public Integer getCostFor2() {
        return costFor2;
    }

    public void setCostFor2(Integer costFor2) {
        this.costFor2 = costFor2;
    }

    public String getSecondaryFamily() {
        return secondaryFamily;
    }

    public void setSecondaryFamily(String secondaryFamily) {
        this.secondaryFamily = secondaryFamily;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public List<String> getLocalityAlias() {
        return localityAlias;
    }

    public void setLocalityAlias(List<String> localityAlias) {
        this.localityAlias = localityAlias;
    }

    public Double getAvgRating() {
        return avgRating;
    }

    public void setAvgRating(Double avgRating) {
        this.avgRating = avgRating;
    }

    public List<String> getOffers() {
        return offers;
    }

    public void setOffers(List<String> offers) {
        this.offers = offers;
    }

    public List<String> getSecondaryCuisine() {
        return secondaryCuisine;
    }

    public void setSecondaryCuisine(List<String> secondaryCuisine) {
        this.secondaryCuisine = secondaryCuisine;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLandmark() {
        return landmark;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBookingEnable() {
        return bookingEnable;
    }

    public void setBookingEnable(String bookingEnable) {
        this.bookingEnable = bookingEnable;
    }

    public List<String> getPrimaryCuisine() {
        return primaryCuisine;
    }

    public void setPrimaryCuisine(List<String> primaryCuisine) {
        this.primaryCuisine = primaryCuisine;
    }

    public Integer getNoOfOffers() {
        return noOfOffers;
    }

    public void setNoOfOffers(Integer noOfOffers) {
        this.noOfOffers = noOfOffers;
    }

    public List<String> getImg() {
        return img;
    }

    public void setImg(List<String> img) {
        // Stores the given list reference as is; a null argument clears the field.
        this.img = img;
    }

}
