/*
 * Read-only view of a user record that Gson fills from the id, username and thumb keys; any key
 * missing from the reply leaves its getter returning null.
 */
package com.obrivia.app.models.calls;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A call participant's details.
 */
public class GetUserResponseObject {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("username")
    @Expose
    private String username;

    @SerializedName("thumb")
    @Expose
    private String thumb;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getThumb() {
        return thumb;
    }
}
