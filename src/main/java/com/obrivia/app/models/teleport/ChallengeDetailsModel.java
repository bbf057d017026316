/*
 * Gson-mapped, read-only view of one challenge. Scalar fields describe it, two string lists carry
 * the winners and submissions, and a nested WinnerProfileModel holds the winner's profile. There
 * are no setters, so values come only from deserialization. Keys missing from the JSON leave ints
 * at 0, booleans at false, and lists and objects null, so callers must null-check winner,
 * submission and winnerProfileModel.
 */
package com.obrivia.app.models.teleport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One teleport challenge with its winners and a page of submissions.
 */
public class ChallengeDetailsModel {

    @SerializedName("challengeId")
    @Expose
    private int challengeId;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("description")
    @Expose
    private String description;

    @SerializedName("note")
    @Expose
    private String note;

    @SerializedName("tag")
    @Expose
    private String tag;

    /**
     * Read from the key "isCurrentChallenge"; when the key is absent the value is false, which
     * cannot be told apart from a real false.
     */
    @SerializedName("isCurrentChallenge")
    @Expose
    private boolean isCurrentChallenge;

    @SerializedName("winner")
    @Expose
    private List<String> winner;

    @SerializedName("submission")
    @Expose
    private List<String> submission;

    @SerializedName("winnerProfileModel")
    @Expose
    private WinnerProfileModel winnerProfileModel;

    public int getChallengeId() {
        return challengeId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getNote() {
        return note;
    }

    public String getTag() {
        return tag;
    }

    public boolean getIsCurrentChallenge() {
        return isCurrentChallenge;
    }

    public List<String> getWinner() {
        return winner;
    }

    public List<String> getSubmission() {
        return submission;
    }

    public WinnerProfileModel getWinnerProfileModel() {
        return winnerProfileModel;
    }
}
