/*
 * Reads the single text field from the cancel response; it is null if the key is missing.
 */
package com.obrivia.app.models.ridecancellationola;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Result of an Ola ride cancel.
 */
public class OlaRIdeCancellationGetData {

    @SerializedName("text")
    @Expose
    private String text;

    public String getText() {
        return text;
    }
}
