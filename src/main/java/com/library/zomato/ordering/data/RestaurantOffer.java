/*
 * Wraps the single text of a restaurant's offer, which stays null until setText is called;
 * Restaurant holds at most one offer.
 */
package com.library.zomato.ordering.data;

import java.io.Serializable;

/**
 * An offer of a restaurant.
 */
public class RestaurantOffer implements Serializable {

    private static final long serialVersionUID = 1L;

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }


}
