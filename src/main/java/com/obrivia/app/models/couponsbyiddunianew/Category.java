/*
 * Gson model for a category entry with an integer id, a name, an icon value and an offer count,
 * mapped from snake_case JSON keys.
 */
package com.obrivia.app.models.couponsbyiddunianew;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Category {

@SerializedName("category_id")
@Expose
private Integer categoryId;
@SerializedName("category_name")
@Expose
private String categoryName;
/**
 * Typed Object, so Gson yields a String for a text URL, null when absent, or a map or list for
 * other shapes.
 */
@SerializedName("icon_url")
@Expose
private Object iconUrl;
@SerializedName("num_offers")
@Expose
private Integer numOffers;

public Object getIconUrl() {
return iconUrl;
}

public void setIconUrl(Object iconUrl) {
this.iconUrl = iconUrl;
}

public Integer getNumOffers() {
return numOffers;
}

public void setNumOffers(Integer numOffers) {
this.numOffers = numOffers;
}

public Integer getCategoryId() {
return categoryId;
}

public void setCategoryId(Integer categoryId) {
this.categoryId = categoryId;
}

public String getCategoryName() {
return categoryName;
}

public void setCategoryName(String categoryName) {
this.categoryName = categoryName;
}

}
