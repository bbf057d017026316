/*
 * Holds one transaction row as Gson reads it from transaction_time, transaction_detail,
 * transaction_cost and merchant_logo, with a getter and setter for each field.
 */
package com.obrivia.app.models.profile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Transactions {
    /**
     * The time is kept as the server's string; this class does no date parsing or time zone
     * handling.
     */
    @Expose
    @SerializedName("transaction_time")
    private String transactionTime;

    @Expose
    @SerializedName("transaction_detail")
    private String transactionDetail;

    /**
     * The cost also stays a string, so any currency symbol or formatting from the server is kept,
     * and callers must parse it before doing arithmetic.
     */
    @Expose
    @SerializedName("transaction_cost")
    private String transactionCost;

    /**
     * merchant_logo is stored as text and returned unchanged by the getter.
     */
    @Expose
    @SerializedName("merchant_logo")
    private String merchantLogo;

    /**
     * @return The merchantLogo
     */
    public String getMerchantLogo() {
        return merchantLogo;
    }

    /**
     * @param merchantLogo The merchant_logo
     */
    public void setMerchantLogo(String merchantLogo) {
        this.merchantLogo = merchantLogo;
    }

    /**
     * @return The transactionTime
     */
    public String getTransactionTime() {
        return transactionTime;
    }

    /**
     * @param transactionTime The transaction_time
     */
    public void setTransactionTime(String transactionTime) {
        this.transactionTime = transactionTime;
    }

    /**
     * @return The transactionDetail
     */
    public String getTransactionDetail() {
        return transactionDetail;
    }

    /**
     * @param transactionDetail The transaction_detail
     */
    public void setTransactionDetail(String transactionDetail) {
        this.transactionDetail = transactionDetail;
    }

    /**
     * @return The transactionCost
     */
    public String getTransactionCost() {
        return transactionCost;
    }

    /**
     * @param transactionCost The transaction_cost
     */
    public void setTransactionCost(String transactionCost) {
        this.transactionCost = transactionCost;
    }

}
