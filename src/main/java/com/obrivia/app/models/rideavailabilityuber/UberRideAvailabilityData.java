/*
 * Wraps the top-level products array of UberProduct entries; the list is null rather than empty
 * when the key is absent.
 */
package com.obrivia.app.models.rideavailabilityuber;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Uber products near the pickup.
 */
public class UberRideAvailabilityData {

    @SerializedName("products")
    @Expose
    private List<UberProduct> products;

    public List<UberProduct> getProducts() {
        return products;
    }
}
