/*
 * Mutable row of cab-option data: a display name, an integer ETA, an API type tag, and fare,
 * product, distance and surcharge details kept as strings. Values only pass through getters and
 * setters with no validation or conversion, so strings keep whatever format the caller supplies.
 */
package com.obrivia.app.models;

public class RecyclerCabsAdapterData {
    /**
     * The two API type tags meant for apiType; setApiType accepts any string, so the class itself
     * does not enforce these values.
     */
    public static final String JUGNOO_API = "jugnoo_api";
    public static final String OLA_API = "ola_api";

    private String displayName;
    /**
     * Only numeric field, so an ETA that was never set reads as 0 rather than null.
     */
    private int eta;
    private String baseFare;
    private String apiType;
    private String productId;
    private String driverDistance;
    private String surchargeValue;
    private String careemSurchargeToken;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getEta() {
        return eta;
    }

    public void setEta(int eta) {
        this.eta = eta;
    }

    public String getBaseFare() {
        return baseFare;
    }

    public void setBaseFare(String baseFare) {
        this.baseFare = baseFare;
    }

    public String getApiType() {
        return apiType;
    }

    public void setApiType(String apiType) {
        this.apiType = apiType;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getDriverDistance() {
        return driverDistance;
    }

    public void setDriverDistance(String driverDistance) {
        this.driverDistance = driverDistance;
    }

    public String getSurchargeValue() {
        return surchargeValue;
    }

    public void setSurchargeValue(String surchargeValue) {
        this.surchargeValue = surchargeValue;
    }

    public String getCareemSurchargeToken() {
        return careemSurchargeToken;
    }

    public void setCareemSurchargeToken(String careemSurchargeToken) {
        this.careemSurchargeToken = careemSurchargeToken;
    }
}
