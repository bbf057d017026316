/*
 * Gson fills the private "message" field from the JSON response by reflection.
 */
package com.obrivia.app.models.zomato;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderIdModel {

@SerializedName("message")
@Expose
private String message;

}
