/*
 * Gson model that pairs placeholder text from "placeHolder" with its id from "placeHolderId".
 */
package com.obrivia.app.models.updateappmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PlaceHolder {
    @SerializedName("placeHolder")
    @Expose
    private String placeHolder;
    /**
     * A boxed Integer, so an id missing from the JSON reads back as null rather than 0, and
     * unboxing it to int would then throw.
     */
    @SerializedName("placeHolderId")
    @Expose
    private Integer placeHolderId;

    public String getPlaceHolder() {
        return placeHolder;
    }

    public void setPlaceHolder(String placeHolder) {
        this.placeHolder = placeHolder;
    }

    public Integer getPlaceHolderId() {
        return placeHolderId;
    }

    public void setPlaceHolderId(Integer placeHolderId) {
        this.placeHolderId = placeHolderId;
    }
}
