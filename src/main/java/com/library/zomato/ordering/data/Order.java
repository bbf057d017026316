/*
 * Holds an order as eight lists of OrderItem: the dishes chosen, plus the priced lines for
 * subtotal, discounts, taxes, charges and total. Each list starts empty. Each getter hands out the
 * stored list itself, so adding to it changes this order. Setters replace a whole list and can put
 * null in place of the empty default. OrderJson reads only the dishes, taxes and charges lists
 * when it builds the JSON string.
 */
package com.library.zomato.ordering.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An order: its dishes and the priced lines the server computes (subtotal, taxes, charges, discounts, total).
 */
public class Order implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Every list starts empty, so a getter returns a usable list until a setter replaces it.
     */
    private ArrayList<OrderItem> dishes = new ArrayList<>();
    private ArrayList<OrderItem> subtotal2 = new ArrayList<>();
    private ArrayList<OrderItem> salt_discounts = new ArrayList<>();
    private ArrayList<OrderItem> taxes = new ArrayList<>();
    private ArrayList<OrderItem> charges = new ArrayList<>();
    private ArrayList<OrderItem> total = new ArrayList<>();
    private ArrayList<OrderItem> loyalty_discounts = new ArrayList<>();
    private ArrayList<OrderItem> voucher_discounts = new ArrayList<>();

    /**
     * Returns the stored list rather than a copy, so callers that add dishes change this order
     * directly.
     */
    public ArrayList<OrderItem> getDishes() {
        return dishes;
    }

    /**
     * Replaces the list outright; any earlier reference a caller kept no longer belongs to this
     * order.
     */
    public void setDishes(ArrayList<OrderItem> dishes) {
        this.dishes = dishes;
    }

    public ArrayList<OrderItem> getSubtotal2() {
        return subtotal2;
    }

    public void setSubtotal2(ArrayList<OrderItem> subtotal2) {
        this.subtotal2 = subtotal2;
    }

    public ArrayList<OrderItem> getSalt_discounts() {
        return salt_discounts;
    }

    public void setSalt_discounts(ArrayList<OrderItem> salt_discounts) {
        this.salt_discounts = salt_discounts;
    }

    public ArrayList<OrderItem> getTaxes() {
        return taxes;
    }

    public void setTaxes(ArrayList<OrderItem> taxes) {
        this.taxes = taxes;
    }

    public ArrayList<OrderItem> getCharges() {
        return charges;
    }

    public void setCharges(ArrayList<OrderItem> charges) {
        this.charges = charges;
    }

    public ArrayList<OrderItem> getTotal() {
        return total;
    }

    public void setTotal(ArrayList<OrderItem> total) {
        this.total = total;
    }

    public ArrayList<OrderItem> getLoyalty_discounts() {
        return loyalty_discounts;
    }

    public void setLoyalty_discounts(ArrayList<OrderItem> loyalty_discounts) {
        this.loyalty_discounts = loyalty_discounts;
    }

    public ArrayList<OrderItem> getVoucher_discounts() {
        return voucher_discounts;
    }

    public void setVoucher_discounts(ArrayList<OrderItem> voucher_discounts) {
        this.voucher_discounts = voucher_discounts;
    }


}
