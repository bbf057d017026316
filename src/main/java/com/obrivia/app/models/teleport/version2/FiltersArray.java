/*
 * Read-only Gson model holding the four image references of one filter. Getters return the raw
 * strings with no fallback, and no layer is ever substituted for another. There are no setters, so
 * every value comes from deserialization, and each key missing from the JSON leaves its own field
 * null, so callers check each one before loading it.
 */
package com.obrivia.app.models.teleport.version2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One teleport filter: the scene set around both faces on the teleport screen (image URLs; any
 * may be missing).
 */
public class FiltersArray {

    @Expose
    @SerializedName("thumb")
    private String thumb;

    @Expose
    @SerializedName("background")
    private String background;

    @Expose
    @SerializedName("foreground")
    private String foreground;

    /**
     * An animated image shown between the face and the foreground.
     */
    @Expose
    @SerializedName("sequence")
    private String sequence;

    public String getThumb() {
        return thumb;
    }

    public String getBackground() {
        return background;
    }

    public String getForeground() {
        return foreground;
    }

    public String getSequence() {
        return sequence;
    }
}
