/*
 * Carries the values of an add-miles request as built in app code: user and reciever latitude and
 * longitude, a reciever id, an image id, a submission, a challenge name and id, plus isUpload and
 * isStitch flags. Each field has a plain getter and setter, with no checks or derived values.
 */
package com.obrivia.app.models.teleport;

import java.io.Serializable;

/**
 * Every field is a String, boolean or int, so the whole object serializes with no extra
 * requirements.
 */
public class TeleportAddMilesModel implements Serializable {

    /**
     * The coordinates are held as strings, so callers must parse them before any distance math;
     * they stay null until set.
     */
    private String userLat, userLong, recieverLat, recieverLong, recieverId,
            imageId, submission, challengeName;

    /**
     * Both flags default to false and are set independently.
     */
    private boolean isUpload;
    private boolean isStitch;

    /**
     * This is a primitive int, so an unset challenge id reads as 0.
     */
    private int challengeId;

    public String getRecieverId() {

        return recieverId;
    }

    public void setRecieverId(String recieverId) {

        this.recieverId = recieverId;
    }

    public String getUserLat() {

        return userLat;
    }

    public void setUserLat(String userLat) {

        this.userLat = userLat;
    }

    public String getUserLong() {

        return userLong;
    }

    public void setUserLong(String userLong) {

        this.userLong = userLong;
    }

    public String getRecieverLat() {

        return recieverLat;
    }

    public void setRecieverLat(String recieverLat) {

        this.recieverLat = recieverLat;
    }

    public String getRecieverLong() {

        return recieverLong;
    }

    public void setRecieverLong(String recieverLong) {

        this.recieverLong = recieverLong;
    }

    public int getChallengeId() {

        return challengeId;
    }

    public void setChallengeId(int challengeId) {

        this.challengeId = challengeId;
    }

    public String getImageId() {

        return imageId;
    }

    public void setImageId(String imageId) {

        this.imageId = imageId;
    }

    public boolean isUpload() {

        return isUpload;
    }

    public void setUpload(boolean upload) {

        isUpload = upload;
    }

    public String getSubmission() {

        return submission;
    }

    public void setSubmission(String submission) {

        this.submission = submission;
    }

    public String getChallengeName() {

        return challengeName;
    }

    public void setChallengeName(String challengeName) {

        this.challengeName = challengeName;
    }

    public boolean isStitch() {

        return isStitch;
    }

    public void setStitch(boolean stitch) {

        isStitch = stitch;
    }
}
