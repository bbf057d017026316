/*
 * Gson-mapped container for a list of default image strings.
 */
package com.obrivia.app.models.userdetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DefaultImages {

    /**
     * Filled from the JSON key spelled exactly "defaulUserImages"; left null when that key is
     * absent.
     */
    @SerializedName("defaulUserImages")
    @Expose
    private ArrayList<String> defaultImageList;

    public ArrayList<String> getDefaultImageList() {
        return defaultImageList;
    }

    public void setDefaultImageList(ArrayList<String> defaultImageList) {
        this.defaultImageList = defaultImageList;
    }
}
