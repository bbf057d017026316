/*
 * Serializable dish or option whose groups list nests MenuItemGroup objects, each holding further
 * MenuItem2 options, so a dish forms a tree. The copy constructor and MenuItemGroup's copy
 * constructor call each other to copy that tree level by level; with deep off, the copy shares the
 * source's groups. Prices, quantities and flags are plain fields set from outside, and no method
 * here adds option prices into totalPrice.
 */
package com.library.zomato.ordering.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A dish of a menu, or an option of a customisation group (options are MenuItem2 too).
 */
public class MenuItem2 implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String description;
    private String details;
    private String vegTypes;
    private String currency;
    private boolean currencySuffix;
    /**
     * price is the base price that the copy constructor seeds totalPrice with; maxPrice is copied
     * as it is.
     */
    private double price;
    private double maxPrice;
    private double totalPrice;
    /**
     * A copy takes quantity from the constructor argument but copies quantityInCart from the
     * source, so it can differ from the source only in the first.
     */
    private int quantity;
    private int quantityInCart;
    private ArrayList<MenuItemGroup> groups = new ArrayList<>();
    private boolean isDefault;
    private boolean selected;
    private boolean singleChoice;

    /**
     * Leaves every field at its default, with an empty groups list.
     */
    public MenuItem2() {
    }

    /**
     * A copy of src with the given quantity and a total price reset to the base price. With deep
     * set, the groups and their options are copied too, so changes to the copy leave src as it is.
     */
    public MenuItem2(MenuItem2 src, int quantity, boolean deep) {
        this.id = src.id;
        this.name = src.name;
        this.description = src.description;
        this.details = src.details;
        this.vegTypes = src.vegTypes;
        this.currency = src.currency;
        this.currencySuffix = src.currencySuffix;
        this.price = src.price;
        this.maxPrice = src.maxPrice;
        // totalPrice restarts at the base price, not at src.totalPrice: for a dish with price 200
        // and totalPrice 260 after options, the copy starts at 200 again.
        this.totalPrice = src.price;
        // Only this value comes from the argument; MenuItemGroup passes each option's own
        // quantity, so those copies keep their quantities.
        this.quantity = quantity;
        this.quantityInCart = src.quantityInCart;
        this.isDefault = src.isDefault;
        this.selected = src.selected;
        this.singleChoice = src.singleChoice;
        if (deep) {
            // Each group is copied with MenuItemGroup(group), which copies its options deeply in
            // turn; the recursion ends at options whose groups list is empty.
            for (MenuItemGroup group : src.groups) {
                this.groups.add(new MenuItemGroup(group));
            }
        } else {
            // Without deep, both objects hold the same list, so adding or selecting an option on
            // the copy changes the source too.
            this.groups = src.groups;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getVegTypes() {
        return vegTypes;
    }

    public void setVegTypes(String vegTypes) {
        this.vegTypes = vegTypes;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public boolean getCurrencySuffix() {
        return currencySuffix;
    }

    public void setCurrencySuffix(boolean currencySuffix) {
        this.currencySuffix = currencySuffix;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(double maxPrice) {
        this.maxPrice = maxPrice;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getQuantityInCart() {
        return quantityInCart;
    }

    public void setQuantityInCart(int quantityInCart) {
        this.quantityInCart = quantityInCart;
    }

    public ArrayList<MenuItemGroup> getGroups() {
        return groups;
    }

    public void setGroups(ArrayList<MenuItemGroup> groups) {
        this.groups = groups;
    }

    /**
     * Another name for getGroups that returns the same list object.
     */
    public ArrayList<MenuItemGroup> getCustomizations() {
        return groups;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSingleChoice() {
        return singleChoice;
    }

    public void setSingleChoice(boolean singleChoice) {
        this.singleChoice = singleChoice;
    }


}
