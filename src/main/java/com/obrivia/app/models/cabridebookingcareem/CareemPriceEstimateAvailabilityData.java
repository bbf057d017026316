/*
 * Gson wrapper for a price-estimate response, exposing its "products" array as a list of
 * CareemPriceEstimate entries.
 */
package com.obrivia.app.models.cabridebookingcareem;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CareemPriceEstimateAvailabilityData {

    /**
     * Starts empty and stays empty when the key is absent, but an explicit "products": null in the
     * JSON replaces it with null.
     */
    @SerializedName("products")
    @Expose
    private ArrayList<CareemPriceEstimate> priceEstimateList = new ArrayList<>();

    public ArrayList<CareemPriceEstimate> getPriceEstimateList() {
        return priceEstimateList;
    }

    public void setPriceEstimateList(ArrayList<CareemPriceEstimate> priceEstimateList) {
        this.priceEstimateList = priceEstimateList;
    }

}
