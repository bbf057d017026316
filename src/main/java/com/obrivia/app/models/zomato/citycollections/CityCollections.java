/*
 * Gson wrapper for the "collections" array, read as a List of Collection; it is null when the key
 * is absent.
 */
package com.obrivia.app.models.zomato.citycollections;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Zomato collections of a city.
 */
public class CityCollections {

    @SerializedName("collections")
    @Expose
    private List<Collection> collections;

    public List<Collection> getCollections() {
        return collections;
    }
}
