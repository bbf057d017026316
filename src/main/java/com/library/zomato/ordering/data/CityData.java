/*
 * Serializable city entry: a name, its list of localities and a map from a locality id to that
 * locality's sub-localities.
 */
package com.library.zomato.ordering.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A city of the partner chain with its localities and, per locality id, its sub-localities.
 */
public class CityData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String city;
    private ArrayList<LocalityData> localities = new ArrayList<>();
    /**
     * Public and without a setter, so callers fill it in place through the field or
     * getLocalityMap; a locality id missing from the map yields null from get.
     */
    public HashMap<Integer,ArrayList<LocalityData>> localityMap = new HashMap<>();

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public ArrayList<LocalityData> getLocalities() {
        return localities;
    }

    public void setLocalities(ArrayList<LocalityData> localities) {
        this.localities = localities;
    }

    public HashMap<Integer,ArrayList<LocalityData>> getLocalityMap() {
        return localityMap;
    }


}
