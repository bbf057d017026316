/*
 * Holds the raw duration string, for example "PT4M13S" for 4 minutes 13 seconds, which callers
 * must parse themselves.
 */
package com.obrivia.app.models.youtube.videos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Length of a video (ISO 8601 duration).
 */
public class ContentDetails {

    @SerializedName("duration")
    @Expose
    private String duration;

    public String getDuration() {
        return duration;
    }
}
