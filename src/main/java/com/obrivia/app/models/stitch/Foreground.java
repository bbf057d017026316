/*
 * Gson-mapped holder for the single image reference of a filter foreground, left null when the
 * JSON has no "image" key.
 */
package com.obrivia.app.models.stitch;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Foreground image of a filter.
 */
public class Foreground {

    @SerializedName("image")
    @Expose
    private String image;

    public String getImage() {
        return image;
    }
}
