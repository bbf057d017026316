/*
 * Reads one public boolean from "isTeleportValid", and a missing key leaves it false.
 */
package com.obrivia.app.models.teleport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TeleportResponse {

    @SerializedName("isTeleportValid")
    @Expose
    public boolean isTeleportValid;
}
