/*
 * Read-only Gson model shared by the video, channel and search item types, each of which holds one
 * under "snippet". Every field is a string except the nested Thumbnails, and any key absent from
 * the JSON leaves its field null.
 */
package com.obrivia.app.models.youtube;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Title, channel, date and thumbnails of a video or channel.
 */
public class Snippet {

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("description")
    @Expose
    private String description;

    @SerializedName("channelId")
    @Expose
    private String channelId;

    @SerializedName("channelTitle")
    @Expose
    private String channelTitle;

    /**
     * Kept as a raw string, not a date type; sorting by it as text matches time order only when
     * every value uses the same format.
     */
    @SerializedName("publishedAt")
    @Expose
    private String publishedAt;

    @SerializedName("categoryId")
    @Expose
    private String categoryId;

    @SerializedName("thumbnails")
    @Expose
    private Thumbnails thumbnails;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public String getPublishedAt() {
        return publishedAt;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public Thumbnails getThumbnails() {
        return thumbnails;
    }
}
