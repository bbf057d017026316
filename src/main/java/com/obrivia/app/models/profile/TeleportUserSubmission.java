/*
 * Carries a profile summary as Gson reads it: a miles count, a crown image and title, lists of
 * submissions and descriptions, a help link and an optional streak. No field has @Expose, so the
 * fields are mapped only when Gson is not limited to exposed fields, and each one is keyed by its
 * @SerializedName.
 */
package com.obrivia.app.models.profile;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.obrivia.app.features.landingpage.Streak;

import java.util.ArrayList;

public class TeleportUserSubmission {

    /**
     * This is a primitive int, so a missing "miles" key leaves 0.
     */
    @SerializedName("miles")
    private int miles;

    @SerializedName("crownImage")
    private String crownImage;
    @SerializedName("crownTitle")
    private String crownTitle;
    /**
     * The submissions and descriptions arrive as two separate string lists, and nothing here ties
     * their sizes or order together.
     */
    @SerializedName("submissions")
    private ArrayList<String> submissionList;
    @SerializedName("descriptions")
    private ArrayList<String> descriptions;

    public ArrayList<String> getDescriptions() {
        return descriptions;
    }

    public void setDescriptions(ArrayList<String> descriptions) {
        this.descriptions = descriptions;
    }

    @SerializedName("help")
    private String helpURL;

    @Nullable
    @SerializedName("streak")
    private Streak streak;

    public int getMiles() {
        return miles;
    }

    public void setMiles(int miles) {
        this.miles = miles;
    }

    public String getCrownImage() {
        return crownImage;
    }

    public void setCrownImage(String crownImage) {
        this.crownImage = crownImage;
    }

    public String getCrownTitle() {
        return crownTitle;
    }

    public void setCrownTitle(String crownTitle) {
        this.crownTitle = crownTitle;
    }

    public ArrayList<String> getSubmissionList() {
        return submissionList;
    }

    public void setSubmissionList(ArrayList<String> submissionList) {
        this.submissionList = submissionList;
    }

    public String getHelpURL() {
        return helpURL;
    }

    public void setHelpURL(String helpURL) {
        this.helpURL = helpURL;
    }

    @Nullable
    public Streak getStreak() {
        return streak;
    }

    public void setStreak(@Nullable Streak streak) {
        this.streak = streak;
    }
}
