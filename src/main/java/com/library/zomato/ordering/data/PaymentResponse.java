/*
 * Holds the answer to placing an order or returning from the gateway. It carries a status string
 * and a numeric code, a message, the checkout and response URLs, a track id and a ZTab. It also
 * says whether the screen should be dismissed and after how long. Every field is a plain value
 * written through its setter, and none is derived from another.
 */
package com.library.zomato.ordering.data;

import java.io.Serializable;

/**
 * The answer to placing an order (or to the gateway redirect).
 */
public class PaymentResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private String status;
    /**
     * The code is an int and the status a String; the two are stored apart and neither is checked
     * against the other.
     */
    private int code;
    private String message;
    private String checkoutUrl;
    private String responseUrl;
    private String trackId;
    private ZTab tab;
    /**
     * Stays 0 until set; this class fixes no unit for it.
     */
    private int timeToDismiss;
    private boolean shouldDismiss;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCheckoutUrl() {
        return checkoutUrl;
    }

    public void setCheckoutUrl(String checkoutUrl) {
        this.checkoutUrl = checkoutUrl;
    }

    public String getResponseUrl() {
        return responseUrl;
    }

    public void setResponseUrl(String responseUrl) {
        this.responseUrl = responseUrl;
    }

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public ZTab getTab() {
        return tab;
    }

    public void setTab(ZTab tab) {
        this.tab = tab;
    }

    public int getTimeToDismiss() {
        return timeToDismiss;
    }

    public void setTimeToDismiss(int timeToDismiss) {
        this.timeToDismiss = timeToDismiss;
    }

    /**
     * Getter for shouldDismiss under a different name; setShouldDismiss is its matching setter.
     */
    public boolean shouldAppDismiss() {
        return shouldDismiss;
    }

    public void setShouldDismiss(boolean shouldDismiss) {
        this.shouldDismiss = shouldDismiss;
    }


}
