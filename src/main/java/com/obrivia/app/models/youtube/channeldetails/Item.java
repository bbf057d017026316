/*
 * Read-only Gson model of a channel id held as a plain string, plus its nested Snippet; the search
 * Item, by contrast, holds its id as an object.
 */
package com.obrivia.app.models.youtube.channeldetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obrivia.app.models.youtube.Snippet;

/**
 * One channel.
 */
public class Item {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("snippet")
    @Expose
    private Snippet snippet;

    public String getId() {
        return id;
    }

    public Snippet getSnippet() {
        return snippet;
    }
}
