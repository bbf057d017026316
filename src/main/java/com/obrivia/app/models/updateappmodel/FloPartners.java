/*
 * Read-only Gson model of a list of Vertical entries tagged with an integer version; a missing
 * version reads as 0 and a missing list as null.
 */
package com.obrivia.app.models.updateappmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The partner verticals and the version of that list.
 */
public class FloPartners {

    @SerializedName("verticalsJsonVersion")
    @Expose
    private int verticalsJsonVersion;

    @SerializedName("verticals")
    @Expose
    private List<Vertical> verticals;

    public int getVerticalsJsonVersion() {
        return verticalsJsonVersion;
    }

    public List<Vertical> getVerticals() {
        return verticals;
    }
}
