/*
 * Read-only Gson model of a restaurant's place: locality and city as text, with latitude and
 * longitude also kept as strings. Callers must parse the coordinates; Double.parseDouble("12.5")
 * gives 12.5, and parsing a null or blank value throws.
 */
package com.obrivia.app.models.zomato.zomatorestaurants;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Where a Zomato restaurant is.
 */
public class RestaurantLocation {

    @SerializedName("locality")
    @Expose
    private String locality;

    @SerializedName("city")
    @Expose
    private String city;

    @SerializedName("latitude")
    @Expose
    private String latitude;

    @SerializedName("longitude")
    @Expose
    private String longitude;

    public String getLocality() {
        return locality;
    }

    public String getCity() {
        return city;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
