/*
 * Pairs a numeric product id with a CareemPriceEstimateDetail. productId reads 0 and priceEstimate
 * reads null when their keys are absent, so a 0 id can also mean no id.
 */
package com.obrivia.app.models.cabridebookingcareem;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Price estimate of one Careem product.
 */
public class CareemPriceEstimate {

    @SerializedName("product_id")
    @Expose
    private int productId;

    @SerializedName("price_estimate")
    @Expose
    private CareemPriceEstimateDetail priceEstimate;

    public int getProductId() {
        return productId;
    }

    public CareemPriceEstimateDetail getPriceEstimate() {
        return priceEstimate;
    }
}
