/*
 * Holds the offers array as a list of the Offer type shared with the search reply; a missing key
 * leaves the list null.
 */
package com.obrivia.app.models.couponsbyiddunianew;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obrivia.app.models.couponduniyasearchnew.Offer;

import java.util.List;

/**
 * Offers of a category.
 */
public class CouponsById {

    @SerializedName("offers")
    @Expose
    private List<Offer> offers;

    public List<Offer> getOffers() {
        return offers;
    }
}
