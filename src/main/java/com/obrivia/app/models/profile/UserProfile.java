/*
 * Gson binds each profile field to the JSON key of the same name. Access is uneven: name can only
 * be written; id, username, profilePic and placeHolderId can only be read; thumb, status, osType
 * and buildVersion can be both read and written.
 */
package com.obrivia.app.models.profile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A user's public profile.
 */
public class UserProfile {

    /**
     * String fields stay null when their key is missing from the JSON.
     */
    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("username")
    @Expose
    private String username;

    @SerializedName("thumb")
    @Expose
    private String thumb;

    @SerializedName("profilePic")
    @Expose
    private String profilePic;

    @SerializedName("status")
    @Expose
    private String status;

    /**
     * Primitive ints, here and in osType and buildVersion, stay 0 when their key is absent, so a
     * missing value cannot be told apart from a real 0.
     */
    @SerializedName("placeHolderId")
    @Expose
    private int placeHolderId;

    @SerializedName("osType")
    @Expose
    private int osType;

    @SerializedName("buildVersion")
    @Expose
    private int buildVersion;

    public String getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getPlaceHolderId() {
        return placeHolderId;
    }

    public int getOsType() {
        return osType;
    }

    public void setOsType(int osType) {
        this.osType = osType;
    }

    public int getBuildVersion() {
        return buildVersion;
    }

    public void setBuildVersion(int buildVersion) {
        this.buildVersion = buildVersion;
    }
}
