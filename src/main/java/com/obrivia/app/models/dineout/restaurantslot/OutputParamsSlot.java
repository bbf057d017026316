/*
 * Adds one level of nesting by mapping the data key inside output_params to a SlotData object.
 */
package com.obrivia.app.models.dineout.restaurantslot;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OutputParamsSlot {

@SerializedName("data")
@Expose
private SlotData data;

public SlotData getData() {
return data;
}

public void setData(SlotData data) {
this.data = data;
}

}
