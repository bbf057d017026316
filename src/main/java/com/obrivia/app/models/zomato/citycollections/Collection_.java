/*
 * Read-only Gson model of one restaurant collection, with snake_case JSON keys mapped to camelCase
 * fields. A missing collection_id reads as 0, which cannot be told apart from a real 0, and the
 * three strings are null when their keys are absent.
 */
package com.obrivia.app.models.zomato.citycollections;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One collection of restaurants.
 */
public class Collection_ {

    @SerializedName("collection_id")
    @Expose
    private int collectionId;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("description")
    @Expose
    private String description;

    @SerializedName("image_url")
    @Expose
    private String imageUrl;

    public int getCollectionId() {
        return collectionId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
