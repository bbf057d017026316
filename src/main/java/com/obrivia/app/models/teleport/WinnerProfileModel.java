/*
 * Read-only Gson model holding a user name, a thumbnail reference and an array of description
 * lines.
 */
package com.obrivia.app.models.teleport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The winner of a challenge.
 */
public class WinnerProfileModel {

    @SerializedName("userName")
    @Expose
    private String userName;

    @SerializedName("thumb")
    @Expose
    private String thumb;

    @SerializedName("descriptionList")
    @Expose
    private String[] descriptionList;

    public String getUserName() {
        return userName;
    }

    public String getThumb() {
        return thumb;
    }

    /**
     * Returns the deserialized array itself, so writing to it changes this model; it is null when
     * the key is absent.
     */
    public String[] getDescriptionList() {
        return descriptionList;
    }
}
