/*
 * Gson model for one Careem ride product in an availability response: seat capacity, image,
 * display name, now and later availability flags, booking and cancellation time limits, nested
 * price details, id and display order. The ints and booleans are primitives, so a missing key
 * reads as 0 or false and cannot be told apart from a real zero or false. The nested
 * CareemProductPriceDetails is built by Gson from the "price_details" object and stays null when
 * that object is absent.
 */
package com.obrivia.app.models.cabridebookingcareem;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CareemProduct {

    @SerializedName("capacity")
    @Expose
    private int capacity;
    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("display_name")
    @Expose
    private String displayName;
    /**
     * The key spelling decides which JSON key is read; if it no longer matches the response
     * exactly, this flag silently stays false.
     */
    @SerializedName("availibility_now")
    @Expose
    private boolean availibilityNow;
    /**
     * Same rule as the now flag: the exact key text must match the response, or the value defaults
     * to false.
     */
    @SerializedName("availibility_later")
    @Expose
    private boolean availibilityLater;
    @SerializedName("minimum_time_to_book")
    @Expose
    private int minimumTimeToBook;
    @SerializedName("maximum_time_to_cancel_now")
    @Expose
    private int maximumTimeToCancelNow;
    @SerializedName("maximum_time_to_cancel_later")
    @Expose
    private int maximumTimeToCancelLater;
    /**
     * Null when the response has no "price_details", so read its fields only after a null check.
     */
    @SerializedName("price_details")
    @Expose
    private CareemProductPriceDetails priceDetails;
    /**
     * Primitive int, so a product sent without an id reads as 0; a real id above Integer.MAX_VALUE
     * makes Gson fail the whole parse.
     */
    @SerializedName("product_id")
    @Expose
    private int productId;
    /**
     * A missing display_order reads as 0, so such products all tie with each other in any ordering
     * by this field.
     */
    @SerializedName("display_order")
    @Expose
    private int displayOrder;

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isAvailibilityNow() {
        return availibilityNow;
    }

    public void setAvailibilityNow(boolean availibilityNow) {
        this.availibilityNow = availibilityNow;
    }

    public boolean isAvailibilityLater() {
        return availibilityLater;
    }

    public void setAvailibilityLater(boolean availibilityLater) {
        this.availibilityLater = availibilityLater;
    }

    public int getMinimumTimeToBook() {
        return minimumTimeToBook;
    }

    public void setMinimumTimeToBook(int minimumTimeToBook) {
        this.minimumTimeToBook = minimumTimeToBook;
    }

    public int getMaximumTimeToCancelNow() {
        return maximumTimeToCancelNow;
    }

    public void setMaximumTimeToCancelNow(int maximumTimeToCancelNow) {
        this.maximumTimeToCancelNow = maximumTimeToCancelNow;
    }

    public int getMaximumTimeToCancelLater() {
        return maximumTimeToCancelLater;
    }

    public void setMaximumTimeToCancelLater(int maximumTimeToCancelLater) {
        this.maximumTimeToCancelLater = maximumTimeToCancelLater;
    }

    public CareemProductPriceDetails getPriceDetails() {
        return priceDetails;
    }

    public void setPriceDetails(CareemProductPriceDetails priceDetails) {
        this.priceDetails = priceDetails;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

}
