/*
 * Groups the venues for one date. The date is kept as raw text and is not parsed. getVenues
 * returns null when the reply has no "venues" key.
 */
package com.obrivia.app.models.bookmyshow.movietiming;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The venues showing a movie on one date.
 */
public class TheatreList {

    @SerializedName("date")
    @Expose
    private String date;

    @SerializedName("venues")
    @Expose
    private List<Venue> venues;

    public String getDate() {
        return date;
    }

    public List<Venue> getVenues() {
        return venues;
    }
}
