/*
 * Gson fills only the code key; getCode returns null when the reply lacks it.
 */
package com.obrivia.app.models.couponola;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Result of an Ola coupon check.
 */
public class CouponOla {

    @SerializedName("code")
    @Expose
    private String code;

    public String getCode() {
        return code;
    }
}
