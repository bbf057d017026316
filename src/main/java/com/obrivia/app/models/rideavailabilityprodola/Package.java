/*
 * Holds one rental package, whose id and base fare both come as strings from snake_case JSON keys;
 * it is Serializable so it can travel inside a SubCategory.
 */
package com.obrivia.app.models.rideavailabilityprodola;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One rental package of an Ola sub-category.
 */
public class Package implements Serializable {

    @SerializedName("package_id")
    @Expose
    private String packageId;

    @SerializedName("base_fare")
    @Expose
    private String baseFare;

    public String getPackageId() {
        return packageId;
    }

    public String getBaseFare() {
        return baseFare;
    }
}
