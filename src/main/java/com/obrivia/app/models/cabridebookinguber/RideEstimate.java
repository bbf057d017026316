/*
 * Wraps one UberFare under "fare". getFare returns null when the reply omits it.
 */
package com.obrivia.app.models.cabridebookinguber;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An Uber fare estimate.
 */
public class RideEstimate {

    @SerializedName("fare")
    @Expose
    private UberFare fare;

    public UberFare getFare() {
        return fare;
    }
}
