/*
 * Wraps the output_params object; getOutputParams returns null when the reply does not carry that
 * key.
 */
package com.obrivia.app.models.dineout.restaurantdetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A Dineout restaurant's detail.
 */
public class RestaurantDetail {

    @SerializedName("output_params")
    @Expose
    private OutputParams outputParams;

    public OutputParams getOutputParams() {
        return outputParams;
    }
}
