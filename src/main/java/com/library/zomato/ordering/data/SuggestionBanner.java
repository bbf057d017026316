package com.library.zomato.ordering.data;

import java.io.Serializable;

/**
 * A banner above the restaurant list.
 */
public class SuggestionBanner implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


}
