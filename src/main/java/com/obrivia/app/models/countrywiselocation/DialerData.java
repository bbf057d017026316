/*
 * Gson fills the single countryCode key; if the reply lacks it, getCountryCode returns null.
 */
package com.obrivia.app.models.countrywiselocation;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Country of the caller's IP address.
 */
public class DialerData {

    @SerializedName("countryCode")
    @Expose
    private String countryCode;

    public String getCountryCode() {
        return countryCode;
    }
}
