/*
 * Serializable payload for one restaurant's menu: the menus hold categories, which hold MenuItem2
 * dishes, next to the user, restaurant, payment methods, offers, taxes and charges. The currency
 * fields and the minimum order travel with it, and the same class also carries a restaurant's
 * preferred mode. Every field is plain state behind getters and setters, with no computation.
 */
package com.library.zomato.ordering.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The menu payload of one restaurant: menus, taxes, charges, user and payment methods. A restaurant's
 * own delivery info (preferred mode, fulfilment) uses the same class.
 */
public class DeliveryInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The list fields start empty, so a payload without menus, taxes or charges still gives empty
     * lists rather than null, unless a list is replaced by null.
     */
    private ArrayList<DeliveryMenu> menus = new ArrayList<>();
    /**
     * user, restaurant, paymentMethods and offers have no default and stay null until set.
     */
    private User user;
    private Restaurant restaurant;
    private int cityId;
    private PaymentMethodsCollection paymentMethods;
    private Offers offers;
    private ArrayList<Tax> taxes = new ArrayList<>();
    private ArrayList<Charge> charges = new ArrayList<>();
    private String preferredMode;
    private boolean fulfilledByZomato;
    private String currency;
    private boolean currencySuffix;
    /**
     * A double held as given; nothing here compares a cart total with it.
     */
    private double minimumOrder;

    public ArrayList<DeliveryMenu> getMenus() {
        return menus;
    }

    public void setMenus(ArrayList<DeliveryMenu> menus) {
        this.menus = menus;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Restaurant getRestaurant() {
        return restaurant;
    }

    public void setRestaurant(Restaurant restaurant) {
        this.restaurant = restaurant;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public PaymentMethodsCollection getPaymentMethods() {
        return paymentMethods;
    }

    public void setPaymentMethods(PaymentMethodsCollection paymentMethods) {
        this.paymentMethods = paymentMethods;
    }

    public Offers getOffers() {
        return offers;
    }

    public void setOffers(Offers offers) {
        this.offers = offers;
    }

    public ArrayList<Tax> getTaxes() {
        return taxes;
    }

    public void setTaxes(ArrayList<Tax> taxes) {
        this.taxes = taxes;
    }

    public ArrayList<Charge> getCharges() {
        return charges;
    }

    public void setCharges(ArrayList<Charge> charges) {
        this.charges = charges;
    }

    public String getPreferredMode() {
        return preferredMode;
    }

    public void setPreferredMode(String preferredMode) {
        this.preferredMode = preferredMode;
    }

    public boolean isFulfilledByZomato() {
        return fulfilledByZomato;
    }

    public void setFulfilledByZomato(boolean fulfilledByZomato) {
        this.fulfilledByZomato = fulfilledByZomato;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public boolean isCurrencySuffix() {
        return currencySuffix;
    }

    public void setCurrencySuffix(boolean currencySuffix) {
        this.currencySuffix = currencySuffix;
    }

    public double getMinimumOrder() {
        return minimumOrder;
    }

    public void setMinimumOrder(double minimumOrder) {
        this.minimumOrder = minimumOrder;
    }

    /**
     * The offers of the restaurant shown on the menu.
     */
    public static class Offers implements Serializable {

        /**
         * Offers has no setter for its list, so code changes it in place through getItems; the
         * list starts empty.
         */
        private static final long serialVersionUID = 1L;

        private ArrayList<RestaurantOffer> items = new ArrayList<>();

        public ArrayList<RestaurantOffer> getItems() {
            return items;
        }
    }
}
