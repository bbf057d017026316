/*
 * Holds the offers array as a list of Offer; a reply without it leaves getOffers returning null.
 */
package com.obrivia.app.models.couponduniyasearchnew;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Offers matching a search.
 */
public class CouponDuniyaOffer {

    @SerializedName("offers")
    @Expose
    private List<Offer> offers;

    public List<Offer> getOffers() {
        return offers;
    }
}
