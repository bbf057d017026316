/*
 * Carries one order line. Five fields are public and written directly (name, id, amount, rate,
 * type); the rest are private behind getters and setters. OrderJson uses the public id and name
 * only as fallbacks: item_id wins when it is positive, and item_name wins when it is not null.
 * Numbers default to zero and strings to null until set.
 */
package com.library.zomato.ordering.data;

import java.io.Serializable;

/**
 * One line of an order: a dish with its options, or a tax, charge, discount, subtotal or total.
 */
public class OrderItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * OrderJson sends this name only when item_name is null.
     */
    public String name;
    /**
     * OrderJson sends this id only when item_id is zero or negative; for example, item_id 0 with
     * id 42 sends 42.
     */
    public int id;
    public double amount;
    public double rate;
    /**
     * Has a getter but no setter, so callers assign the field directly; OrderJson sends an empty
     * string when it is null.
     */
    public String type;
    private int item_id;
    private String item_name;
    private String choice_text;
    private String display_cost;
    private String tag_ids;
    private int quantity;
    private double total_cost;
    private double unit_cost;

    public String getType() {
        return type;
    }

    public int getItem_id() {
        return item_id;
    }

    public void setItem_id(int item_id) {
        this.item_id = item_id;
    }

    public String getItem_name() {
        return item_name;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public String getChoice_text() {
        return choice_text;
    }

    public void setChoice_text(String choice_text) {
        this.choice_text = choice_text;
    }

    public String getDisplay_cost() {
        return display_cost;
    }

    public void setDisplay_cost(String display_cost) {
        this.display_cost = display_cost;
    }

    public String getTag_ids() {
        return tag_ids;
    }

    public void setTag_ids(String tag_ids) {
        this.tag_ids = tag_ids;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public double getTotal_cost() {
        return total_cost;
    }

    public void setTotal_cost(double total_cost) {
        this.total_cost = total_cost;
    }

    public double getUnit_cost() {
        return unit_cost;
    }

    public void setUnit_cost(double unit_cost) {
        this.unit_cost = unit_cost;
    }


}
