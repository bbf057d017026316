/*
 * Describes a similar restaurant as Gson reads it from JSON. Its numeric fields (r_id,
 * offer_count, cost_for_2, avg_rating) sit beside text fields for locality, type, url and profile
 * details. The numbers use boxed Integer and Double, so a key missing from the JSON leaves null
 * rather than zero.
 */
package com.obrivia.app.models.dineout.restaurantdetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SimilarRestaurant {

@SerializedName("r_id")
@Expose
private Integer rId;
@SerializedName("offer_count")
@Expose
private Integer offerCount;
@SerializedName("locality_name")
@Expose
private String localityName;
@SerializedName("restaurant_type")
@Expose
private String restaurantType;
/**
 * Declared as Double, so a JSON number such as 4.5 keeps its fraction. Unboxing a null rating into
 * a primitive double throws NullPointerException.
 */
@SerializedName("avg_rating")
@Expose
private Double avgRating;
@SerializedName("cost_for_2")
@Expose
private Integer costFor2;
@SerializedName("url")
@Expose
private String url;

public String getProfileName() {
return profileName;
}

public void setProfileName(String profileName) {
    this.profileName = profileName;
}

@SerializedName("profile_name")
@Expose
private String profileName;

@SerializedName("profile_image")
@Expose
private String profileImage;
public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalityName() {
        return localityName;
    }

    public void setLocalityName(String localityName) {
        this.localityName = localityName;
    }

    public Integer getCostFor2() {
        return costFor2;
    }

    public void setCostFor2(Integer costFor2) {
        this.costFor2 = costFor2;
    }


/**
 * These accessors are named getRId and setRId for the rId field. Gson does not use them; it fills
 * the field directly from the r_id key.
 */
public Integer getRId() {
return rId;
}

public void setRId(Integer rId) {
this.rId = rId;
}

public String getProfileImage() {
return profileImage;
}

public void setProfileImage(String profileImage) {
this.profileImage = profileImage;
}

public Integer getOfferCount() {
return offerCount;
}

public void setOfferCount(Integer offerCount) {
this.offerCount = offerCount;
}

public String getRestaurantType() {
return restaurantType;
}

public void setRestaurantType(String restaurantType) {
this.restaurantType = restaurantType;
}

public Double getAvgRating() {
return avgRating;
}

public void setAvgRating(Double avgRating) {
this.avgRating = avgRating;
}

}
