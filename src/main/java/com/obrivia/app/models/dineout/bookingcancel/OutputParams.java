/*
 * Gson wrapper for the output_params object of a booking-cancel response, holding the nested data
 * object as a DineoutCancelData.
 */
package com.obrivia.app.models.dineout.bookingcancel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OutputParams {

    @SerializedName("data")
    @Expose
    private DineoutCancelData data;

    public OutputParams(DineoutCancelData data) {
        this.data = data;
    }

    public DineoutCancelData getData() {
        return data;
    }

    public void setData(DineoutCancelData data) {
        this.data = data;
    }
}
