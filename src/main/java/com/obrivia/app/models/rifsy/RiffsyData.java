/*
 * Holds one page of Result entries plus the next string from the response. The setters let a
 * caller replace the results or the next value after parsing.
 */
package com.obrivia.app.models.rifsy;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of gifs and the position of the next page.
 */
public class RiffsyData {

    @SerializedName("results")
    @Expose
    private List<Result> results;

    /**
     * Kept as an opaque string; nothing here parses it.
     */
    @SerializedName("next")
    @Expose
    private String next;

    public List<Result> getResults() {
        return results;
    }

    public void setResults(List<Result> results) {
        this.results = results;
    }

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }
}
