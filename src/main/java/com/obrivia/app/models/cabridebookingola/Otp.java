/*
 * Gson model for an Ola OTP response whose "start_trip" object is read into StartTripOla; since it
 * is Serializable, a non-null StartTripOla must also be Serializable or Java serialization fails.
 */
package com.obrivia.app.models.cabridebookingola;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Otp implements Serializable{

    @SerializedName("start_trip")
    @Expose
    private StartTripOla startTripOla;

    public StartTripOla getStartTripOla() {
        return startTripOla;
    }

    public void setStartTripOla(StartTripOla startTripOla) {
        this.startTripOla = startTripOla;
    }
}
