/*
 * Wraps the top-level categories array; the list is null, not empty, when the key is missing.
 */
package com.obrivia.app.models.rideavailabilityprodola;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Ola categories near the pickup.
 */
public class OlaProdRideAvailability {

    @SerializedName("categories")
    @Expose
    private List<Category> categories;

    public List<Category> getCategories() {
        return categories;
    }
}
