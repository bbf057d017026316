/*
 * Read-only Gson model of one search hit whose id is a nested VideoId object, so the video id is
 * read as getId().getVideoId().
 */
package com.obrivia.app.models.youtubesearchresults;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obrivia.app.models.youtube.Snippet;

/**
 * One video found by a search.
 */
public class Item {

    @SerializedName("id")
    @Expose
    private VideoId id;

    @SerializedName("snippet")
    @Expose
    private Snippet snippet;

    public VideoId getId() {
        return id;
    }

    public Snippet getSnippet() {
        return snippet;
    }
}
