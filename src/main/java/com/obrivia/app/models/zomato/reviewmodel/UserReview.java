/*
 * Single-field Gson wrapper; getReview() returns null when an entry has no "review" key.
 */
package com.obrivia.app.models.zomato.reviewmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Wraps one review under the "review" key.
 */
public class UserReview {

    @SerializedName("review")
    @Expose
    private Review review;

    public Review getReview() {
        return review;
    }
}
