/*
 * Mirrors Category one level down: an id, display name and ETA, plus the rental packages offered
 * under it. It implements Serializable like its parent and its packages.
 */
package com.obrivia.app.models.rideavailabilityprodola;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One Ola rental sub-category.
 */
public class SubCategory implements Serializable {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("display_name")
    @Expose
    private String displayName;

    /**
     * A primitive int, so a missing eta reads as 0.
     */
    @SerializedName("eta")
    @Expose
    private int eta;

    @SerializedName("packages")
    @Expose
    private List<Package> packages;

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getEta() {
        return eta;
    }

    public List<Package> getPackages() {
        return packages;
    }
}
