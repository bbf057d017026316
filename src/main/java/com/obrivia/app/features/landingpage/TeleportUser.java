/*
 * Gson model of one user in the world list. It is read only through getters, except thumbFile,
 * which is set on this device. Field names follow the JSON keys through @SerializedName, so Java
 * fields can be renamed without breaking parsing.
 */
package com.obrivia.app.features.landingpage;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * One user of the "world" list (key worldOfTeleportFriends of the teleport user list). Passed
 * between screens in a Bundle, hence Serializable.
 */
public class TeleportUser implements Serializable {

    /**
     * Keys missing from the JSON leave fields at Java defaults: null for strings, lists and
     * arrays, 0 for numbers and false for flags.
     */
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("username")
    private String username;
    /** Base64 thumbnail, drawn over the placeholder picture placeHolderId. */
    @SerializedName("thumb")
    private String thumb;
    @SerializedName("placeHolderId")
    private int placeHolderId;
    @SerializedName("status")
    private String status;
    /** Set for the profiles of outside people (VIPs), whose teleport plays this video. */
    @SerializedName("videoUrl")
    private String videoUrl;
    /**
     * Gson fills a List field with an ArrayList, which keeps this object serializable for the
     * Bundle.
     */
    @SerializedName("descriptions")
    private List<String> descriptions;
    /** URLs of the user's uploaded pictures, newest first. */
    @SerializedName("submissions")
    private String[] submissions;
    /**
     * Streak is itself Serializable, which serializing this object requires.
     */
    @SerializedName("streak")
    private Streak streak;
    /** Start of the VIP video's burst, 0 when it has none. */
    @SerializedName("burstStartTime")
    private long burstStartTime;
    @SerializedName("modulus")
    private int modulus;
    @SerializedName("osType")
    private int osType;
    @SerializedName("buildVersion")
    private int buildVersion;
    /**
     * Read through isFriend() rather than a get-prefixed getter.
     */
    @SerializedName("isFriend")
    private boolean isFriend;
    @SerializedName("isDummyInBackground")
    private boolean isDummyInBackground;
    /** Tint of the user's card in the world grid, as hex digits without "#". */
    @SerializedName("hex")
    private String hex;

    /**
     * The thumbnail written to the app's files by FragmentWorld. Set on this device, never by the
     * server, so it is left out of the JSON mapping (transient); it also stays behind when the
     * object is serialized, and readers fall back to the base64 thumb.
     */
    private transient File thumbFile;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public String getThumb() {
        return thumb;
    }

    public int getPlaceHolderId() {
        return placeHolderId;
    }

    public String getStatus() {
        return status;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public List<String> getDescriptions() {
        return descriptions;
    }

    /**
     * Returns the array held by this object, not a copy, so a caller's changes are seen by
     * everyone holding this object.
     */
    public String[] getSubmissions() {
        return submissions;
    }

    public Streak getStreak() {
        return streak;
    }

    public long getBurstStartTime() {
        return burstStartTime;
    }

    public int getModulus() {
        return modulus;
    }

    public int getOsType() {
        return osType;
    }

    public int getBuildVersion() {
        return buildVersion;
    }

    public boolean isFriend() {
        return isFriend;
    }

    public boolean isDummyInBackground() {
        return isDummyInBackground;
    }

    public String getHex() {
        return hex;
    }

    /**
     * Null on a freshly parsed or deserialized object until setThumbFile is called.
     */
    public File getThumbFile() {
        return thumbFile;
    }

    public void setThumbFile(File thumbFile) {
        this.thumbFile = thumbFile;
    }
}
