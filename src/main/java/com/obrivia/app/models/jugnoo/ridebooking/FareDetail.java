/*
 * Gson binding for the fare breakdown in a ride-booking response, mapped to snake_case keys by
 * @SerializedName and kept by @Expose. It shares several keys with the fare-listing FareDetail but
 * is a separate class. Here the per-minute fare is a Float, and the class adds
 * time_included_in_base_fare and night_fare_applicable while it has no distance unit or eta
 * fields. Boxed types leave absent keys null.
 */
package com.obrivia.app.models.jugnoo.ridebooking;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FareDetail {

    @SerializedName("fare_fixed")
    @Expose
    private Integer fareFixed;
    @SerializedName("fare_per_km")
    @Expose
    private Integer farePerKm;
    /**
     * A Float holds about seven significant digits. A value like 1.25 is stored exactly, but
     * copying a Double from the listing model may round it.
     */
    @SerializedName("fare_per_min")
    @Expose
    private Float farePerMin;
    @SerializedName("distance_included_in_base_fare")
    @Expose
    private Integer distanceIncludedInBaseFare;
    @SerializedName("time_included_in_base_fare")
    @Expose
    private Integer timeIncludedInBaseFare;
    /**
     * This is held as an Integer, so the JSON value must be a number. Gson will not turn true or
     * false into it and fails the parse instead.
     */
    @SerializedName("night_fare_applicable")
    @Expose
    private Integer nightFareApplicable;
    @SerializedName("fare_per_waiting_min")
    @Expose
    private Integer farePerWaitingMin;
    /**
     * This is null until set or parsed, and the getter hands back this list itself.
     */
    @SerializedName("surcharge")
    @Expose
    private List<Surcharge> surcharge = null;

    public Integer getFareFixed() {
        return fareFixed;
    }

    public void setFareFixed(Integer fareFixed) {
        this.fareFixed = fareFixed;
    }

    public Integer getFarePerKm() {
        return farePerKm;
    }

    public void setFarePerKm(Integer farePerKm) {
        this.farePerKm = farePerKm;
    }

    public Float getFarePerMin() {
        return farePerMin;
    }

    public void setFarePerMin(Float farePerMin) {
        this.farePerMin = farePerMin;
    }

    public Integer getDistanceIncludedInBaseFare() {
        return distanceIncludedInBaseFare;
    }

    public void setDistanceIncludedInBaseFare(Integer distanceIncludedInBaseFare) {
        this.distanceIncludedInBaseFare = distanceIncludedInBaseFare;
    }

    public Integer getTimeIncludedInBaseFare() {
        return timeIncludedInBaseFare;
    }

    public void setTimeIncludedInBaseFare(Integer timeIncludedInBaseFare) {
        this.timeIncludedInBaseFare = timeIncludedInBaseFare;
    }

    public Integer getNightFareApplicable() {
        return nightFareApplicable;
    }

    public void setNightFareApplicable(Integer nightFareApplicable) {
        this.nightFareApplicable = nightFareApplicable;
    }

    public Integer getFarePerWaitingMin() {
        return farePerWaitingMin;
    }

    public void setFarePerWaitingMin(Integer farePerWaitingMin) {
        this.farePerWaitingMin = farePerWaitingMin;
    }

    public List<Surcharge> getSurcharge() {
        return surcharge;
    }

    public void setSurcharge(List<Surcharge> surcharge) {
        this.surcharge = surcharge;
    }

}
