/*
 * Maps one review entry from JSON: its id, description, overall rating, the review, booking and
 * publish dates, and the diner's name. Every value stays an unparsed String, including the rating
 * and the dates.
 */
package com.obrivia.app.models.dineout.reviewmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OutputParam {

@SerializedName("review_id")
@Expose
private String reviewId;

    /**
     * The description and rating accessors come before their fields, which Java permits. Gson
     * fills the fields by reflection no matter where the getters sit.
     */
    public String getReviewDescription() {
        return reviewDescription;
    }

    public void setReviewDescription(String reviewDescription) {
        this.reviewDescription = reviewDescription;
    }

    @SerializedName("review_description")
@Expose
private String reviewDescription;

public String getReviewOverallRating() {
        return reviewOverallRating;
    }

    public void setReviewOverallRating(String reviewOverallRating) {
        this.reviewOverallRating = reviewOverallRating;
    }

    /**
     * The overall rating is text, so a value such as "4.5" must be parsed before it can be
     * averaged or compared as a number. Comparing the strings directly puts "10" before "9".
     */
    @SerializedName("review_overall_rating")
@Expose
private String reviewOverallRating;
@SerializedName("review_date")
@Expose
private String reviewDate;
@SerializedName("booking_date")
@Expose
private String bookingDate;
@SerializedName("diner_name")
@Expose
private String dinerName;
@SerializedName("publish_date")
@Expose
private String publishDate;

    public String getReviewId() {
        return reviewId;
    }

    public void setReviewId(String reviewId) {
        this.reviewId = reviewId;
    }

public String getReviewDate() {
return reviewDate;
}

public void setReviewDate(String reviewDate) {
this.reviewDate = reviewDate;
}

public String getBookingDate() {
return bookingDate;
}

public void setBookingDate(String bookingDate) {
this.bookingDate = bookingDate;
}

public String getDinerName() {
return dinerName;
}

public void setDinerName(String dinerName) {
this.dinerName = dinerName;
}

public String getPublishDate() {
return publishDate;
}

public void setPublishDate(String publishDate) {
this.publishDate = publishDate;
}

}
