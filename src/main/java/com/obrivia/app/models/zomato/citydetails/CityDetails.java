/*
 * Gson wrapper for the "location_suggestions" array; the list is null, not empty, when the key is
 * absent, so check it before reading an entry.
 */
package com.obrivia.app.models.zomato.citydetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Zomato city lookup by coordinates.
 */
public class CityDetails {

    @SerializedName("location_suggestions")
    @Expose
    private List<LocationSuggestion> locationSuggestions;

    public List<LocationSuggestion> getLocationSuggestions() {
        return locationSuggestions;
    }
}
