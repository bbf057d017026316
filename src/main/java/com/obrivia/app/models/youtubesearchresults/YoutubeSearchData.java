/*
 * Gson wrapper for the "items" array of search Item entries; it is null, not empty, when the key
 * is missing.
 */
package com.obrivia.app.models.youtubesearchresults;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Videos matching a search.
 */
public class YoutubeSearchData {

    @SerializedName("items")
    @Expose
    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }
}
