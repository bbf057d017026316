/*
 * Builds one restaurant record from either a Zomato or a Dineout listing, copying each source's
 * fields into the same set of plain values. Each constructor guards the optional nested parts of
 * its source and leaves fields it cannot fill null or zero. Both fill imageUrls for the pager and
 * pick a single main image, but in opposite directions: Zomato falls back from photos to the
 * featured image, while Dineout takes its first image as both image and thumbnail. Apart from
 * phoneNo, which has a setter, the record only changes through the lists its getters return.
 */
package com.obrivia.app.models;

import com.obrivia.app.models.dineout.OutputParam;
import com.obrivia.app.models.zomato.zomatorestaurants.Photo;
import com.obrivia.app.models.zomato.zomatorestaurants.Restaurant_;

import java.util.ArrayList;
import java.util.List;

/**
 * One restaurant as the food screens show it, made from a Zomato listing or a Dineout listing.
 * getType() tells which: "TYPE_ZOMATO" or "TYPE_DINEOUT". The screens pass it around as Gson JSON,
 * so it holds plain fields only.
 */
public class CommonRestaurantModel {

    private String type;
    private int id;
    private String name;
    private String url;
    private String cuisines;
    private String locality;
    private String cityName;
    private String latitude;
    private String longitude;
    private String costForTwo;
    private String currencyCode;
    private String rating;
    private String phoneNo;
    private String timings;
    private String menuUrl;
    private String thumbUrl;
    private String imageUrl;
    /**
     * Starts empty so the pager list is never null after either constructor; the constructors only
     * add to it.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();
    private int hasOnlineDelivery;
    private int hasBookTable;
    private int isDeliveringNow;
    private int noOfReviews;
    /**
     * Neither constructor adds to this list; it starts empty.
     */
    private List<CommonReviewModel> reviewList = new ArrayList<>();

    public CommonRestaurantModel(Restaurant_ restaurant) {
        this.type = "TYPE_ZOMATO";
        // An id of "42" or " 42 " becomes 42, while null or "abc" becomes 0, so a bad id never
        // aborts the conversion.
        this.id = parseId(restaurant.getId());
        this.name = restaurant.getName();
        this.url = restaurant.getUrl();
        this.cuisines = restaurant.getCuisines();
        // Without a location, locality, city, latitude and longitude all stay null.
        if (restaurant.getLocation() != null) {
            this.locality = restaurant.getLocation().getLocality();
            this.cityName = restaurant.getLocation().getCity();
            this.latitude = restaurant.getLocation().getLatitude();
            this.longitude = restaurant.getLocation().getLongitude();
        }
        // The cost is stored as text, so a cost of 500 becomes "500".
        this.costForTwo = String.valueOf(restaurant.getAverageCostForTwo());
        this.currencyCode = restaurant.getCurrency();
        if (restaurant.getUserRating() != null) {
            this.rating = restaurant.getUserRating().getAggregateRating();
        }
        this.phoneNo = restaurant.getPhoneNumbers();
        this.timings = restaurant.getTimings();
        this.menuUrl = restaurant.getMenuUrl();
        this.thumbUrl = restaurant.getThumb();
        this.imageUrl = restaurant.getFeaturedImage();
        if (restaurant.getPhotos() != null) {
            for (Photo photo : restaurant.getPhotos()) {
                // Photos with no inner photo or no URL are skipped rather than added as null
                // entries.
                if (photo.getPhoto() != null && photo.getPhoto().getUrl() != null) {
                    imageUrls.add(photo.getPhoto().getUrl());
                }
            }
        }
        // A listing without photos still shows its featured image in the pager.
        if (imageUrls.isEmpty() && imageUrl != null && !imageUrl.equals("")) {
            imageUrls.add(imageUrl);
        }
        this.hasOnlineDelivery = restaurant.getHasOnlineDelivery();
        this.hasBookTable = restaurant.getHasTableBooking();
        this.isDeliveringNow = restaurant.getIsDeliveringNow();
        this.noOfReviews = restaurant.getAllReviewsCount();
    }

    /**
     * Dineout listings carry no phone number, timings, menu link, currency or reviews; those stay
     * null or zero. Delivery is never offered, and a table can be booked when booking_enable is
     * "1".
     */
    public CommonRestaurantModel(OutputParam restaurant) {
        this.type = "TYPE_DINEOUT";
        // A missing Dineout id becomes 0, the same fallback the Zomato constructor uses.
        this.id = restaurant.getRId() != null ? restaurant.getRId() : 0;
        this.name = restaurant.getProfileName();
        this.url = restaurant.getUrl();
        if (restaurant.getCuisine() != null) {
            // Joins the cuisines with ", ", so ["North Indian", "Chinese"] gives "North Indian,
            // Chinese"; an empty list gives "", and a null list leaves cuisines null.
            StringBuilder builder = new StringBuilder();
            for (String cuisine : restaurant.getCuisine()) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(cuisine);
            }
            this.cuisines = builder.toString();
        }
        this.locality = restaurant.getLocalityName();
        this.cityName = restaurant.getCityName();
        // lat_lng is "latitude,longitude".
        if (restaurant.getLatLng() != null) {
            // "28.6, 77.2" gives "28.6" and "77.2"; any value that does not split into exactly two
            // parts leaves both coordinates null.
            String[] parts = restaurant.getLatLng().split(",");
            if (parts.length == 2) {
                this.latitude = parts[0].trim();
                this.longitude = parts[1].trim();
            }
        }
        // A missing cost or rating stays null rather than becoming the text "null".
        if (restaurant.getCostFor2() != null) {
            this.costForTwo = String.valueOf(restaurant.getCostFor2());
        }
        if (restaurant.getAvgRating() != null) {
            this.rating = String.valueOf(restaurant.getAvgRating());
        }
        if (restaurant.getImg() != null) {
            imageUrls.addAll(restaurant.getImg());
        }
        // The first listing image serves as both main image and thumbnail; with no images both
        // stay null.
        if (!imageUrls.isEmpty()) {
            this.imageUrl = imageUrls.get(0);
            this.thumbUrl = imageUrls.get(0);
        }
        this.hasOnlineDelivery = 0;
        // Compared from the "1" side so a null flag gives 0 instead of throwing; any other value,
        // such as "0" or "true", also gives 0.
        this.hasBookTable = "1".equals(restaurant.getBookingEnable()) ? 1 : 0;
        this.isDeliveringNow = 0;
    }

    /**
     * Returns 0 for null and for text that is not an integer, and trims spaces before parsing.
     */
    private static int parseId(String id) {
        try {
            return id != null ? Integer.parseInt(id.trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getCuisines() {
        return cuisines;
    }

    public String getLocality() {
        return locality;
    }

    public String getCityName() {
        return cityName;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getCostForTwo() {
        return costForTwo;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getRating() {
        return rating;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getTimings() {
        return timings;
    }

    public String getMenuUrl() {
        return menuUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Returns the model's own list, not a copy, so changes made by a caller show up in the model.
     */
    public ArrayList<String> getImageUrls() {
        return imageUrls;
    }

    public int getHasOnlineDelivery() {
        return hasOnlineDelivery;
    }

    public int getHasBookTable() {
        return hasBookTable;
    }

    public int getIsDeliveringNow() {
        return isDeliveringNow;
    }

    public int getNoOfReviews() {
        return noOfReviews;
    }

    public List<CommonReviewModel> getReviewList() {
        return reviewList;
    }
}
