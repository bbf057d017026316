/*
 * Offers two formats of the same gif, gif and tinygif, each a MediaFormat that is null if its key
 * is absent.
 */
package com.obrivia.app.models.rifsy;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The formats of one gif.
 */
public class Medium {

    @SerializedName("gif")
    @Expose
    private MediaFormat gif;

    @SerializedName("tinygif")
    @Expose
    private MediaFormat tinygif;

    public MediaFormat getGif() {
        return gif;
    }

    public MediaFormat getTinygif() {
        return tinygif;
    }
}
