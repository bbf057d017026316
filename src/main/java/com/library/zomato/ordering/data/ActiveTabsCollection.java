/*
 * Serializable holder for a list of ZTab entries; the list starts empty, so getTabs returns
 * non-null until setTabs is given null.
 */
package com.library.zomato.ordering.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The active order tabs of the user (active tabs and ordering tabs payloads).
 */
public class ActiveTabsCollection implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<ZTab> tabs = new ArrayList<>();

    public ArrayList<ZTab> getTabs() {
        return tabs;
    }

    public void setTabs(ArrayList<ZTab> tabs) {
        this.tabs = tabs;
    }


}
