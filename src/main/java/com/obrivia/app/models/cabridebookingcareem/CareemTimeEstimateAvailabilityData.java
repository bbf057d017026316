/*
 * Gson wrapper for a time-estimate response, reading its "times" array into CareemProductEstimate
 * objects.
 */
package com.obrivia.app.models.cabridebookingcareem;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CareemTimeEstimateAvailabilityData {

    /**
     * Filled from "times", not "products"; empty by default, and null if the JSON sends an
     * explicit null.
     */
    @SerializedName("times")
    @Expose
    private ArrayList<CareemProductEstimate> careemProductList = new ArrayList<>();

    public ArrayList<CareemProductEstimate> getCareemProductList() {
        return careemProductList;
    }

    public void setCareemProductList(ArrayList<CareemProductEstimate> careemProductList) {
        this.careemProductList = careemProductList;
    }

}
