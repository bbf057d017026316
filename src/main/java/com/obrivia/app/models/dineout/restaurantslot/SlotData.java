/*
 * Holds the slots array as a list of strings; a reply without it leaves getSlots returning null.
 */
package com.obrivia.app.models.dineout.restaurantslot;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The free time slots of a restaurant on a day.
 */
public class SlotData {

    @SerializedName("slots")
    @Expose
    private List<String> slots;

    public List<String> getSlots() {
        return slots;
    }
}
