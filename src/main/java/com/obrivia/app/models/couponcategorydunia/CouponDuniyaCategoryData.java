/*
 * Holds the data array as a list of Datum; getData returns null when the reply lacks the key.
 */
package com.obrivia.app.models.couponcategorydunia;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Coupon categories (old API).
 */
public class CouponDuniyaCategoryData {

    @SerializedName("data")
    @Expose
    private List<Datum> data;

    public List<Datum> getData() {
        return data;
    }
}
