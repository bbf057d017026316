/*
 * Holds one sticker category parsed by Gson: its name, two tab icon names for the selected and
 * deselected states, and the list of sticker file names it contains.
 */
package com.obrivia.app.models.sticker;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One sticker category: its name, tab icons and sticker file names.
 */
public class Sticker {

    @SerializedName("categoryName")
    @Expose
    private String categoryName;

    @SerializedName("stickerSelect")
    @Expose
    private String stickerSelect;

    @SerializedName("stickerDeselect")
    @Expose
    private String stickerDeselect;

    /**
     * Null when the key is absent, so a category without it has no list to iterate.
     */
    @SerializedName("stickers")
    @Expose
    private List<String> stickers;

    public String getCategoryName() {
        return categoryName;
    }

    public String getStickerSelect() {
        return stickerSelect;
    }

    public String getStickerDeselect() {
        return stickerDeselect;
    }

    public List<String> getStickers() {
        return stickers;
    }
}
