/*
 * Serializable menu: an id, a name and its MenuCategory list, the middle level between
 * DeliveryInfo and the dishes.
 */
package com.library.zomato.ordering.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One menu of a restaurant (its categories).
 */
public class DeliveryMenu implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    /**
     * Starts empty; setCategories stores the given list itself, so later changes to it by the
     * caller appear here.
     */
    private ArrayList<MenuCategory> categories = new ArrayList<>();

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

    public ArrayList<MenuCategory> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<MenuCategory> categories) {
        this.categories = categories;
    }


}
