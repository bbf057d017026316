/*
 * Maps one restaurant timing entry from JSON under the keys restaurant_id, rrot_id, st_time,
 * en_time, dow and dt. Each value is held as an unparsed String.
 */
package com.obrivia.app.models.dineout.restaurantdetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RestaurantRegularTiming {

@SerializedName("restaurant_id")
@Expose
private String restaurantId;

/**
 * The rrotId accessors sit above the field they read, which Java allows because a method may refer
 * to a field declared later in the class.
 */
public String getRrotId() {
return rrotId;
}

public void setRrotId(String rrotId) {
this.rrotId = rrotId;
}

@SerializedName("rrot_id")
@Expose
private String rrotId;
@SerializedName("st_time")
@Expose
private String stTime;
@SerializedName("en_time")
@Expose
private String enTime;
@SerializedName("dow")
@Expose
private String dow;
@SerializedName("dt")
@Expose
private String dt;

public String getRestaurantId() {
return restaurantId;
}

public void setRestaurantId(String restaurantId) {
this.restaurantId = restaurantId;
}

public String getStTime() {
return stTime;
}

public void setStTime(String stTime) {
this.stTime = stTime;
}

public String getEnTime() {
return enTime;
}

public void setEnTime(String enTime) {
this.enTime = enTime;
}

public String getDow() {
return dow;
}

public void setDow(String dow) {
this.dow = dow;
}

public String getDt() {
return dt;
}

public void setDt(String dt) {
this.dt = dt;
}

}
