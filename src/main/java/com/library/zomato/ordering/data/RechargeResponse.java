/*
 * Holds the answer to a wallet top-up: status, message, the checkout and response URLs, and
 * whether to show the message. It has the same URL fields as PaymentResponse but no code, track id
 * or dismiss timing.
 */
package com.library.zomato.ordering.data;

import java.io.Serializable;

/**
 * The answer to a wallet top-up request.
 */
public class RechargeResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private String status;
    private String message;
    private String checkoutUrl;
    private String responseUrl;
    private boolean showMessage;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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

    /**
     * Getter for showMessage; returns false until setShowMessage(true) is called.
     */
    public boolean shouldShowMessage() {
        return showMessage;
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }


}
