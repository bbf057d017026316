/*
 * Wraps the fare object; getFare returns null when the reply does not carry it.
 */
package com.obrivia.app.models.jugnoo.fareestimation;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A Jugnoo fare estimate.
 */
public class FareEstimation {

    @SerializedName("fare")
    @Expose
    private Fare fare;

    public Fare getFare() {
        return fare;
    }
}
