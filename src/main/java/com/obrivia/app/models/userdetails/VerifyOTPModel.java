/*
 * Write-only body of three strings that the setters fill in any order; no field is checked here,
 * and any left unset stays null and is omitted by Gson's default null handling.
 */
package com.obrivia.app.models.userdetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of an OTP check.
 */
public class VerifyOTPModel {

    @SerializedName("mobile")
    @Expose
    private String mobile;

    @SerializedName("otp")
    @Expose
    private String otp;

    @SerializedName("name")
    @Expose
    private String name;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setName(String name) {
        this.name = name;
    }
}
