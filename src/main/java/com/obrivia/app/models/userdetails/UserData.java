/*
 * Read-only Gson model that pairs a message with a nested User object; user is null when the
 * response has no "user" key.
 */
package com.obrivia.app.models.userdetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Result of a sign-up: the created user.
 */
public class UserData {

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("user")
    @Expose
    private User user;

    public String getMessage() {
        return message;
    }

    public User getUser() {
        return user;
    }
}
