/*
 * Read-only Gson model of one app user found among the contacts, holding string ids and image
 * references plus three integer fields. With no setters, values come only from JSON; absent
 * numbers read as 0 and absent strings as null.
 */
package com.obrivia.app.models.userdetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A contact who uses the app.
 */
public class Contacts {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("username")
    @Expose
    private String username;

    @SerializedName("image")
    @Expose
    private String image;

    @SerializedName("thumb")
    @Expose
    private String thumb;

    /**
     * This is an int, not an image reference; a missing key gives 0, so callers cannot tell 0 from
     * an absent value.
     */
    @SerializedName("placeholder")
    @Expose
    private int placeholder;

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("osType")
    @Expose
    private int osType;

    @SerializedName("buildVersion")
    @Expose
    private int buildVersion;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getImage() {
        return image;
    }

    public String getThumb() {
        return thumb;
    }

    public int getPlaceholder() {
        return placeholder;
    }

    public String getStatus() {
        return status;
    }

    public int getOsType() {
        return osType;
    }

    public int getBuildVersion() {
        return buildVersion;
    }
}
