/*
 * Read-only Gson model of the "videoId" string inside a search hit's id object; it is null when
 * absent.
 */
package com.obrivia.app.models.youtubesearchresults;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The id of a video found by a search.
 */
public class VideoId {

    @SerializedName("videoId")
    @Expose
    private String videoId;

    public String getVideoId() {
        return videoId;
    }
}
