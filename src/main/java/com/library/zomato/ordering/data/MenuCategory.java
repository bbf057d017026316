/*
 * Serializable menu category: an id, a name and its MenuItem2 dishes, sitting under DeliveryMenu.
 */
package com.library.zomato.ordering.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A category of a menu with its items.
 */
public class MenuCategory implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    /**
     * Starts empty; setItems keeps the given list by reference rather than copying it, so the
     * caller's later changes show here.
     */
    private ArrayList<MenuItem2> items = new ArrayList<>();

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

    public ArrayList<MenuItem2> getItems() {
        return items;
    }

    public void setItems(ArrayList<MenuItem2> items) {
        this.items = items;
    }


}
