/*
 * Ties an estimate string to a product through product_id, the same key that UberProduct carries,
 * so a fare can be matched to its product; the estimate stays as text.
 */
package com.obrivia.app.models.rideavailabilityuber;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The fare estimate of one Uber product.
 */
public class Price {

    @SerializedName("product_id")
    @Expose
    private String productId;

    @SerializedName("estimate")
    @Expose
    private String estimate;

    public String getProductId() {
        return productId;
    }

    public String getEstimate() {
        return estimate;
    }
}
