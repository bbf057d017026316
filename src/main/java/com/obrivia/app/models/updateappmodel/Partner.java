/*
 * Gson model of a partner entry: a name from "pName" and a list of country strings from
 * "pCountry", which stays null when the JSON omits that key.
 */
package com.obrivia.app.models.updateappmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Partner {
    @SerializedName("pName")
    @Expose
    private String pName;
    @SerializedName("pCountry")
    @Expose
    private List<String> pCountry = null;

    public String getPName() {
        return pName;
    }

    public void setPName(String pName) {
        this.pName = pName;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it also change this object.
     */
    public List<String> getPCountry() {
        return pCountry;
    }

    public void setPCountry(List<String> pCountry) {
        this.pCountry = pCountry;
    }

}
