/*
 * Jackson request body holding one string, rest_id; the annotation lets the private field
 * serialize without a getter.
 */
package com.obrivia.app.models.dineout;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RestaurantDetailApiHashModel {


    @JsonProperty("rest_id")
    private String rest_id;

    public RestaurantDetailApiHashModel()
    {

    }

    public RestaurantDetailApiHashModel(String rest_id)
    {
        this.rest_id = rest_id;
    }
}
