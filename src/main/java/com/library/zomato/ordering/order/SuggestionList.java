/*
 * Mutable holder for one section of the area list. It keeps a list of DeliverySubzone items, a
 * title, a type code and a flag for a non-delivery header, and stays tied to the
 * AddUserAddressFragment that owns it.
 */
package com.library.zomato.ordering.order;

import com.library.zomato.ordering.data.DeliverySubzone;

import java.util.ArrayList;

/**
 * A section of the area list of the address form: the restaurant's delivery areas (type 1) or
 * neighbourhoods found by search (type 2).
 */
class SuggestionList {

    final AddUserAddressFragment fragment;
    /**
     * The list starts empty, and setItems replaces a null argument with a new empty list, so
     * getItems never returns null.
     */
    private ArrayList<DeliverySubzone> items = new ArrayList<DeliverySubzone>();
    private String title = "";
    private int type;
    private boolean nonDeliveryHeader;

    SuggestionList(AddUserAddressFragment fragment) {
        this.fragment = fragment;
    }

    ArrayList<DeliverySubzone> getItems() {
        return items;
    }

    void setItems(ArrayList<DeliverySubzone> items) {
        this.items = items == null ? new ArrayList<DeliverySubzone>() : items;
    }

    String getTitle() {
        return title;
    }

    void setTitle(String title) {
        this.title = title;
    }

    int getType() {
        return type;
    }

    void setType(int type) {
        this.type = type;
    }

    boolean isNonDeliveryHeader() {
        return nonDeliveryHeader;
    }

    void setNonDeliveryHeader(boolean nonDeliveryHeader) {
        this.nonDeliveryHeader = nonDeliveryHeader;
    }
}
