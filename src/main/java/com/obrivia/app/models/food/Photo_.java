/*
 * One photo with a full url and a thumb_url, both read by Gson and returned as given; either is
 * null if its key is absent.
 */
package com.obrivia.app.models.food;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One restaurant photo.
 */
public class Photo_ {

    @SerializedName("url")
    @Expose
    private String url;

    @SerializedName("thumb_url")
    @Expose
    private String thumbUrl;

    public String getUrl() {
        return url;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }
}
