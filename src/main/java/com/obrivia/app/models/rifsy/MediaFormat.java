/*
 * Holds the url of one gif format; it is null if the key is absent.
 */
package com.obrivia.app.models.rifsy;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One format of a gif.
 */
public class MediaFormat {

    @SerializedName("url")
    @Expose
    private String url;

    public String getUrl() {
        return url;
    }
}
