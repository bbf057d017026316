/*
 * Pairs a payment method id with its type string. This model has setters as well as getters, so it
 * can be filled locally as well as read from a reply.
 */
package com.obrivia.app.models.cabridebookinguber;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One Uber payment method.
 */
public class PaymentOptions {

    @SerializedName("payment_method_id")
    @Expose
    private String paymentMethodId;

    @SerializedName("type")
    @Expose
    private String type;

    public String getPaymentMethodId() {
        return paymentMethodId;
    }

    public void setPaymentMethodId(String paymentMethodId) {
        this.paymentMethodId = paymentMethodId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
