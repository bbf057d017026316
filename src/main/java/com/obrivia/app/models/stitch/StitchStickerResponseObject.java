/*
 * Gson model that pairs a base URL with file names stored under the JSON key "arrayList"; each
 * name must be resolved against getUrl() before use.
 */
package com.obrivia.app.models.stitch;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Stitch stickers: file names relative to the URL.
 */
public class StitchStickerResponseObject {

    @SerializedName("url")
    @Expose
    private String url;

    @SerializedName("arrayList")
    @Expose
    private ArrayList<String> arrayList;

    public String getUrl() {
        return url;
    }

    public ArrayList<String> getArrayList() {
        return arrayList;
    }
}
