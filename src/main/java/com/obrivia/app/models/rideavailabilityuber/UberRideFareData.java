/*
 * Wraps the prices array of Price estimates, one per product; the list is null when the key is
 * absent.
 */
package com.obrivia.app.models.rideavailabilityuber;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Uber fare estimates per product.
 */
public class UberRideFareData {

    @SerializedName("prices")
    @Expose
    private List<Price> prices;

    public List<Price> getPrices() {
        return prices;
    }
}
