/*
 * Holds a ride price breakdown as Gson reads it: per-minute and per-distance rates, a base, a
 * minimum, a cancellation fee, a distance unit, a currency code and a service fee list. The
 * numeric fields are doubles. Each of base, minimum, costPerDistance and cancellationFee has a
 * second setter that takes an Integer and widens it into the same field.
 */
package com.obrivia.app.models.rideavailabilityuber;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PriceDetails {

    /**
     * The list starts empty, so with the default constructor a response without "service_fees"
     * yields an empty list rather than null. Its element type is Object, so Gson builds generic
     * values such as maps, lists, numbers or strings for each element.
     */
    @SerializedName("service_fees")
    @Expose
    private List<Object> serviceFees = new ArrayList<Object>();
    @SerializedName("cost_per_minute")
    @Expose
    private double costPerMinute;
    /**
     * distanceUnit and currencyCode are plain strings; the numeric fields are not converted by
     * unit or currency here.
     */
    @SerializedName("distance_unit")
    @Expose
    private String distanceUnit;
    @SerializedName("minimum")
    @Expose
    private double minimum;
    @SerializedName("cost_per_distance")
    @Expose
    private double costPerDistance;
    @SerializedName("base")
    @Expose
    private double base;
    @SerializedName("cancellation_fee")
    @Expose
    private double cancellationFee;

    @SerializedName("currency_code")
    @Expose
    private String currencyCode;

    /**
     * @return The currencyCode
     */
    public String getCurrencyCode() {
        return currencyCode;
    }

    /**
     * @param currencyCode The currency_code
     */
    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    /**
     * @return The serviceFees
     */
    public List<Object> getServiceFees() {
        return serviceFees;
    }

    /**
     * @param serviceFees The service_fees
     */
    public void setServiceFees(List<Object> serviceFees) {
        this.serviceFees = serviceFees;
    }

    /**
     * @return The costPerMinute
     */
    public double getCostPerMinute() {
        return costPerMinute;
    }

    /**
     * @param costPerMinute The cost_per_minute
     */
    public void setCostPerMinute(double costPerMinute) {
        this.costPerMinute = costPerMinute;
    }

    /**
     * @return The distanceUnit
     */
    public String getDistanceUnit() {
        return distanceUnit;
    }

    /**
     * @param distanceUnit The distance_unit
     */
    public void setDistanceUnit(String distanceUnit) {
        this.distanceUnit = distanceUnit;
    }

    /**
     * @return The minimum
     */
    public double getMinimum() {
        return minimum;
    }

    /**
     * @param minimum The minimum
     */
    public void setMinimum(double minimum) {
        this.minimum = minimum;
    }


    /**
     * This overload is chosen only for an Integer-typed argument. A call such as setMinimum(5)
     * binds to the double setter through widening, because that needs no boxing. Unboxing here
     * throws NullPointerException when the argument is null.
     */
    public void setMinimum(Integer minimum) {

        this.minimum = minimum;
    }
    /**
     * @return The costPerDistance
     */
    public double getCostPerDistance() {
        return costPerDistance;
    }

    /**
     * @param costPerDistance The cost_per_distance
     */
    public void setCostPerDistance(double costPerDistance) {
        this.costPerDistance = costPerDistance;
    }


    /**
     * Follows the same Integer overload pattern as setMinimum: an Integer 3 is stored as 3.0.
     */
    public void setCostPerDistance(Integer costPerDistance) {
        this.costPerDistance = costPerDistance;
    }
    /**
     * @return The base
     */
    public double getBase() {
        return base;
    }

    /**
     * @param base The base
     */
    public void setBase(double base) {
        this.base = base;
    }


    public void setBase(Integer base) {
        this.base = base;
    }
    /**
     * @return The cancellationFee
     */
    public double getCancellationFee() {
        return cancellationFee;
    }

    /**
     * @param cancellationFee The cancellation_fee
     */
    public void setCancellationFee(double cancellationFee) {
        this.cancellationFee = cancellationFee;
    }

    /**
     * As with the other Integer overloads, a null argument throws NullPointerException on
     * unboxing.
     */
    public void setCancellationFee(Integer cancellationFee) {
        this.cancellationFee = cancellationFee;
    }

}
