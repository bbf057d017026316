/*
 * A Cuisine plus an image address; id and name come from Cuisine, and the serialVersionUID here
 * versions this subclass on its own.
 */
package com.library.zomato.ordering.data;

import java.io.Serializable;

/**
 * A cuisine tile of the restaurant list, with its image.
 */
public class CuisineItem extends Cuisine implements Serializable {

    private static final long serialVersionUID = 1L;

    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }


}
