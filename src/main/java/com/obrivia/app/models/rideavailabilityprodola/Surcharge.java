/*
 * Wraps a single float that Gson reads from the "value" key, and is Serializable so it can travel
 * inside Java serialization.
 */
package com.obrivia.app.models.rideavailabilityprodola;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Surcharge implements Serializable {

    /**
     * The field is named surcharge here but is mapped from "value".
     */
    @SerializedName("value")
    @Expose
    private float surcharge;

    /**
     *
     * @return
     * The value
     */
    public float getValue() {
        return surcharge;
    }

    /**
     *
     * @param value
     * The value
     */
    public void setValue(float value) {
        this.surcharge = value;
    }

}
