/*
 * Gson model of the filter list response, with a single list field read through its getter.
 */
package com.obrivia.app.features.stitch;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obrivia.app.models.stitch.FilterItem;

import java.util.ArrayList;

/**
 * Gson model of the stitch filter list response. It is also kept as JSON in the preferences and
 * read back from there by the stitch screens.
 */
public class StitchFilterResponseObject {

    /**
     * Stays null when the response has no "filtersArray" key.
     */
    @Expose
    @SerializedName("filtersArray")
    private ArrayList<FilterItem> filtersArray;

    /**
     * Returns the stored list itself, possibly null, so callers must check before iterating.
     */
    public ArrayList<FilterItem> getFiltersArray() {
        return filtersArray;
    }
}
