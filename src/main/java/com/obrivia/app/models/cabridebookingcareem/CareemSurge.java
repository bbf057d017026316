/*
 * Holds a surge token, its fare multiplier and its lifetime in minutes, either read from JSON by
 * Gson or built through the constructor.
 */
package com.obrivia.app.models.cabridebookingcareem;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CareemSurge {

    @SerializedName("token")
    @Expose
    private String token;
    /**
     * A double, so a fractional value such as 1.5 is kept, where an int field would make Gson
     * reject it.
     */
    @SerializedName("multiplier")
    @Expose
    private double multiplier;
    @SerializedName("expiry_in_minutes")
    @Expose
    private int expiryInMinutes;

    /**
     * With only this argument constructor and no no-arg one, Gson creates instances without
     * running any constructor, so fields missing from the JSON stay at null or 0.
     */
    public CareemSurge(String token, double multiplier, int expiryInMinutes) {
        this.token = token;
        this.multiplier = multiplier;
        this.expiryInMinutes = expiryInMinutes;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public double getMultiplier() {
        return multiplier;
    }

    public void setMultiplier(double multiplier) {
        this.multiplier = multiplier;
    }

    public int getExpiryInMinutes() {
        return expiryInMinutes;
    }

    public void setExpiryInMinutes(int expiryInMinutes) {
        this.expiryInMinutes = expiryInMinutes;
    }
}
