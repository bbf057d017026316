package com.obrivia.app.models.cabridebookingcareem;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Time estimate (seconds) of one Careem product.
 */
public class CareemProductEstimate {

    @SerializedName("product_id")
    @Expose
    private int productId;

    @SerializedName("eta")
    @Expose
    private int eta;

    public int getProductId() {
        return productId;
    }

    public int getEta() {
        return eta;
    }
}
