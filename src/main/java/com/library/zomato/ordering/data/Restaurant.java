/*
 * Holds one restaurant as shown in lists, on a menu and on an order. It carries identity and
 * contact details, images, cuisines and timing texts, ratings, cost and delivery figures, display
 * flags, an optional offer and delivery info, and a location. Every field is a plain value with a
 * getter and setter, and nothing is computed here. OrderingSuggestions.merge keys its restaurant
 * map on the int id, so two objects with the same id count as one restaurant when pages are
 * merged.
 */
package com.library.zomato.ordering.data;

import java.io.Serializable;

/**
 * A restaurant as listed, on a menu or on an order.
 */
public class Restaurant implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * This is the key OrderingSuggestions.merge uses to find repeats. It stays 0 until set, so
     * restaurants whose id was never set all share key 0, and only the first of them is kept when
     * pages merge.
     */
    private int id;
    private String name;
    private String thumbimage;
    private String city;
    private String locality;
    private String phone;
    private String cuisines;
    /**
     * Kept as text next to the currencySuffix flag; the two are set separately.
     */
    private String currency;
    private String featuredImage;
    private String o2FeaturedImage;
    private String highlightDishes;
    private String openTimingString;
    /**
     * Stored as an int rather than a boolean, and getIsDominos returns that raw int.
     */
    private int isDominos;
    /**
     * An int kept apart from rating, which is a String, so the colour and the text are set
     * separately.
     */
    private int ratingColor;
    private String rating;
    /**
     * deliveryRating is a double while rating is text, so the two ratings cannot be compared
     * without converting one of them.
     */
    private double deliveryRating;
    /**
     * The average times are doubles that stay 0 until set; this class fixes no unit for them.
     */
    private double avgDeliveryTime;
    private double avgPickupTime;
    /**
     * Cost for one and minimum order are doubles that stay 0 until set.
     */
    private double costForOne;
    private double minOrder;
    /**
     * All five boolean flags start false, so a restaurant built without them counts as not
     * delivering now, without online payment and without a shown rating.
     */
    private boolean currencySuffix;
    private boolean deliveringNow;
    private boolean hasOnlinePayment;
    private boolean showOnlinePaymentText;
    private boolean showRating;
    /**
     * Null until setOffer is called; a restaurant holds at most one offer.
     */
    private RestaurantOffer offer;
    /**
     * Null until setDeliveryInfo is called.
     */
    private DeliveryInfo deliveryInfo;
    /**
     * The coordinates default to 0.0, so an unset location reads as 0,0 rather than as absent.
     */
    private double latitude;
    private double longitude;
    private String address;

    /**
     * Read by OrderingSuggestions.merge for both the containsKey test and the put.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbimage() {
        return thumbimage;
    }

    public void setThumbimage(String thumbimage) {
        this.thumbimage = thumbimage;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCuisines() {
        return cuisines;
    }

    public void setCuisines(String cuisines) {
        this.cuisines = cuisines;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getFeaturedImage() {
        return featuredImage;
    }

    public void setFeaturedImage(String featuredImage) {
        this.featuredImage = featuredImage;
    }

    public String getO2FeaturedImage() {
        return o2FeaturedImage;
    }

    public void setO2FeaturedImage(String o2FeaturedImage) {
        this.o2FeaturedImage = o2FeaturedImage;
    }

    public String getHighlightDishes() {
        return highlightDishes;
    }

    public void setHighlightDishes(String highlightDishes) {
        this.highlightDishes = highlightDishes;
    }

    public String getOpenTimingString() {
        return openTimingString;
    }

    public void setOpenTimingString(String openTimingString) {
        this.openTimingString = openTimingString;
    }

    /**
     * Returns the raw int that was stored, not a boolean.
     */
    public int getIsDominos() {
        return isDominos;
    }

    public void setIsDominos(int isDominos) {
        this.isDominos = isDominos;
    }

    public int getRatingColor() {
        return ratingColor;
    }

    public void setRatingColor(int ratingColor) {
        this.ratingColor = ratingColor;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public double getDeliveryRating() {
        return deliveryRating;
    }

    public void setDeliveryRating(double deliveryRating) {
        this.deliveryRating = deliveryRating;
    }

    public double getAvgDeliveryTime() {
        return avgDeliveryTime;
    }

    public void setAvgDeliveryTime(double avgDeliveryTime) {
        this.avgDeliveryTime = avgDeliveryTime;
    }

    public double getAvgPickupTime() {
        return avgPickupTime;
    }

    public void setAvgPickupTime(double avgPickupTime) {
        this.avgPickupTime = avgPickupTime;
    }

    public double getCostForOne() {
        return costForOne;
    }

    public void setCostForOne(double costForOne) {
        this.costForOne = costForOne;
    }

    public double getMinOrder() {
        return minOrder;
    }

    public void setMinOrder(double minOrder) {
        this.minOrder = minOrder;
    }

    public boolean isCurrencySuffix() {
        return currencySuffix;
    }

    public void setCurrencySuffix(boolean currencySuffix) {
        this.currencySuffix = currencySuffix;
    }

    public boolean isDeliveringNow() {
        return deliveringNow;
    }

    public void setDeliveringNow(boolean deliveringNow) {
        this.deliveringNow = deliveringNow;
    }

    /**
     * The getter keeps the is-prefix in front of the field name, which gives isHasOnlinePayment.
     */
    public boolean isHasOnlinePayment() {
        return hasOnlinePayment;
    }

    public void setHasOnlinePayment(boolean hasOnlinePayment) {
        this.hasOnlinePayment = hasOnlinePayment;
    }

    public boolean isShowOnlinePaymentText() {
        return showOnlinePaymentText;
    }

    public void setShowOnlinePaymentText(boolean showOnlinePaymentText) {
        this.showOnlinePaymentText = showOnlinePaymentText;
    }

    public boolean isShowRating() {
        return showRating;
    }

    public void setShowRating(boolean showRating) {
        this.showRating = showRating;
    }

    public RestaurantOffer getOffer() {
        return offer;
    }

    public void setOffer(RestaurantOffer offer) {
        this.offer = offer;
    }

    public DeliveryInfo getDeliveryInfo() {
        return deliveryInfo;
    }

    public void setDeliveryInfo(DeliveryInfo deliveryInfo) {
        this.deliveryInfo = deliveryInfo;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }


}
