/*
 * Gathers what checkout reads before payment: the user, the restaurant's delivery subzones, a
 * PaymentMethodsCollection held as addressList, and one UserAddress. The subzone list starts
 * empty; the other references stay null until set.
 */
package com.library.zomato.ordering.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What checkout needs before payment: the user, the delivery areas of the restaurant, the saved addresses.
 */
public class OrderPrerequisites implements Serializable {

    private static final long serialVersionUID = 1L;

    private User user;
    private ArrayList<DeliverySubzone> subzones = new ArrayList<>();
    /**
     * Typed as PaymentMethodsCollection, whose addresses list holds the saved UserAddress entries;
     * null until set.
     */
    private PaymentMethodsCollection addressList;
    private UserAddress address;

    public User getUser() {
        return user;
    }

    /**
     * Returns the same field as getUser.
     */
    public User getData() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public ArrayList<DeliverySubzone> getSubzones() {
        return subzones;
    }

    public void setSubzones(ArrayList<DeliverySubzone> subzones) {
        this.subzones = subzones;
    }

    public PaymentMethodsCollection getAddressList() {
        return addressList;
    }

    public void setAddressList(PaymentMethodsCollection addressList) {
        this.addressList = addressList;
    }

    public UserAddress getAddress() {
        return address;
    }

    public void setAddress(UserAddress address) {
        this.address = address;
    }


}
