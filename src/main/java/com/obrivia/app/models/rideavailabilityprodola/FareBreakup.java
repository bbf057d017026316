/*
 * Pairs a base fare, kept as text, with a list of surcharges; each is null if its key is missing.
 */
package com.obrivia.app.models.rideavailabilityprodola;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Fares of one Ola category.
 */
public class FareBreakup implements Serializable {

    /**
     * Stored as a String, so converting it to a number is left to the caller.
     */
    @SerializedName("base_fare")
    @Expose
    private String baseFare;

    @SerializedName("surcharge")
    @Expose
    private List<Surcharge> surcharge;

    public String getBaseFare() {
        return baseFare;
    }

    public List<Surcharge> getSurcharge() {
        return surcharge;
    }
}
