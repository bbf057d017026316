/*
 * Describes one Ola category parsed by Gson: its id, name, ETA, a list of fare breakups and a list
 * of rental sub-categories. It implements Serializable, as do FareBreakup and SubCategory, so the
 * object can go through Java serialization when its lists and their contents also can.
 */
package com.obrivia.app.models.rideavailabilityprodola;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One Ola category near the pickup.
 */
public class Category implements Serializable {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("display_name")
    @Expose
    private String displayName;

    /**
     * A primitive int, so a missing eta parses as 0 and cannot be told apart from an ETA of 0.
     */
    @SerializedName("eta")
    @Expose
    private int eta;

    @SerializedName("fare_breakup")
    @Expose
    private List<FareBreakup> fareBreakup;

    @SerializedName("sub_categories")
    @Expose
    private List<SubCategory> subCategories;

    /**
     * Unlike the other fields it carries no Gson annotations, and within this class only
     * setCalcRideEstimate writes it.
     */
    private String calcRideEstimate;

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getEta() {
        return eta;
    }

    public List<FareBreakup> getFareBreakup() {
        return fareBreakup;
    }

    public List<SubCategory> getSubCategories() {
        return subCategories;
    }

    public String getCalcRideEstimate() {
        return calcRideEstimate;
    }

    public void setCalcRideEstimate(String calcRideEstimate) {
        this.calcRideEstimate = calcRideEstimate;
    }
}
