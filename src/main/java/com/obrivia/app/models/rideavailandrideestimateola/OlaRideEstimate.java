/*
 * Names a category and its fare range as two ints read from amount_min and amount_max.
 */
package com.obrivia.app.models.rideavailandrideestimateola;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The fare range of one Ola category for a trip.
 */
public class OlaRideEstimate {

    @SerializedName("category")
    @Expose
    private String category;

    /**
     * Primitive ints stay 0 when their key is missing, and nothing here checks that amountMin does
     * not exceed amountMax.
     */
    @SerializedName("amount_min")
    @Expose
    private int amountMin;

    @SerializedName("amount_max")
    @Expose
    private int amountMax;

    public String getCategory() {
        return category;
    }

    public int getAmountMin() {
        return amountMin;
    }

    public int getAmountMax() {
        return amountMax;
    }
}
