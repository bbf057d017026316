/*
 * Keeps the aggregate score and its label exactly as the JSON strings give them, so the score is
 * text here and must be parsed before any arithmetic.
 */
package com.obrivia.app.models.zomato.zomatorestaurants;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A restaurant's aggregate rating.
 */
public class UserRating {

    @SerializedName("aggregate_rating")
    @Expose
    private String aggregateRating;

    @SerializedName("rating_text")
    @Expose
    private String ratingText;

    public String getAggregateRating() {
        return aggregateRating;
    }

    public String getRatingText() {
        return ratingText;
    }
}
