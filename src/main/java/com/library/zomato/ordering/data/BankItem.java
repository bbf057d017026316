/*
 * Serializable record of one bank: id, name, image address, status, a popularity value and a
 * selection flag. All of it is plain state behind getters and setters.
 */
package com.library.zomato.ordering.data;

import java.io.Serializable;

/**
 * A bank offered for net banking (banks list payload).
 */
public class BankItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String imageUrl;
    private int status;
    /**
     * popular is public, so it can be read or written directly as well as through getPopular and
     * setPopular.
     */
    public int popular;
    /**
     * False until setSelected is called; nothing here keeps only one bank selected at a time.
     */
    private boolean selected;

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

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPopular() {
        return popular;
    }

    public void setPopular(int popular) {
        this.popular = popular;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }


}
