/*
 * Reads a page of movies with an overall count. totalCount is an int, so it reads 0 when the reply
 * omits it. movieList is then null.
 */
package com.obrivia.app.models.bookmyshow;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of movies.
 */
public class NowShowingBmsData {

    @SerializedName("movieList")
    @Expose
    private List<MovieList> movieList;

    @SerializedName("totalCount")
    @Expose
    private int totalCount;

    public List<MovieList> getMovieList() {
        return movieList;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
