/*
 * Carries one engagement id as a String, set through the constructor. With no Gson annotations,
 * its JSON key is the field name engagementId.
 */
package com.obrivia.app.models.jugnoo.ridestatus;

public class RideStatusModel {

    private String engagementId;

    public RideStatusModel(String engagementId) {
        this.engagementId = engagementId;
    }

    public String getEngagementId() {
        return engagementId;
    }

    public void setEngagementId(String engagementId) {
        this.engagementId = engagementId;
    }

}
