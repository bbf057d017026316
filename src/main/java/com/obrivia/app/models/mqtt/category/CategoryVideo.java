/*
 * Holds six strings for a video card, set by the constructor; getters exist only for the id,
 * thumbnail URL, title and view count.
 */
package com.obrivia.app.models.mqtt.category;

import com.obrivia.app.models.mqtt.Data;

/**
 * A video card: video id, thumbnail URL, title and counts.
 */
public class CategoryVideo extends Data {

    private String videoId;
    private String url;
    private String name;
    /**
     * The counts are strings, so they pass through as received, with no numeric parsing or
     * formatting here.
     */
    private String views;
    private String likes;
    private String dislikes;

    public CategoryVideo(String videoId, String url, String name, String views, String likes, String dislikes) {
        this.videoId = videoId;
        this.url = url;
        this.name = name;
        this.views = views;
        this.likes = likes;
        this.dislikes = dislikes;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getViews() {
        return views;
    }
}
