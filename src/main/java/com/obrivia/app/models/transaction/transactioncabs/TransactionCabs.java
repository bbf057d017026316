/*
 * Cab booking record that is either filled by Gson or built with the ten-argument constructor,
 * then read through getters; it has no setters. The amount, date, time and coordinates are all
 * kept as strings, so callers must parse them, for example with Double.parseDouble on pickupLat. A
 * blank or malformed value throws at that parse, not during deserialization.
 */
package com.obrivia.app.models.transaction.transactioncabs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obrivia.app.models.transaction.TData;

/**
 * A cab booking in the transaction history (categories 2 to 4). Keys follow TransactionDineout.
 */
public class TransactionCabs extends TData {

    @SerializedName("booking_id")
    @Expose
    private String bookingId;

    @SerializedName("bookingStatus")
    @Expose
    private String bookingStatus;

    @SerializedName("bookingAmount")
    @Expose
    private String bookingAmount;

    @SerializedName("bookingDate")
    @Expose
    private String bookingDate;

    /**
     * The JSON key "bookigTime" is matched exactly as written; changing the key string stops
     * existing responses from being read, while the Java field name can change freely.
     */
    @SerializedName("bookigTime")
    @Expose
    private String bookigTime;

    /**
     * The JSON key is "showCancel" while the field is isCancellable; an absent key reads as false.
     */
    @SerializedName("showCancel")
    @Expose
    private boolean isCancellable;

    @SerializedName("pickupLat")
    @Expose
    private String pickupLat;

    @SerializedName("pickupLng")
    @Expose
    private String pickupLng;

    @SerializedName("dropLat")
    @Expose
    private String dropLat;

    @SerializedName("dropLng")
    @Expose
    private String dropLng;

    /**
     * Arguments are assigned in the order given with no checks; the four coordinate strings come
     * last, pickup before drop and latitude before longitude.
     */
    public TransactionCabs(String bookingId, String bookingStatus, String bookingAmount, String bookingDate, String bookigTime, boolean isCancellable, String pickupLat, String pickupLng, String dropLat, String dropLng) {
        this.bookingId = bookingId;
        this.bookingStatus = bookingStatus;
        this.bookingAmount = bookingAmount;
        this.bookingDate = bookingDate;
        this.bookigTime = bookigTime;
        this.isCancellable = isCancellable;
        this.pickupLat = pickupLat;
        this.pickupLng = pickupLng;
        this.dropLat = dropLat;
        this.dropLng = dropLng;
    }

    public String getBookingId() {
        return bookingId;
    }

    public String getBookingStatus() {
        return bookingStatus;
    }

    public String getBookingAmount() {
        return bookingAmount;
    }

    public String getBookingDate() {
        return bookingDate;
    }

    public String getBookigTime() {
        return bookigTime;
    }

    public boolean getIsCancellable() {
        return isCancellable;
    }

    public String getPickupLat() {
        return pickupLat;
    }

    public String getPickupLng() {
        return pickupLng;
    }

    public String getDropLat() {
        return dropLat;
    }

    public String getDropLng() {
        return dropLng;
    }
}
