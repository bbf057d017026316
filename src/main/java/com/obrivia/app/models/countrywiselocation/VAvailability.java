/*
 * Holds one JSON object read by Gson: a country string and a priority number.
 */
package com.obrivia.app.models.countrywiselocation;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VAvailability {

@SerializedName("vCountry")
@Expose
private String vCountry;
@SerializedName("vPriority")
@Expose
private Integer vPriority;

public String getVCountry() {
return vCountry;
}

public void setVCountry(String vCountry) {
this.vCountry = vCountry;
}

public Integer getVPriority() {
return vPriority;
}

public void setVPriority(Integer vPriority) {
this.vPriority = vPriority;
}

}
