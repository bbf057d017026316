/*
 * Holds the sticker list that Gson reads from the "stickers" key, exposed through getSticker and
 * setSticker.
 */
package com.obrivia.app.models.sticker;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class StickerDatum implements Serializable {

    /**
     * The list is explicitly null until set, so getSticker returns null when the key is absent.
     */
    @SerializedName("stickers")
    @Expose
    private List<Sticker> stickers = null;

    /**
     *
     * @return
     * The sticker
     */
    public List<Sticker> getSticker() {
        return stickers;
    }

    /**
     *
     * @param stickers
     * The sticker
     */
    public void setSticker(List<Sticker> stickers) {
        this.stickers = stickers;
    }
}
