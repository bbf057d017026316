/*
 * Holds an id, name and image string, each mapped to its own JSON key and both readable and
 * writable, so instances can be built by hand as well as parsed by Gson.
 */
package com.obrivia.app.models.rifsy.tags;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One of the app's own gif tags.
 */
public class RiffsyFloModel {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("name")
    @Expose
    private String name;

    /**
     * Kept as the raw string received, with no URL checks.
     */
    @SerializedName("image")
    @Expose
    private String image;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
