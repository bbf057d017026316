/*
 * Gson target for a payment methods reply: the identifier of the method used last, plus the list
 * of available PaymentOptions.
 */
package com.obrivia.app.models.cabridebookinguber;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PaymentMethodResponse {

    @Expose
    @SerializedName("last_used")
    private String lastUsedPaymentMethod = null;
    @Expose
    @SerializedName("payment_methods")
    private ArrayList<PaymentOptions> paymentMethods = null;

    public String getLastUsedPaymentMethod() {
        return lastUsedPaymentMethod;
    }

    public void setLastUsedPaymentMethod(String lastUsedPaymentMethod) {
        this.lastUsedPaymentMethod = lastUsedPaymentMethod;
    }

    public ArrayList<PaymentOptions> getPaymentMethods() {
        return paymentMethods;
    }

    public void setPaymentMethods(ArrayList<PaymentOptions> paymentMethods) {
        this.paymentMethods = paymentMethods;
    }

}
