/*
 * Gson wrapper around the "items" array of channel Item entries; it is null when the key is
 * missing.
 */
package com.obrivia.app.models.youtube.channeldetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Details of channels.
 */
public class ChannelDetails {

    @SerializedName("items")
    @Expose
    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }
}
