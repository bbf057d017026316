/*
 * Read-only Gson model of a list of PlaceHolder entries with an integer version; a missing version
 * reads as 0, and a missing list is null rather than empty.
 */
package com.obrivia.app.models.updateappmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The placeholder avatars and the version of that list.
 */
public class PlaceHolderData {

    @SerializedName("placeHolderVersion")
    @Expose
    private int placeHolderVersion;

    @SerializedName("placeHolders")
    @Expose
    private List<PlaceHolder> placeHolders;

    public int getPlaceHolderVersion() {
        return placeHolderVersion;
    }

    public List<PlaceHolder> getPlaceHolders() {
        return placeHolders;
    }
}
