/*
 * Gson wrapper for a ride-availability response, holding its "products" array as CareemProduct
 * objects.
 */
package com.obrivia.app.models.cabridebookingcareem;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CareemRideAvailabilityData {

    /**
     * Empty by default; an absent key keeps it empty, but an explicit JSON null replaces it with
     * null.
     */
    @SerializedName("products")
    @Expose
    private ArrayList<CareemProduct> careemProductList = new ArrayList<>();

    public ArrayList<CareemProduct> getCareemProductList() {
        return careemProductList;
    }

    public void setCareemProductList(ArrayList<CareemProduct> careemProductList) {
        this.careemProductList = careemProductList;
    }
}
