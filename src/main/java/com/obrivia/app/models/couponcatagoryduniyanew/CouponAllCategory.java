/*
 * Wraps the categories array, reusing the Category type of the search package; a missing key
 * leaves the list null rather than empty.
 */
package com.obrivia.app.models.couponcatagoryduniyanew;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obrivia.app.models.couponduniyasearchnew.Category;

import java.util.List;

/**
 * All coupon categories.
 */
public class CouponAllCategory {

    @SerializedName("categories")
    @Expose
    private List<Category> categories;

    public List<Category> getCategories() {
        return categories;
    }
}
