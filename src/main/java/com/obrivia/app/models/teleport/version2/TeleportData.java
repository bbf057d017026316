/*
 * Gson model whose only member is the JSON array "filtersArray", parsed into a list of
 * FiltersArray entries. The list stays null when the key is absent.
 */
package com.obrivia.app.models.teleport.version2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TeleportData {

    @SerializedName("filtersArray")
    @Expose
    private List<FiltersArray> filtersArray = null;

    public List<FiltersArray> getFiltersArray() {
        return filtersArray;
    }

    public void setFiltersArray(List<FiltersArray> filtersArray) {
        this.filtersArray = filtersArray;
    }

}
