/*
 * Gson model of one availability entry: a country string from "vCountry" and a priority from
 * "vPriority". The priority is a boxed Integer, so a missing key yields null, not 0.
 */
package com.obrivia.app.models.updateappmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VAvailability {

    @SerializedName("vCountry")
    @Expose
    private String vCountry;
    @SerializedName("vPriority")
    @Expose
    private Integer vPriority;

    public String getVCountry() {
        return vCountry;
    }

    public void setVCountry(String vCountry) {
        this.vCountry = vCountry;
    }

    public Integer getVPriority() {
        return vPriority;
    }

    public void setVPriority(Integer vPriority) {
        this.vPriority = vPriority;
    }

}
