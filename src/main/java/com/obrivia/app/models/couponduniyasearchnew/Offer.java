/*
 * One offer that Gson reads from snake_case keys into camel-case fields, exposed only through
 * getters, with the seller nested as a Store.
 */
package com.obrivia.app.models.couponduniyasearchnew;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One coupon offer.
 */
public class Offer implements Serializable {

    @SerializedName("public_id")
    @Expose
    private String publicId;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("description")
    @Expose
    private String description;

    @SerializedName("coupon_code")
    @Expose
    private String couponCode;

    @SerializedName("share_url")
    @Expose
    private String shareUrl;

    /**
     * An int, so a reply lacking success_rate reads as 0 rather than null.
     */
    @SerializedName("success_rate")
    @Expose
    private int successRate;

    /**
     * Because Offer is Serializable, Java serialization also writes this nested Store, which must
     * then be Serializable too, or writing fails with NotSerializableException.
     */
    @SerializedName("store")
    @Expose
    private Store store;

    public String getPublicId() {
        return publicId;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public int getSuccessRate() {
        return successRate;
    }

    public Store getStore() {
        return store;
    }
}
