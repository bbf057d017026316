/*
 * Wraps the tags array of Tag entries; the list is null rather than empty when the key is missing.
 */
package com.obrivia.app.models.rifsy.tags;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reaction tags.
 */
public class RiffsyTagsData {

    @SerializedName("tags")
    @Expose
    private List<Tag> tags;

    public List<Tag> getTags() {
        return tags;
    }
}
