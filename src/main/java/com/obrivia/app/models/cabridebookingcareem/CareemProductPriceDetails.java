/*
 * Gson model for the tariff of a Careem product: base and minimum fares for rides now and later,
 * per-distance and per-hour costs, cancellation fees, plus the distance unit and currency code.
 * Every amount is a primitive int, so a missing key reads as 0, and a fractional number such as
 * 2.5 in the JSON makes Gson throw a parse error instead of rounding.
 */
package com.obrivia.app.models.cabridebookingcareem;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CareemProductPriceDetails {

    /**
     * The now and later fields form two parallel sets (base, minimum, cancellation fee); read the
     * set that matches the booking type.
     */
    @SerializedName("base_now")
    @Expose
    private int baseNow;
    @SerializedName("base_later")
    @Expose
    private int baseLater;
    /**
     * Priced per distanceUnit, so a distance must be in that unit first; for example 3 units at a
     * cost of 2 gives 6 in currencyCode.
     */
    @SerializedName("cost_per_distance")
    @Expose
    private int costPerDistance;
    @SerializedName("distance_unit")
    @Expose
    private String distanceUnit;
    /**
     * The amounts carry no currency themselves; this string is the only place that says which
     * currency they are in.
     */
    @SerializedName("currency_code")
    @Expose
    private String currencyCode;
    @SerializedName("minimum_now")
    @Expose
    private int minimumNow;
    @SerializedName("minimum_later")
    @Expose
    private int minimumLater;
    @SerializedName("cost_per_hour")
    @Expose
    private int costPerHour;
    @SerializedName("cancellation_fee_later")
    @Expose
    private int cancellationFeeLater;
    @SerializedName("cancellation_fee_now")
    @Expose
    private int cancellationFeeNow;

    public int getBaseNow() {
        return baseNow;
    }

    public void setBaseNow(int baseNow) {
        this.baseNow = baseNow;
    }

    public int getBaseLater() {
        return baseLater;
    }

    public void setBaseLater(int baseLater) {
        this.baseLater = baseLater;
    }

    public int getCostPerDistance() {
        return costPerDistance;
    }

    public void setCostPerDistance(int costPerDistance) {
        this.costPerDistance = costPerDistance;
    }

    public String getDistanceUnit() {
        return distanceUnit;
    }

    public void setDistanceUnit(String distanceUnit) {
        this.distanceUnit = distanceUnit;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public int getMinimumNow() {
        return minimumNow;
    }

    public void setMinimumNow(int minimumNow) {
        this.minimumNow = minimumNow;
    }

    public int getMinimumLater() {
        return minimumLater;
    }

    public void setMinimumLater(int minimumLater) {
        this.minimumLater = minimumLater;
    }

    public int getCostPerHour() {
        return costPerHour;
    }

    public void setCostPerHour(int costPerHour) {
        this.costPerHour = costPerHour;
    }

    public int getCancellationFeeLater() {
        return cancellationFeeLater;
    }

    public void setCancellationFeeLater(int cancellationFeeLater) {
        this.cancellationFeeLater = cancellationFeeLater;
    }

    public int getCancellationFeeNow() {
        return cancellationFeeNow;
    }

    public void setCancellationFeeNow(int cancellationFeeNow) {
        this.cancellationFeeNow = cancellationFeeNow;
    }
}
