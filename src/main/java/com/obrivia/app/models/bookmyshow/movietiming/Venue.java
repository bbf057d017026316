/*
 * Names one venue by its code and display name and lists its Timing entries for a date.
 * TheatreList holds a list of these per date. getTiming returns null when the reply has no
 * "timing" key.
 */
package com.obrivia.app.models.bookmyshow.movietiming;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A venue and its show times for one date.
 */
public class Venue {

    @SerializedName("venueCode")
    @Expose
    private String venueCode;

    @SerializedName("venueName")
    @Expose
    private String venueName;

    @SerializedName("timing")
    @Expose
    private List<Timing> timing;

    public String getVenueCode() {
        return venueCode;
    }

    public String getVenueName() {
        return venueName;
    }

    public List<Timing> getTiming() {
        return timing;
    }
}
