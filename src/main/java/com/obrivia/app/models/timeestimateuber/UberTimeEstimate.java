/*
 * Read-only Gson pair of an Uber product id and its estimate; 300 means five minutes, and a
 * missing estimate reads as 0.
 */
package com.obrivia.app.models.timeestimateuber;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The pickup time (seconds) of one Uber product.
 */
public class UberTimeEstimate {

    @SerializedName("product_id")
    @Expose
    private String productId;

    @SerializedName("estimate")
    @Expose
    private int estimate;

    public String getProductId() {
        return productId;
    }

    public int getEstimate() {
        return estimate;
    }
}
