/*
 * Read-only Gson model of one review: a double rating, the text from "review_text" and the
 * reviewer as a ReviewUser. A missing rating reads as 0.0, the same as a real zero.
 */
package com.obrivia.app.models.zomato.reviewmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obrivia.app.models.zomato.zomatorestaurants.ReviewUser;

/**
 * One review.
 */
public class Review {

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
