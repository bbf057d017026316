/*
 * Brings reviews from three source model types into one shape: avatar URL, author name, rating as
 * text and review body, plus an expanded flag. Each constructor copies from its source and starts
 * collapsed; after that, setters and getters read and change the values directly.
 */
package com.obrivia.app.models;

import com.obrivia.app.models.dineout.reviewmodel.OutputParam;
import com.obrivia.app.models.zomato.reviewmodel.Review;
import com.obrivia.app.models.zomato.zomatorestaurants.Review_;

public class CommonReviewModel {
    private String dpUrl;
    private String name;
    private String rating;
    private String reviewText;
    private boolean isExpanded;

    /**
     * The rating becomes text through String.valueOf, whatever numeric type getRating returns, and
     * the nested user supplies both the avatar and the name.
     */
    public CommonReviewModel(Review_ review) {
        this.dpUrl = review.getUser().getProfileImage();
        this.name = review.getUser().getName();
        this.rating = String.valueOf(review.getRating());
        this.reviewText = review.getReviewText();
        this.isExpanded = false;
    }

    /**
     * Same mapping as the constructor above, for the other review type.
     */
    public CommonReviewModel(Review review) {
        this.dpUrl = review.getUser().getProfileImage();
        this.name = review.getUser().getName();
        this.rating = String.valueOf(review.getRating());
        this.reviewText = review.getReviewText();
        this.isExpanded = false;
    }

    /**
     * This source carries no avatar, so dpUrl is null, and its overall rating already comes as a
     * String.
     */
    public CommonReviewModel(OutputParam review) {
        this.dpUrl = null;
        this.name = review.getDinerName();
        this.rating = review.getReviewOverallRating();
        this.reviewText = review.getReviewDescription();
        this.isExpanded = false;

    }


    public void setDpUrl(String dpUrl) {
        this.dpUrl = dpUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setReviewText(String reviewText) {
        this.reviewText = reviewText;
    }

    /**
     * Only way to change the expanded flag, which every constructor sets to false.
     */
    public void setIsExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }

    public boolean getIsExpanded() {
        return this.isExpanded;
    }

    public String getDpUrl() {
        return dpUrl;
    }

    public String getName() {
        return name;
    }

    public String getRating() {
        return rating;
    }

    public String getReviewText() {
        return reviewText;
    }

}
