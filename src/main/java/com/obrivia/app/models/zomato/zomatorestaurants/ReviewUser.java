/*
 * Carries a reviewer's name and profile image reference as Gson reads them from the review's user
 * object; either is null when its key is missing.
 */
package com.obrivia.app.models.zomato.zomatorestaurants;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Who wrote a review.
 */
public class ReviewUser {

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("profile_image")
    @Expose
    private String profileImage;

    public String getName() {
        return name;
    }

    public String getProfileImage() {
        return profileImage;
    }
}
