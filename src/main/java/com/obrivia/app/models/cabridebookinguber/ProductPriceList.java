/*
 * Maps one product's price details from JSON through Gson: base, minimum, per-minute and
 * per-distance rates, cancellation fee, currency and a list of service fees. Gson binds only the
 * fields marked @Expose and named by @SerializedName, and everything is read and written through
 * plain getters and setters with no derived values.
 */
package com.obrivia.app.models.cabridebookinguber;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductPriceList {
    @SerializedName("service_fees")
    @Expose
    private List<UberServiceCharges> uberServiceChargesList = null;
    @SerializedName("cost_per_minute")
    @Expose
    private Double costPerMinute;
    @SerializedName("distance_unit")
    @Expose
    private String distanceUnit;
    @SerializedName("minimum")
    @Expose
    private Double minimum;
    @SerializedName("cost_per_distance")
    @Expose
    private Double costPerDistance;
    @SerializedName("base")
    @Expose
    private Double base;
    @SerializedName("cancellation_fee")
    @Expose
    private Double cancellationFee;
    @SerializedName("currency_code")
    @Expose
    private String currencyCode;

    public List<UberServiceCharges> getUberServiceChargesList() {
        return uberServiceChargesList;
    }

    public void setUberServiceChargesList(List<UberServiceCharges> uberServiceChargesList) {
        this.uberServiceChargesList = uberServiceChargesList;
    }

    public Double getCostPerMinute() {
        return costPerMinute;
    }

    public void setCostPerMinute(Double costPerMinute) {
        this.costPerMinute = costPerMinute;
    }

    public String getDistanceUnit() {
        return distanceUnit;
    }

    public void setDistanceUnit(String distanceUnit) {
        this.distanceUnit = distanceUnit;
    }

    public Double getMinimum() {
        return minimum;
    }

    public void setMinimum(Double minimum) {
        this.minimum = minimum;
    }

    public Double getCostPerDistance() {
        return costPerDistance;
    }

    public void setCostPerDistance(Double costPerDistance) {
        this.costPerDistance = costPerDistance;
    }

    public Double getBase() {
        return base;
    }

    public void setBase(Double base) {
        this.base = base;
    }

    public Double getCancellationFee() {
        return cancellationFee;
    }

    public void setCancellationFee(Double cancellationFee) {
        this.cancellationFee = cancellationFee;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }
}
