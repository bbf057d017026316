/*
 * Holds a single value string under the key "value". The class implements Serializable.
 */
package com.obrivia.app.models.cabridebookingola;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The OTP given at the start of a trip.
 */
public class StartTripOla implements Serializable {

    @SerializedName("value")
    @Expose
    private String value;

    public String getValue() {
        return value;
    }
}
