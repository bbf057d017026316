/*
 * Bundles a challenge id with an image id and a submission string, each with a getter and setter,
 * and is Serializable so it can be passed as one object.
 */
package com.obrivia.app.models.teleport;

import java.io.Serializable;

public class TeleportSubmissionModel implements Serializable {

    /**
     * This is a primitive, so an unset id reads as 0.
     */
    private int challengeId;

    private String imageId, submission;

    public String getSubmission() {

        return submission;
    }

    public void setSubmission(String submission) {

        this.submission = submission;
    }

    public String getImageId() {

        return imageId;
    }

    public void setImageId(String imageId) {

        this.imageId = imageId;
    }

    public int getChallengeId() {

        return challengeId;
    }

    public void setChallengeId(int challengeId) {

        this.challengeId = challengeId;
    }
}
