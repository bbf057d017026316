/*
 * Read-only Gson model of a single integer id; a missing key reads as 0, which cannot be told
 * apart from a real 0.
 */
package com.obrivia.app.models.zomato.citydetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One city matching the coordinates; its id is the Zomato city id.
 */
public class LocationSuggestion {

    @SerializedName("id")
    @Expose
    private int id;

    public int getId() {
        return id;
    }
}
