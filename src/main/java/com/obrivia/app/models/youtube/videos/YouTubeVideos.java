/*
 * Gson model of one page of video Items plus the nextPageToken string; each is null when its key
 * is absent, so a missing list is not the same as an empty one.
 */
package com.obrivia.app.models.youtube.videos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of videos.
 */
public class YouTubeVideos {

    @SerializedName("items")
    @Expose
    private List<Item> items;

    @SerializedName("nextPageToken")
    @Expose
    private String nextPageToken;

    public List<Item> getItems() {
        return items;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }
}
