/*
 * Serializable filter value: key, value, display name, icon address and a selected flag; a
 * CategoryData holds a list of these.
 */
package com.library.zomato.ordering.data;

import java.io.Serializable;

/**
 * One value of a search filter group.
 */
public class FilterParam implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Key and value are separate strings; nothing here derives one from the other.
     */
    private String key;
    private String value;
    private String name;
    private String icon;
    /**
     * Starts false; setting it on one value leaves the other values of the group unchanged, since
     * nothing here enforces a single choice.
     */
    private boolean selected;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }


}
