/*
 * Mutable request object for booking an Ola ride, filled through setters with pickup and drop
 * coordinates, pickup mode, seats, coupon, package and sub-category. It has no Gson annotations,
 * so when Gson serializes it the JSON keys are the snake_case field names, not the camelCase
 * accessor names.
 */
package com.obrivia.app.models.cabridebookingola;

public class OlaCabRideBookingRequest {
    // Default category
    private String category = "";
    /**
     * Coordinates are boxed Doubles, so an unset one stays null rather than 0.0, and Gson leaves
     * null fields out of its output by default.
     */
    private Double pickup_lat;
    private Double pickup_lng;
    private Double drop_lat;
    private Double drop_lng;
    /**
     * These String fields default to null, unlike category, which starts as an empty string and so
     * is always written when serialized.
     */
    private String pickup_mode;
    private String seats;
    private String coupon_code;
    private String package_id;
    private String sub_category;

    /**
     * Leaves every field at its default, so a request that is never populated has null coordinates
     * and an empty category.
     */
    public OlaCabRideBookingRequest() {
    }

    /**
     * @return The pickupLat
     */
    public Double getPickupLat() {
        return pickup_lat;
    }

    /**
     * @param pickupLat The pickup_lat
     */
    public void setPickupLat(Double pickupLat) {
        this.pickup_lat = pickupLat;
    }

    /**
     * @return The pickupLng
     */
    public Double getPickupLng() {
        return pickup_lng;
    }

    /**
     * @param pickupLng The pickup_lng
     */
    public void setPickupLng(Double pickupLng) {
        this.pickup_lng = pickupLng;
    }

    /**
     * @return The dropLat
     */
    public Double getDropLat() {
        return drop_lat;
    }

    /**
     * @param dropLat The drop_lat
     */
    public void setDropLat(Double dropLat) {
        this.drop_lat = dropLat;
    }

    /**
     * @return The dropLng
     */
    public Double getDropLng() {
        return drop_lng;
    }

    /**
     * @param dropLng The drop_lng
     */
    public void setDropLng(Double dropLng) {
        this.drop_lng = dropLng;
    }

    public String getPickupMode() {
        return pickup_mode;
    }

    public void setPickupMode(String pickupMode) {
        this.pickup_mode = pickupMode;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSeats() {
        return seats;
    }

    public void setSeats(String seats) {
        this.seats = seats;
    }

    /**
     * These accessors keep the underscore in their names, unlike the coordinate ones, so
     * bean-style tools see properties such as coupon_code.
     */
    public String getCoupon_code() {
        return coupon_code;
    }

    public void setCoupon_code(String coupon_code) {
        this.coupon_code = coupon_code;
    }

    public String getPackage_id() {
        return package_id;
    }

    public void setPackage_id(String package_id) {
        this.package_id = package_id;
    }

    public String getSub_category() {
        return sub_category;
    }

    public void setSub_category(String sub_category) {
        this.sub_category = sub_category;
    }
}
