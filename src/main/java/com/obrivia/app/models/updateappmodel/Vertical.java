/*
 * Gson model of a vertical: a name plus two nested lists, availability entries built as
 * VAvailability and partners built as Partner. Each list is left null when its JSON key is absent
 * rather than made empty.
 */
package com.obrivia.app.models.updateappmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Vertical {

    @SerializedName("vName")
    @Expose
    private String vName;
    @SerializedName("vAvailability")
    @Expose
    private List<VAvailability> vAvailability = null;
    @SerializedName("partners")
    @Expose
    private List<Partner> partners = null;

    public String getVName() {
        return vName;
    }

    public void setVName(String vName) {
        this.vName = vName;
    }

    /**
     * Returns the stored list itself, not a copy, so edits through it change this Vertical.
     */
    public List<VAvailability> getVAvailability() {
        return vAvailability;
    }

    public void setVAvailability(List<VAvailability> vAvailability) {
        this.vAvailability = vAvailability;
    }

    public List<Partner> getPartners() {
        return partners;
    }

    public void setPartners(List<Partner> partners) {
        this.partners = partners;
    }

}
