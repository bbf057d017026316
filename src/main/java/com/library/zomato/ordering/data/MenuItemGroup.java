/*
 * Serializable customisation group: an id, a name, minimum and maximum selection counts, an
 * editable flag and its MenuItem2 options. Its copy constructor and MenuItem2's deep copy call
 * each other, so copying a dish copies every group and option beneath it.
 */
package com.library.zomato.ordering.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A customisation group of a dish: its options and how many of them may be chosen.
 */
public class MenuItemGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    /**
     * minSelection and maxSelection are stored as given; nothing here checks that the minimum is
     * at most the maximum or counts selected options against them.
     */
    private int minSelection;
    private int maxSelection;
    private boolean editable;
    private ArrayList<MenuItem2> items = new ArrayList<>();

    public MenuItemGroup() {
    }

    /**
     * A copy of src whose options are copies too (with their own groups).
     */
    public MenuItemGroup(MenuItemGroup src) {
        this.id = src.id;
        this.name = src.name;
        this.minSelection = src.minSelection;
        this.maxSelection = src.maxSelection;
        this.editable = src.editable;
        for (MenuItem2 item : src.items) {
            // Each option is copied deeply with its own quantity, so the copy and src share no
            // option objects, and changing the copy's selections leaves src as it is.
            this.items.add(new MenuItem2(item, item.getQuantity(), true));
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMinSelection() {
        return minSelection;
    }

    public void setMinSelection(int minSelection) {
        this.minSelection = minSelection;
    }

    public int getMaxSelection() {
        return maxSelection;
    }

    public void setMaxSelection(int maxSelection) {
        this.maxSelection = maxSelection;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public ArrayList<MenuItem2> getItems() {
        return items;
    }

    public void setItems(ArrayList<MenuItem2> items) {
        this.items = items;
    }


}
