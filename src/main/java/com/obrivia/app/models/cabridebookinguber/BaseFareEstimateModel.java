/*
 * Holds the Gson-mapped body of a fare estimate reply, whose "products" array becomes a list of
 * UberProductFareList entries.
 */
package com.obrivia.app.models.cabridebookinguber;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BaseFareEstimateModel {
    @Expose
    @SerializedName("products")
    private List<UberProductFareList> uberProductFareListList = null;

    public List<UberProductFareList> getUberProductFareListList() {
        return uberProductFareListList;
    }

    public void setUberProductFareListList(List<UberProductFareList> uberProductFareListList) {
        this.uberProductFareListList = uberProductFareListList;
    }
}
