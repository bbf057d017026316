/*
 * Gson model for a show-timings response, holding its theatre list; Gson fills the annotated field
 * directly rather than through the setter.
 */
package com.obrivia.app.models.bookmyshow.movietiming;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShowTimings {

    /**
     * Starts as null, not an empty list, so a response without "theatreList" leaves it null and
     * callers must check before iterating.
     */
    @SerializedName("theatreList")
    @Expose
    private List<TheatreList> theatreList = null;

    public List<TheatreList> getTheatreList() {
        return theatreList;
    }

    public void setTheatreList(List<TheatreList> theatreList) {
        this.theatreList = theatreList;
    }

}
