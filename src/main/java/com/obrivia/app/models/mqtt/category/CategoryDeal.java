/*
 * Holds one coupon deal as seven text values: an image link, a name, a description, a link, a
 * code, a success value and an expiry value. The constructor fills every field at once, and each
 * getter and setter reads or replaces one field. There are no checks, parsing or defaults, so null
 * or empty text passes through unchanged. It extends Data and also declares Serializable, and
 * Multiple.MultipleDeal collects instances of it in a list.
 */
package com.obrivia.app.models.mqtt.category;

import com.obrivia.app.models.mqtt.Data;

import java.io.Serializable;

public class CategoryDeal extends Data implements Serializable {
    private String imageUrl;
    private String couponName;
    private String couponDescription;
    private String couponUrl;
    private String couponCode;
    /**
     * Success and expiry are kept as plain strings. Nothing here converts them to numbers or
     * dates, so whatever format the sender uses is stored as received.
     */
    private String couponSuccess;
    private String couponExpiry;

    /**
     * Argument order matters because all seven parameters are String. Swapping, say, couponUrl and
     * couponCode compiles and silently stores each value in the wrong field.
     */
    public CategoryDeal(String imageUrl, String couponName, String couponDescription, String couponUrl, String couponCode, String couponSuccess, String couponExpiry) {
        this.imageUrl = imageUrl;
        this.couponName = couponName;
        this.couponDescription = couponDescription;
        this.couponUrl = couponUrl;
        this.couponCode = couponCode;
        this.couponSuccess = couponSuccess;
        this.couponExpiry = couponExpiry;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public String getCouponSuccess() {
        return couponSuccess;
    }

    public void setCouponSuccess(String couponSuccess) {
        this.couponSuccess = couponSuccess;
    }

    public String getCouponExpiry() {
        return couponExpiry;
    }

    public void setCouponExpiry(String couponExpiry) {
        this.couponExpiry = couponExpiry;
    }

    /**
     * @return The imageUrl
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * @param imageUrl The imageUrl
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * @return The couponName
     */
    public String getCouponName() {
        return couponName;
    }

    /**
     * @param couponName The couponName
     */
    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    /**
     * @return The couponDescription
     */
    public String getCouponDescription() {
        return couponDescription;
    }

    /**
     * @param couponDescription The couponDescription
     */
    public void setCouponDescription(String couponDescription) {
        this.couponDescription = couponDescription;
    }

    /**
     * @return The couponUrl
     */
    public String getCouponUrl() {
        return couponUrl;
    }

    /**
     * @param couponUrl The couponUrl
     */
    public void setCouponUrl(String couponUrl) {
        this.couponUrl = couponUrl;
    }
}
