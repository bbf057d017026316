/*
 * Write-only body with one field; Gson leaves out mobile if setMobile was never called, unless
 * nulls are serialized.
 */
package com.obrivia.app.models.userdetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of an OTP resend.
 */
public class ResendNumberModel {

    @SerializedName("mobile")
    @Expose
    private String mobile;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
