/*
 * Serializable id-and-name pair; CuisineItem extends it with an image, so a CuisineItem can be
 * stored wherever a Cuisine is expected.
 */
package com.library.zomato.ordering.data;

import java.io.Serializable;

/**
 * A cuisine.
 */
public class Cuisine implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;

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


}
