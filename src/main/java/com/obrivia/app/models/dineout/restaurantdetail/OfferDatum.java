/*
 * One entry of offer_data; Gson fills only the title key and leaves it null if absent.
 */
package com.obrivia.app.models.dineout.restaurantdetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One Dineout offer.
 */
public class OfferDatum {

    @SerializedName("title")
    @Expose
    private String title;

    public String getTitle() {
        return title;
    }
}
