/*
 * Read-only Gson model of three Thumbnail sizes, each null when its key is absent.
 */
package com.obrivia.app.models.youtube;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Thumbnails of a video or channel by size.
 */
public class Thumbnails {

    @SerializedName("default")
    @Expose
    private Thumbnail defaultThumbnail;

    @SerializedName("medium")
    @Expose
    private Thumbnail medium;

    @SerializedName("high")
    @Expose
    private Thumbnail high;

    public Thumbnail getDefault() {
        return defaultThumbnail;
    }

    public Thumbnail getMedium() {
        return medium;
    }

    public Thumbnail getHigh() {
        return high;
    }
}
