/*
 * Gson wrapper that reads the object under the "review" key into a Review_, reached through a
 * getter and setter.
 */
package com.obrivia.app.models.zomato.zomatorestaurants;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Review {

@SerializedName("review")
@Expose
private Review_ review;

public Review_ getReview() {
return review;
}

public void setReview(Review_ review) {
this.review = review;
}

}
