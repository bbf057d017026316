/*
 * Holds one challenge as Gson reads it, using @SerializedName keys for the id, title, description,
 * end dates, current flag, submission and winner arrays, image URL, tag, short description, count,
 * hex color and stitch flag. A full constructor sets every mapped field at once, while the getters
 * and setters change them one at a time. isFilePath has no annotation and is not set by the
 * constructor, so it stays null until setIsFilePath is called.
 */
package com.obrivia.app.models.teleport;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TeleportChallenge implements Serializable {

    @SerializedName("challengeId")
    private int challengeId;

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    /**
     * endsOn and endedOn are raw strings; no date parsing or ordering check happens here.
     */
    @SerializedName("endsOn")
    private String endsOn;

    @SerializedName("endedOn")
    private String endedOn;

    @SerializedName("isCurrentChallenge")
    private boolean isCurrentChallenge;

    /**
     * These are String arrays read from JSON arrays. A missing key leaves them null, and the
     * setters store the caller's array by reference.
     */
    @SerializedName("submission")
    private String submission[];

    @SerializedName("winner")
    private String winner[];

    @SerializedName("imageUrl")
    private String imageUrl;

    @SerializedName("tag")
    private String tag;

    @SerializedName("shortDescription")
    private String shortDescription;

    /**
     * This is a primitive, so a missing "count" key reads as 0.
     */
    @SerializedName("count")
    private int count;

    /**
     * The field color is mapped from the JSON key "hex". Renaming the field does not change the
     * key, but editing the annotation does.
     */
    @SerializedName("hex")
    private String color;

    private String isFilePath;

    @SerializedName("isStitch")
    private boolean isStitch;

    /**
     * Sets fourteen fields from its arguments, leaving out only isFilePath. Because there is no
     * no-argument constructor, Gson creates instances without running this body, so anything added
     * here will not happen for parsed objects.
     */
    public TeleportChallenge(int challengeId, String title, String description, String endsOn, String endedOn,
        boolean isCurrentChallenge, String submission[], String winner[], String imageUrl, String tag, String shortDescription,
        int count, String color, boolean isStitch) {

        this.challengeId = challengeId;
        this.title = title;
        this.description = description;
        this.endsOn = endsOn;
        this.endedOn = endedOn;
        this.isCurrentChallenge = isCurrentChallenge;
        // The arrays are stored as given, so later changes made by the caller show up here.
        this.submission = submission;
        this.winner = winner;
        this.imageUrl = imageUrl;
        this.tag = tag;
        this.shortDescription = shortDescription;
        this.count = count;
        this.color = color;
        this.isStitch = isStitch;
    }

    public int getChallengeId() {

        return challengeId;
    }

    public void setChallengeId(int challengeId) {

        this.challengeId = challengeId;
    }

    public String getTitle() {

        return title;
    }

    public void setTitle(String title) {

        this.title = title;
    }

    public String getDescription() {

        return description;
    }

    public void setDescription(String description) {

        this.description = description;
    }

    public String getEndsOn() {

        return endsOn;
    }

    public void setEndsOn(String endsOn) {

        this.endsOn = endsOn;
    }

    public String getEndedOn() {

        return endedOn;
    }

    public void setEndedOn(String endedOn) {

        this.endedOn = endedOn;
    }

    public boolean isCurrentChallenge() {

        return isCurrentChallenge;
    }

    public void setCurrentChallenge(boolean currentChallenge) {

        isCurrentChallenge = currentChallenge;
    }

    public String[] getSubmission() {

        return submission;
    }

    public void setSubmission(String[] submission) {

        this.submission = submission;
    }

    public String[] getWinner() {

        return winner;
    }

    public void setWinner(String[] winner) {

        this.winner = winner;
    }

    public String getImageUrl() {

        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {

        this.imageUrl = imageUrl;
    }

    public String getTag() {

        return tag;
    }

    public void setTag(String tag) {

        this.tag = tag;
    }

    public String getShortDescription() {

        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {

        this.shortDescription = shortDescription;
    }

    public int getCount() {

        return count;
    }

    public void setCount(int count) {

        this.count = count;
    }

    public String getColor() {

        return color;
    }

    public void setColor(String color) {

        this.color = color;
    }

    public String getIsFilePath() {

        return isFilePath;
    }

    public void setIsFilePath(String isFilePath) {

        this.isFilePath = isFilePath;
    }

    public boolean isStitch() {

        return isStitch;
    }

    public void setStitch(boolean stitch) {

        isStitch = stitch;
    }
}
