/*
 * Holds one challenge as built in app code, with no JSON annotations. It carries text fields, a
 * color string, submission and winner string arrays, an image URL or local File, notes, a tag and
 * a winner profile. Seven boolean flags sit beside these data fields and are set independently of
 * them. The object is Serializable, which means any non-null winnerProfileModel must also be
 * Serializable for serialization to succeed.
 */
package com.obrivia.app.models.teleport;

import java.io.File;
import java.io.Serializable;

public class ChallengeModel implements Serializable {

    /**
     * All flags default to false, and setting one does not clear or check the others.
     */
    private boolean isCurrentChallenge, isWinner, isSubmission, isStitch, isFile, isDescription, isNotes;

    private WinnerProfileModel winnerProfileModel;

    private int challengeId;

    private String title;

    private String description;

    private String color;

    /**
     * The C-style array declarations make submission and winner String[] fields, which are stored
     * by reference without copying.
     */
    private String submission[];

    private String winner[];

    private String shortDescription;

    private String imageUrl;

    /**
     * java.io.File is Serializable, so a set file travels with the object as its path.
     */
    private File file;

    private String notes;

    public boolean isNotes() {
        return isNotes;
    }

    /**
     * This overloads setNotes(String): a boolean argument writes the isNotes flag, while a String
     * writes the notes text.
     */
    public void setNotes(boolean notes) {
        isNotes = notes;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public boolean isDescription() {
        return isDescription;
    }

    public void setDescription(boolean description) {
        isDescription = description;
    }

    public boolean isFile() {
        return isFile;
    }

    /**
     * setIsFile and setFile(boolean) both write isFile, while setFile(File) writes the file field
     * instead.
     */
    public void setIsFile(boolean file) {

        isFile = file;
    }

    public File getFile() {

        return file;
    }

    public void setFile(File file) {

        this.file = file;
    }

    public String getImageUrl() {

        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {

        this.imageUrl = imageUrl;
    }

    public boolean isCurrentChallenge() {

        return isCurrentChallenge;
    }

    private String tag;

    /**
     * setIsCurrentChallenge and setCurrentChallenge both write isCurrentChallenge.
     */
    public void setIsCurrentChallenge(boolean currentChallenge) {

        isCurrentChallenge = currentChallenge;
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

    public String getColor() {

        return color;
    }

    public void setColor(String color) {

        this.color = color;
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

    public String getShortDescription() {

        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {

        this.shortDescription = shortDescription;
    }

    public int getChallengeId() {

        return challengeId;
    }

    public void setChallengeId(int challengeId) {

        this.challengeId = challengeId;
    }

    public boolean isWinner() {

        return isWinner;
    }

    /**
     * This overloads setWinner(String[]): passing a boolean sets only the isWinner flag and leaves
     * the winner array unchanged.
     */
    public void setWinner(boolean winner) {

        isWinner = winner;
    }

    public boolean isSubmission() {

        return isSubmission;
    }

    /**
     * In the same way, setSubmission(boolean) sets only the flag and leaves the submission array
     * unchanged.
     */
    public void setSubmission(boolean submission) {

        isSubmission = submission;
    }

    public void setFile(boolean file) {

        isFile = file;
    }

    public void setCurrentChallenge(boolean currentChallenge) {

        isCurrentChallenge = currentChallenge;
    }

    public WinnerProfileModel getWinnerProfileModel() {
        return winnerProfileModel;
    }

    public void setWinnerProfileModel(WinnerProfileModel winnerProfileModel) {
        this.winnerProfileModel = winnerProfileModel;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isStitch() {
        return isStitch;
    }

    public void setStitch(boolean stitch) {
        isStitch = stitch;
    }
}
