/*
 * Serializable delivery area: id, name, type, subtitle, city and three flags for current,
 * deliverable and recent search. The id and the name each have three getters that return the same
 * field, so callers using any of these names see one value, and setId or setName changes them all.
 */
package com.library.zomato.ordering.data;

import java.io.Serializable;

/**
 * A delivery area (subzone) of a city.
 */
public class DeliverySubzone implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String type;
    /**
     * The three flags start false and change only through their setters.
     */
    private boolean current;
    private String subtitle;
    private boolean deliverable;
    private boolean recentSearch;
    private String cityName;
    /**
     * A city id and a city name are kept next to the area; nothing checks that they agree with
     * each other.
     */
    private int cityId;

    public int getId() {
        return id;
    }

    /**
     * Same value as getId; no separate subzone id is stored.
     */
    public int getSubzoneId() {
        return id;
    }

    public int getDeliverySubzoneId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getSubzoneName() {
        return name;
    }

    /**
     * Same field as getName and getSubzoneName.
     */
    public String getDeliverySubzoneName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public boolean isDeliverable() {
        return deliverable;
    }

    public void setDeliverable(boolean deliverable) {
        this.deliverable = deliverable;
    }

    public boolean isRecentSearch() {
        return recentSearch;
    }

    public void setRecentSearch(boolean recentSearch) {
        this.recentSearch = recentSearch;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }


}
