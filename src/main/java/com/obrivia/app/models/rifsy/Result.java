/*
 * Holds one result as a list of Medium entries, each grouping the formats of that gif.
 */
package com.obrivia.app.models.rifsy;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One gif with its media formats.
 */
public class Result {

    @SerializedName("media")
    @Expose
    private List<Medium> media;

    public List<Medium> getMedia() {
        return media;
    }
}
