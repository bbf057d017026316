/*
 * Sends the authorisation code and its state value under auth_code and state. Both are fixed by
 * the constructor and have no getters.
 */
package com.obrivia.app.models.cabridebookinguber;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the Uber OAuth code exchange.
 */
public class UberAuthModel {

    @SerializedName("auth_code")
    @Expose
    private String authCode;

    @SerializedName("state")
    @Expose
    private String state;

    public UberAuthModel(String authCode, String state) {
        this.authCode = authCode;
        this.state = state;
    }
}
