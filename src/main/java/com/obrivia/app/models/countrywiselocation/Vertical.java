/*
 * Top object of this JSON shape: Gson fills a name string and builds the VAvailability and Partner
 * lists element by element from the nested arrays, using each class's own key mappings.
 */
package com.obrivia.app.models.countrywiselocation;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Vertical {

@SerializedName("vName")
@Expose
private String vName;
@SerializedName("vAvailability")
@Expose
private List<VAvailability> vAvailability = null;
@SerializedName("partners")
@Expose
private List<Partner> partners = null;

public String getVName() {
return vName;
}

public void setVName(String vName) {
this.vName = vName;
}

public List<Partner> getPartners() {
return partners;
}

public void setPartners(List<Partner> partners) {
this.partners = partners;
}

public List<VAvailability> getVAvailability() {
return vAvailability;
}

public void setVAvailability(List<VAvailability> vAvailability) {
this.vAvailability = vAvailability;
}

}
