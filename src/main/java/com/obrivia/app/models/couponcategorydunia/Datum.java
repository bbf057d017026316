/*
 * One category entry whose capitalised keys CategoryID, Name and CouponCount Gson maps to
 * camel-case fields; the count is kept as a String, so callers must parse it before any
 * arithmetic.
 */
package com.obrivia.app.models.couponcategorydunia;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One coupon category (old API).
 */
public class Datum {

    @SerializedName("CategoryID")
    @Expose
    private String categoryID;

    @SerializedName("Name")
    @Expose
    private String name;

    @SerializedName("CouponCount")
    @Expose
    private String couponCount;

    public String getCategoryID() {
        return categoryID;
    }

    public String getName() {
        return name;
    }

    public String getCouponCount() {
        return couponCount;
    }
}
