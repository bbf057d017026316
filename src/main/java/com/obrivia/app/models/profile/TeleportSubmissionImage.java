/*
 * Maps the JSON key imageID to a single field that can only be written, through setImageID.
 */
package com.obrivia.app.models.profile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Identifies one teleport submission image.
 */
public class TeleportSubmissionImage {

    @SerializedName("imageID")
    @Expose
    private String imageID;

    public void setImageID(String imageID) {
        this.imageID = imageID;
    }
}
