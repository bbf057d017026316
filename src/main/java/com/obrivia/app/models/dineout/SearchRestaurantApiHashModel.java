/*
 * Jackson request body for a restaurant search: a city name and a search needle, written in the
 * order city_name then search_needle as set by @JsonPropertyOrder.
 */
package com.obrivia.app.models.dineout;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonPropertyOrder({
        "city_name",
        "search_needle"
})
public class SearchRestaurantApiHashModel {

    @JsonProperty("city_name")
    private String city_name;

    @JsonProperty("search_needle")
    private String search_needle;

    public SearchRestaurantApiHashModel()
    {

    }

    public SearchRestaurantApiHashModel(String city_name, String search_needle)
    {
        this.city_name = city_name;
        this.search_needle = search_needle;
    }
}
