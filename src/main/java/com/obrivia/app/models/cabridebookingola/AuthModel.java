/*
 * Wraps one code string under the key "code". It is set once in the constructor and has no getter.
 */
package com.obrivia.app.models.cabridebookingola;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the Ola login: the OAuth code.
 */
public class AuthModel {

    @SerializedName("code")
    @Expose
    private String code;

    public AuthModel(String code) {
        this.code = code;
    }
}
