/*
 * Read-only Gson model whose counts are strings, so callers must parse them;
 * Long.parseLong("1200") gives 1200, while parsing an absent count, which is null, throws.
 */
package com.obrivia.app.models.youtube.videos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Counts of a video.
 */
public class Statistics {

    @SerializedName("viewCount")
    @Expose
    private String viewCount;

    @SerializedName("likeCount")
    @Expose
    private String likeCount;

    @SerializedName("dislikeCount")
    @Expose
    private String dislikeCount;

    public String getViewCount() {
        return viewCount;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public String getDislikeCount() {
        return dislikeCount;
    }
}
