/*
 * Holds five strings describing a deal, set once by the constructor and read through getters;
 * there are no setters.
 */
package com.obrivia.app.models.mqtt.category;

import com.obrivia.app.models.mqtt.Data;

/**
 * A Groupon deal card. The JSON keys are read by name by the conversation adapter.
 */
public class CategoryGroupon extends Data {

    private String couponUrl;
    private String couponName;
    private String couponDescription;
    private String imageUrl;
    /**
     * The price is kept as text, so any currency symbol or formatting passes through unchanged and
     * no arithmetic is done on it here.
     */
    private String price;

    /**
     * Stores the arguments in order with no validation; two swapped String arguments still
     * compile, so call sites must match this order.
     */
    public CategoryGroupon(String couponUrl, String couponName, String couponDescription, String imageUrl, String price) {
        this.couponUrl = couponUrl;
        this.couponName = couponName;
        this.couponDescription = couponDescription;
        this.imageUrl = imageUrl;
        this.price = price;
    }

    public String getCouponUrl() {
        return couponUrl;
    }

    public String getCouponName() {
        return couponName;
    }

    public String getCouponDescription() {
        return couponDescription;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPrice() {
        return price;
    }
}
