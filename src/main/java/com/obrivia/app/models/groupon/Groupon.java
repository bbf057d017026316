/*
 * Holds the list of GrouponDeal objects read from the grouponDeals JSON key. Both classes
 * implement Serializable, so the whole result can be written through Java serialization as one
 * object.
 */
package com.obrivia.app.models.groupon;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Groupon implements Serializable {

    @SerializedName("grouponDeals")
    @Expose
    private List<GrouponDeal> grouponDeals = null;

    public List<GrouponDeal> getGrouponDeals() {
        return grouponDeals;
    }

    public void setGrouponDeals(List<GrouponDeal> grouponDeals) {
        this.grouponDeals = grouponDeals;
    }

}
