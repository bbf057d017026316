/*
 * Gson model for one store entry: an integer id and offer count, a name and three image URL
 * strings, each mapped from the snake_case key in its annotation. Implementing Serializable lets
 * an instance go through Java object serialization, since every field is a String or Integer.
 */
package com.obrivia.app.models.couponduniyasearchnew;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Store implements Serializable {

@SerializedName("id")
@Expose
private Integer id;
@SerializedName("name")
@Expose
private String name;
@SerializedName("logo_rectangle_url")
@Expose
private String logoRectangleUrl;
@SerializedName("logo_square_url")
@Expose
private String logoSquareUrl;
@SerializedName("image_url")
@Expose
private String imageUrl;
/**
 * Boxed Integer: an absent num_offers stays null rather than 0, so compare or unbox it only after
 * a null check.
 */
@SerializedName("num_offers")
@Expose
private Integer numOffers;

public Integer getId() {
return id;
}

public void setId(Integer id) {
this.id = id;
}

public String getName() {
return name;
}

public void setName(String name) {
this.name = name;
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

public String getImageUrl() {
return imageUrl;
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
