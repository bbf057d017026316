/*
 * Gson model for a store entry: an integer id and offer count, a name, and rectangular and square
 * logo URL strings, each taken from the snake_case key in its annotation. Unlike the similarly
 * shaped Store in the search package, it is not Serializable and has no image URL field.
 */
package com.obrivia.app.models.couponsbyiddunianew;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Store {

@SerializedName("store_id")
@Expose
private Integer storeId;
@SerializedName("store_name")
@Expose
private String storeName;
@SerializedName("logo_rectangle_url")
@Expose
private String logoRectangleUrl;
@SerializedName("logo_square_url")
@Expose
private String logoSquareUrl;
@SerializedName("num_offers")
@Expose
private Integer numOffers;

public Integer getStoreId() {
return storeId;
}

public void setStoreId(Integer storeId) {
this.storeId = storeId;
}

public String getStoreName() {
return storeName;
}

public void setStoreName(String storeName) {
this.storeName = storeName;
}

public String getLogoRectangleUrl() {
return logoRectangleUrl;
}

public void setLogoRectangleUrl(String logoRectangleUrl) {
this.logoRectangleUrl = logoRectangleUrl;
}

public String getLogoSquareUrl() {
return logoSquareUrl;
}

public void setLogoSquareUrl(String logoSquareUrl) {
this.logoSquareUrl = logoSquareUrl;
}

public Integer getNumOffers() {
return numOffers;
}

public void setNumOffers(Integer numOffers) {
this.numOffers = numOffers;
}

}
