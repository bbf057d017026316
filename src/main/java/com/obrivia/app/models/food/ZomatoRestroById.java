/*
 * Restaurant that Gson reads from snake_case keys into camel-case fields, exposed only through
 * getters, with a nested RestaurantLocation and UserRating and a list of photos.
 */
package com.obrivia.app.models.food;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obrivia.app.models.zomato.zomatorestaurants.RestaurantLocation;
import com.obrivia.app.models.zomato.zomatorestaurants.UserRating;

import java.util.List;

/**
 * A Zomato restaurant fetched by its id.
 */
public class ZomatoRestroById {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("url")
    @Expose
    private String url;

    @SerializedName("location")
    @Expose
    private RestaurantLocation location;

    @SerializedName("cuisines")
    @Expose
    private String cuisines;

    /**
     * An int, so a missing average_cost_for_two reads as 0 and cannot be told from a real zero.
     */
    @SerializedName("average_cost_for_two")
    @Expose
    private int averageCostForTwo;

    @SerializedName("currency")
    @Expose
    private String currency;

    @SerializedName("user_rating")
    @Expose
    private UserRating userRating;

    /**
     * phone_numbers is kept as one String, not a list, so any splitting into separate numbers is
     * left to the caller.
     */
    @SerializedName("phone_numbers")
    @Expose
    private String phoneNumbers;

    @SerializedName("timings")
    @Expose
    private String timings;

    @SerializedName("menu_url")
    @Expose
    private String menuUrl;

    /**
     * These three flags are ints rather than booleans, so callers compare them against a number;
     * each reads as 0 when its key is missing.
     */
    @SerializedName("has_online_delivery")
    @Expose
    private int hasOnlineDelivery;

    @SerializedName("has_table_booking")
    @Expose
    private int hasTableBooking;

    @SerializedName("is_delivering_now")
    @Expose
    private int isDeliveringNow;

    /**
     * Both counts read as 0 when absent; photoCount is read separately from photos and is not
     * checked against the list's size.
     */
    @SerializedName("all_reviews_count")
    @Expose
    private int allReviewsCount;

    @SerializedName("photo_count")
    @Expose
    private int photoCount;

    /**
     * The list stays null, not empty, when photos is missing, so getPhotos needs a null check
     * before iteration.
     */
    @SerializedName("photos")
    @Expose
    private List<Photo> photos;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public RestaurantLocation getLocation() {
        return location;
    }

    public String getCuisines() {
        return cuisines;
    }

    public int getAverageCostForTwo() {
        return averageCostForTwo;
    }

    public String getCurrency() {
        return currency;
    }

    public UserRating getUserRating() {
        return userRating;
    }

    public String getPhoneNumbers() {
        return phoneNumbers;
    }

    public String getTimings() {
        return timings;
    }

    public String getMenuUrl() {
        return menuUrl;
    }

    public int getHasOnlineDelivery() {
        return hasOnlineDelivery;
    }

    public int getHasTableBooking() {
        return hasTableBooking;
    }

    public int getIsDeliveringNow() {
        return isDeliveringNow;
    }

    public int getAllReviewsCount() {
        return allReviewsCount;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public List<Photo> getPhotos() {
        return photos;
    }
}
