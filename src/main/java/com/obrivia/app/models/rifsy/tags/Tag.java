/*
 * Holds a tag's display name, image and search term, all read-only strings parsed by Gson.
 */
package com.obrivia.app.models.rifsy.tags;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One reaction tag: its name, image and search term.
 */
public class Tag {

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("image")
    @Expose
    private String image;

    /**
     * Kept separate from name, so the text shown and the text searched for can differ.
     */
    @SerializedName("searchterm")
    @Expose
    private String searchterm;

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getSearchterm() {
        return searchterm;
    }
}
