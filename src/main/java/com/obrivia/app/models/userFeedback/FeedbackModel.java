/*
 * Mutable holder for one user feedback entry, created empty by the implicit constructor and filled
 * field by field through setters. Nothing here checks or links the values, so any combination can
 * be stored.
 */
package com.obrivia.app.models.userFeedback;

public class FeedbackModel {
    /**
     * The rating is kept as text, not as a number, and no range or format is checked here.
     */
    private String rating;
    private String roomId;
    private int osType;
    private int category;
    private long callDuration;
    /**
     * Defaults to false, just as the int and long fields default to 0, until its setter runs.
     */
    private boolean isInitiator;
    private String userFeedbackText;
    private int reviewId;

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public int getOsType() {
        return osType;
    }

    public void setOsType(int osType) {
        this.osType = osType;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public long getCallDuration() {
        return callDuration;
    }

    public void setCallDuration(long callDuration) {
        this.callDuration = callDuration;
    }

    public boolean isInitiator() {
        return isInitiator;
    }

    public void setInitiator(boolean initiator) {
        isInitiator = initiator;
    }

    public String getUserFeedbackText() {
        return userFeedbackText;
    }

    public void setUserFeedbackText(String userFeedbackText) {
        this.userFeedbackText = userFeedbackText;
    }

    public int getReviewId() {
        return reviewId;
    }

    public void setReviewId(int reviewId) {
        this.reviewId = reviewId;
    }
}
