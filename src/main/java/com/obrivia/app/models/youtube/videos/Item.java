/*
 * Read-only Gson model of one video: a string id plus three nested objects, with Snippet for text
 * and images, Statistics for counts and ContentDetails for length. Each nested object is null when
 * its key is absent, so a chain such as getStatistics().getViewCount() needs a null check first.
 */
package com.obrivia.app.models.youtube.videos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obrivia.app.models.youtube.Snippet;

/**
 * One video.
 */
public class Item {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("snippet")
    @Expose
    private Snippet snippet;

    @SerializedName("statistics")
    @Expose
    private Statistics statistics;

    @SerializedName("contentDetails")
    @Expose
    private ContentDetails contentDetails;

    public String getId() {
        return id;
    }

    public Snippet getSnippet() {
        return snippet;
    }

    public Statistics getStatistics() {
        return statistics;
    }

    public ContentDetails getContentDetails() {
        return contentDetails;
    }
}
