/*
 * Holds a Gson-mapped sticker search response: one base URL plus a list of sticker paths that can
 * only be used once each is joined to that URL.
 */
package com.obrivia.app.models.sticker;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Stickers matching a search; paths are relative to the base URL.
 */
public class StickerSearchResult {

    @SerializedName("baseURL")
    @Expose
    private String baseURL;

    @SerializedName("stickers")
    @Expose
    private List<String> stickers;

    public String getBaseURL() {
        return baseURL;
    }

    public List<String> getStickers() {
        return stickers;
    }
}
