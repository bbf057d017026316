/*
 * Gson model of a restaurant list response: a status flag, a restaurant count and the list of
 * OutputParam entries found under output_params. Boxed types leave each value null when its key is
 * absent from the JSON.
 */
package com.obrivia.app.models.dineout;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DineoutRestaurants {

    @SerializedName("status")
    @Expose
    private Boolean status;
    @SerializedName("restaurant_count")
    @Expose
    private Integer restaurantCount;
    /**
     * Nothing ties this list's size to restaurantCount; each value is read from its own key.
     */
    @SerializedName("output_params")
    @Expose
    private List<OutputParam> outputParams = null;

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public Integer getRestaurantCount() {
        return restaurantCount;
    }

    public void setRestaurantCount(Integer restaurantCount) {
        this.restaurantCount = restaurantCount;
    }

    public List<OutputParam> getOutputParams() {
        return outputParams;
    }

    public void setOutputParams(List<OutputParam> outputParams) {
        this.outputParams = outputParams;
    }

}
