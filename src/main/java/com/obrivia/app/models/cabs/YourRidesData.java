/*
 * Holds one ride row as seven plain strings with no Gson annotations, filled by hand through
 * setters. bookingId and rideDetails have setters but no getters, so this class can't read them
 * back.
 */
package com.obrivia.app.models.cabs;

/**
 * One row of a ride history list, as shown.
 */
public class YourRidesData {

    /**
     * Every field starts as null, and each getter returns null until its setter has been called.
     */
    private String bookingId;
    private String bookingStatus;
    private String startAddress;
    private String endAddress;
    private String money;
    private String rideDetails;
    private String time;

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    public String getBookingStatus() {
        return bookingStatus;
    }

    public void setBookingStatus(String bookingStatus) {
        this.bookingStatus = bookingStatus;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setRideDetails(String rideDetails) {
        this.rideDetails = rideDetails;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
