/*
 * Serializable dineout transaction description, a TData subtype that Gson fills from JSON booking
 * fields: booking id, restaurant details, date, time, status, phone and a cancel flag. Several
 * Java field names differ from their JSON keys, so the @SerializedName strings, not the field
 * names, decide what is read and written. An instance comes either from the full constructor or
 * from the empty one followed by setters.
 */
package com.obrivia.app.models.transaction.transactioncategory;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obrivia.app.models.transaction.TData;

/**
 * This class defines the Dineout transaction
 */

public class TransactionDineout extends TData {
    @SerializedName("booking_id")
    @Expose
    private String bookingId;

    @SerializedName("restaurant_name")
    @Expose
    private String restaurantName;

    @SerializedName("restaurant_address")
    @Expose
    private String restaurantAddress;

    /**
     * Stored as diningDate but read from and written to the JSON key bookingDate. Date and time
     * both stay raw strings, and nothing here parses them.
     */
    @SerializedName("bookingDate")
    @Expose
    private String diningDate;

    /**
     * Matched against the key bookigTime exactly as it is spelled here, so changing this string
     * changes which JSON field fills diningTime.
     */
    @SerializedName("bookigTime")
    @Expose
    private String diningTime;

    @SerializedName("bookingStatus")
    @Expose
    private String bookingStatus;

    @SerializedName("phone")
    @Expose
    private String phone;

    /**
     * Filled from the showCancel key. It is a primitive boolean, so a missing key leaves it false.
     */
    @SerializedName("showCancel")
    @Expose
    private boolean isCancellable;

    public TransactionDineout(String bookingId, String restaurantName, String restaurantAddress, String diningDate, String diningTime,
                              String bookingStatus, String phone, boolean isCancellable) {
        this.bookingId = bookingId;
        this.restaurantName = restaurantName;
        this.restaurantAddress = restaurantAddress;
        this.diningDate = diningDate;
        this.diningTime = diningTime;
        this.bookingStatus = bookingStatus;
        this.phone = phone;
        this.isCancellable = isCancellable;
    }

    /**
     * Leaves every String null and the cancel flag false until the setters or deserialization
     * supply values.
     */
    public TransactionDineout() {
    }

    public String getBookingId() {
        return bookingId;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    public String getRestaurantName() {
        return restaurantName;
    }

    public void setRestaurantName(String restaurantName) {
        this.restaurantName = restaurantName;
    }

    public String getRestaurantAddress() {
        return restaurantAddress;
    }

    public void setRestaurantAddress(String restaurantAddress) {
        this.restaurantAddress = restaurantAddress;
    }

    public String getDiningDate() {
        return diningDate;
    }

    public void setDiningDate(String diningDate) {
        this.diningDate = diningDate;
    }

    public String getDiningTime() {
        return diningTime;
    }

    public void setDiningTime(String diningTime) {
        this.diningTime = diningTime;
    }

    public String getBookingStatus() {
        return bookingStatus;
    }

    public void setBookingStatus(String bookingStatus) {
        this.bookingStatus = bookingStatus;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean getIsCancellable() {
        return isCancellable;
    }

    public void setIsCancellable(boolean isCancellable) {
        this.isCancellable = isCancellable;
    }

}
