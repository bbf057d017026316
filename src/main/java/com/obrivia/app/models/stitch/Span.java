/*
 * Gson model whose JSON key "type" holds an array read into typeArrayList; if the key is absent
 * the list is null, not empty.
 */
package com.obrivia.app.models.stitch;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One span of a filter: the types it accepts.
 */
public class Span {

    @SerializedName("type")
    @Expose
    private List<String> typeArrayList;

    public List<String> getTypeArrayList() {
        return typeArrayList;
    }
}
