/*
 * Groups category names under goods, local and travel, each read by Gson into its own string list;
 * any of the three is null rather than empty when its key is missing.
 */
package com.obrivia.app.models.groupon;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Groupon category names by kind.
 */
public class GrouponCategoriesData {

    @SerializedName("goods")
    @Expose
    private List<String> goods;

    @SerializedName("local")
    @Expose
    private List<String> local;

    @SerializedName("travel")
    @Expose
    private List<String> travel;

    public List<String> getGoods() {
        return goods;
    }

    public List<String> getLocal() {
        return local;
    }

    public List<String> getTravel() {
        return travel;
    }
}
