/*
 * Gson wrapper for the "user_reviews" array; each UserReview must be unwrapped with getReview() to
 * reach its Review.
 */
package com.obrivia.app.models.zomato.reviewmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of a restaurant's reviews.
 */
public class ReviewModel {

    @SerializedName("user_reviews")
    @Expose
    private List<UserReview> userReviews;

    public List<UserReview> getUserReviews() {
        return userReviews;
    }
}
