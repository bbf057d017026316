/*
 * Holder for one list of Subcategory items, set and read whole.
 */
package com.obrivia.app.models.wishlist;

import java.util.ArrayList;

public class SubcategoryList {

    /**
     * Not initialised, so the getter returns null until the setter is called; the setter stores
     * the given list itself, not a copy.
     */
    private ArrayList<Subcategory> subcategoryArrayList;

    /*
    Array list of subcategories
     */

    public ArrayList<Subcategory> getSubcategoryArrayList() {
        return subcategoryArrayList;
    }

    /**
     *
     * @param subcategoryArrayList set the subcategory
     */

    public void setSubcategoryArrayList(ArrayList<Subcategory> subcategoryArrayList) {
        this.subcategoryArrayList = subcategoryArrayList;
    }
}
