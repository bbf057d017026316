/*
 * Read-only Gson model of a message, a token and a nested User; getUser() returns null whenever
 * the JSON has no "user" key, whether or not a token is present.
 */
package com.obrivia.app.models.usertokendetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obrivia.app.models.userdetails.User;

/**
 * Result of an OTP check: the session token and the user, if already registered.
 */
public class TokenDetailsData {

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("token")
    @Expose
    private String token;

    @SerializedName("user")
    @Expose
    private User user;

    public String getMessage() {
        return message;
    }

    public String getToken() {
        return token;
    }

    public User getUser() {
        return user;
    }
}
