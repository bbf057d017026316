/*
 * Holds one Uber product's id, display name and price details as parsed by Gson, plus an expected
 * ETA that is set separately.
 */
package com.obrivia.app.models.rideavailabilityuber;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One Uber product near the pickup.
 */
public class UberProduct {

    @SerializedName("product_id")
    @Expose
    private String productId;

    @SerializedName("display_name")
    @Expose
    private String displayName;

    /**
     * Carries no Gson annotations; within this class only setExpectedEta writes it.
     */
    private String expectedEta;

    @SerializedName("price_details")
    @Expose
    private PriceDetails priceDetails;

    public String getProductId() {
        return productId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getExpectedEta() {
        return expectedEta;
    }

    public void setExpectedEta(String expectedEta) {
        this.expectedEta = expectedEta;
    }

    public PriceDetails getPriceDetails() {
        return priceDetails;
    }
}
