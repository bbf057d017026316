/*
 * One category with a numeric id and offer count read from id and num_offers; both ints read as 0
 * when their key is absent, so 0 cannot be told apart from missing.
 */
package com.obrivia.app.models.couponduniyasearchnew;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One coupon category.
 */
public class Category {

    @SerializedName("id")
    @Expose
    private int id;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("num_offers")
    @Expose
    private int numOffers;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getNumOffers() {
        return numOffers;
    }
}
