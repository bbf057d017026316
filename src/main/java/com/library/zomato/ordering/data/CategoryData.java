/*
 * Serializable filter group: a key, a display title and the list of FilterParam values that belong
 * to it.
 */
package com.library.zomato.ordering.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One group of search filters (sort, cuisines, delivery time, ...).
 */
public class CategoryData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;
    private String title;
    /**
     * Starts empty rather than null; setFilterParams stores the list by reference, so the caller's
     * list and this one are the same object.
     */
    private ArrayList<FilterParam> filterParams = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<FilterParam> getFilterParams() {
        return filterParams;
    }

    public void setFilterParams(ArrayList<FilterParam> filterParams) {
        this.filterParams = filterParams;
    }


}
