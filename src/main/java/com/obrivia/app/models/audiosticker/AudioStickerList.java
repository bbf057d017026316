/*
 * Gson-mapped sticker category: a base URL, a category name and the stickers read from the JSON
 * "stickers" array. The list getter returns the stored list itself, so changes made through it
 * change this object.
 */
package com.obrivia.app.models.audiosticker;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AudioStickerList {


    /**
     * The JSON key is baseURL, with URL in capitals, while the Java field is baseUrl.
     */
    @SerializedName("baseURL")
    @Expose
    private String baseUrl;
    @SerializedName("categoryName")
    @Expose
    private String categoryName;
    @SerializedName("stickers")
    @Expose
    private ArrayList<AudioSticker> audioStickerArrayList;

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public ArrayList<AudioSticker> getAudioStickerArrayList() {
        return audioStickerArrayList;
    }

    public void setAudioStickerArrayList(ArrayList<AudioSticker> audioStickerArrayList) {
        this.audioStickerArrayList = audioStickerArrayList;
    }
}
