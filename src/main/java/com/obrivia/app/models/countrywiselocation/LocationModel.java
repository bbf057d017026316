/*
 * Gson maps the verticals array to a list of Vertical; a reply without that key leaves
 * getVerticals returning null, not an empty list.
 */
package com.obrivia.app.models.countrywiselocation;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The verticals available in the user's country.
 */
public class LocationModel {

    @SerializedName("verticals")
    @Expose
    private List<Vertical> verticals;

    public List<Vertical> getVerticals() {
        return verticals;
    }
}
