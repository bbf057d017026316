/*
 * Wraps a slot response made of a status flag, an error message and the slot payload, which is
 * nested under output_params in an OutputParamsSlot.
 */
package com.obrivia.app.models.dineout.restaurantslot;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DineoutRestaurantSlot {

/**
 * A boxed Boolean, so a response with no status key leaves it null, and unboxing that null in a
 * condition throws.
 */
@SerializedName("status")
@Expose
private Boolean status;
@SerializedName("output_params")
@Expose
private OutputParamsSlot outputParams;
@SerializedName("error_msg")
@Expose
private String errorMsg;

public Boolean getStatus() {
return status;
}

public void setStatus(Boolean status) {
this.status = status;
}

public OutputParamsSlot getOutputParams() {
return outputParams;
}

public void setOutputParams(OutputParamsSlot outputParams) {
this.outputParams = outputParams;
}

public String getErrorMsg() {
return errorMsg;
}

public void setErrorMsg(String errorMsg) {
this.errorMsg = errorMsg;
}

}
