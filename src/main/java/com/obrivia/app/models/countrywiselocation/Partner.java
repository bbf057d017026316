/*
 * Holds one JSON object read by Gson: a single string under pName and a list of strings under
 * pCountry.
 */
package com.obrivia.app.models.countrywiselocation;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Partner {

@SerializedName("pName")
@Expose
private String pName;
@SerializedName("pCountry")
@Expose
private List<String> pCountry = null;

public String getPName() {
return pName;
}

public void setPName(String pName) {
this.pName = pName;
}

public List<String> getPCountry() {
return pCountry;
}

public void setPCountry(List<String> pCountry) {
this.pCountry = pCountry;
}

}
