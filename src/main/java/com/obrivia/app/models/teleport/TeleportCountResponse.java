/*
 * Reads a single public int from the "teleportCounter" key, which is 0 when the key is absent.
 */
package com.obrivia.app.models.teleport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TeleportCountResponse {

    @SerializedName("teleportCounter")
    @Expose
    public int teleportCounter;
}
