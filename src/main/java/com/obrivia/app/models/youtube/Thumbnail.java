/*
 * Read-only Gson model of one thumbnail's "url", which is null when that size is missing.
 */
package com.obrivia.app.models.youtube;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One thumbnail.
 */
public class Thumbnail {

    @SerializedName("url")
    @Expose
    private String url;

    public String getUrl() {
        return url;
    }
}
