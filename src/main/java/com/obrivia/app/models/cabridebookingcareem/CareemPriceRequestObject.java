/*
 * Sends pickup and drop coordinates as doubles, together with the product ids to price. Every
 * value comes in through the constructor, and there are no setters.
 */
package com.obrivia.app.models.cabridebookingcareem;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Body of a Careem price request: pickup, drop and the products to price.
 */
public class CareemPriceRequestObject {

    @SerializedName("start_latitude")
    @Expose
    private double startLatitude;

    @SerializedName("start_longitude")
    @Expose
    private double startLongitude;

    @SerializedName("end_latitude")
    @Expose
    private double endLatitude;

    @SerializedName("end_longitude")
    @Expose
    private double endLongitude;

    @SerializedName("product_ids")
    @Expose
    private ArrayList<Integer> productIds;

    /**
     * Arguments run start before end and latitude before longitude, all as doubles, so a swapped
     * pair still compiles. The list is stored by reference, so changing it before serialisation
     * changes the ids that are sent.
     */
    public CareemPriceRequestObject(double startLatitude, double startLongitude, double endLatitude, double endLongitude, ArrayList<Integer> productIds) {
        this.startLatitude = startLatitude;
        this.startLongitude = startLongitude;
        this.endLatitude = endLatitude;
        this.endLongitude = endLongitude;
        this.productIds = productIds;
    }
}
