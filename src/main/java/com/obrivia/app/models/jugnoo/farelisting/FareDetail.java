/*
 * Gson binding for one fare-listing entry: a fixed fare, distance, per-minute and waiting rates,
 * the distance covered by the fixed fare, an eta with its unit, and a surcharge list. Fields map
 * to snake_case keys through @SerializedName and are kept by @Expose. All of them are boxed, so an
 * absent key yields null, and the accessors pass values straight through.
 */
package com.obrivia.app.models.jugnoo.farelisting;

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
     * Unlike the other rates this is a Double, so a fractional JSON value such as 1.5 parses. Gson
     * rejects 1.5 for an Integer field with a JsonSyntaxException.
     */
    @SerializedName("fare_per_min")
    @Expose
    private Double farePerMin;
    @SerializedName("distance_included_in_base_fare")
    @Expose
    private Integer distanceIncludedInBaseFare;
    @SerializedName("distance_unit")
    @Expose
    private String distanceUnit;
    @SerializedName("fare_per_waiting_min")
    @Expose
    private Integer farePerWaitingMin;
    @SerializedName("eta")
    @Expose
    private Integer eta;
    @SerializedName("eta_unit")
    @Expose
    private String etaUnit;
    /**
     * This starts as null and stays null when the key is absent. getSurcharge returns this same
     * list, so callers must null-check it, and any change they make to it shows here.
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

    public Double getFarePerMin() {
        return farePerMin;
    }

    public void setFarePerMin(Double farePerMin) {
        this.farePerMin = farePerMin;
    }

    public Integer getDistanceIncludedInBaseFare() {
        return distanceIncludedInBaseFare;
    }

    public void setDistanceIncludedInBaseFare(Integer distanceIncludedInBaseFare) {
        this.distanceIncludedInBaseFare = distanceIncludedInBaseFare;
    }

    public String getDistanceUnit() {
        return distanceUnit;
    }

    public void setDistanceUnit(String distanceUnit) {
        this.distanceUnit = distanceUnit;
    }

    public Integer getFarePerWaitingMin() {
        return farePerWaitingMin;
    }

    public void setFarePerWaitingMin(Integer farePerWaitingMin) {
        this.farePerWaitingMin = farePerWaitingMin;
    }

    public Integer getEta() {
        return eta;
    }

    public void setEta(Integer eta) {
        this.eta = eta;
    }

    public String getEtaUnit() {
        return etaUnit;
    }

    public void setEtaUnit(String etaUnit) {
        this.etaUnit = etaUnit;
    }

    public List<Surcharge> getSurcharge() {
        return surcharge;
    }

    public void setSurcharge(List<Surcharge> surcharge) {
        this.surcharge = surcharge;
    }

}
