/*
 * Jackson request body for a nearby-restaurants query, with all four values held as strings.
 * Annotating the private fields lets Jackson write them without getters.
 */
package com.obrivia.app.models.dineout;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonPropertyOrder({
        "lat",
        "lon",
        "start",
        "limit"
})
public class NearbyRestaurantsApiHashModel {

    @JsonProperty("lat")
    private String lat;
    // Written under the JSON key long, not lon.
    @JsonProperty("long")
    private String lon;
    @JsonProperty("start")
    private String start;
    @JsonProperty("limit")
    private String limit;

    // No-argument form for Jackson.
    public NearbyRestaurantsApiHashModel()
    {

    }

    public NearbyRestaurantsApiHashModel(String lat,String lon,String start,String limit)
    {
        this.lat = lat;
        this.lon = lon;
        this.start = start;
        this.limit = limit;
    }

}
