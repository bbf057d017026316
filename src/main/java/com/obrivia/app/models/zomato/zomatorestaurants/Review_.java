/*
 * One review as Gson reads it: a numeric rating, the text and the nested ReviewUser author; a
 * missing rating reads as 0.0 and missing text or user as null.
 */
package com.obrivia.app.models.zomato.zomatorestaurants;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One review inside a restaurant listing.
 */
public class Review_ {

    @SerializedName("rating")
    @Expose
    private double rating;

    @SerializedName("review_text")
    @Expose
    private String reviewText;

    @SerializedName("user")
    @Expose
    private ReviewUser user;

    public double getRating() {
        return rating;
    }

    public String getReviewText() {
        return reviewText;
    }

    public ReviewUser getUser() {
        return user;
    }
}
