/*
 * Gson binding for a fare estimate. Each private field is tied to a snake_case JSON key by
 * @SerializedName, and @Expose keeps it when Gson is built to exclude unannotated fields. Every
 * numeric field is a boxed Integer, so a key missing from the JSON leaves null rather than 0, and
 * callers must check before unboxing. The accessors only read or write the field, with no
 * validation or unit conversion.
 */
package com.obrivia.app.models.jugnoo.fareestimation;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Fare {

    @SerializedName("min_fare")
    @Expose
    private Integer minFare;
    @SerializedName("max_fare")
    @Expose
    private Integer maxFare;
    @SerializedName("ride_distance")
    @Expose
    private Integer rideDistance;
    /**
     * The distance is a bare Integer, and this string is the only record of its unit, so read the
     * two together.
     */
    @SerializedName("ride_distance_unit")
    @Expose
    private String rideDistanceUnit;
    /**
     * Ride time comes as a min/max pair that shares the unit in ride_time_unit. Nothing here
     * checks that the min does not exceed the max.
     */
    @SerializedName("min_ride_time")
    @Expose
    private Integer minRideTime;
    @SerializedName("max_ride_time")
    @Expose
    private Integer maxRideTime;
    @SerializedName("ride_time_unit")
    @Expose
    private String rideTimeUnit;
    @SerializedName("convenience_charge")
    @Expose
    private Integer convenienceCharge;

    public Integer getApproxFare() {
        return approxFare;
    }

    public void setApproxFare(Integer approxFare) {
        this.approxFare = approxFare;
    }

    /**
     * This field is declared after its accessors. Gson binds by annotation, not by position, so
     * the order has no effect.
     */
    @SerializedName("approx_fare")
    @Expose
    private Integer approxFare;

    public Integer getMinFare() {
        return minFare;
    }

    public void setMinFare(Integer minFare) {
        this.minFare = minFare;
    }

    public Integer getMaxFare() {
        return maxFare;
    }

    public void setMaxFare(Integer maxFare) {
        this.maxFare = maxFare;
    }

    public Integer getRideDistance() {
        return rideDistance;
    }

    public void setRideDistance(Integer rideDistance) {
        this.rideDistance = rideDistance;
    }

    public String getRideDistanceUnit() {
        return rideDistanceUnit;
    }

    public void setRideDistanceUnit(String rideDistanceUnit) {
        this.rideDistanceUnit = rideDistanceUnit;
    }

    public Integer getMinRideTime() {
        return minRideTime;
    }

    public void setMinRideTime(Integer minRideTime) {
        this.minRideTime = minRideTime;
    }

    public Integer getMaxRideTime() {
        return maxRideTime;
    }

    public void setMaxRideTime(Integer maxRideTime) {
        this.maxRideTime = maxRideTime;
    }

    public String getRideTimeUnit() {
        return rideTimeUnit;
    }

    public void setRideTimeUnit(String rideTimeUnit) {
        this.rideTimeUnit = rideTimeUnit;
    }

    public Integer getConvenienceCharge() {
        return convenienceCharge;
    }

    public void setConvenienceCharge(Integer convenienceCharge) {
        this.convenienceCharge = convenienceCharge;
    }

}
