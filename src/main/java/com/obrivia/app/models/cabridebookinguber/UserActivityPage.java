/*
 * Maps the reply's "history" array onto a list of UserActivity. The field name differs from the
 * key, so renaming the field leaves the JSON unchanged as long as the annotation stays.
 */
package com.obrivia.app.models.cabridebookinguber;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of the rider's Uber activity.
 */
public class UserActivityPage {

    @SerializedName("history")
    @Expose
    private List<UserActivity> userActivities;

    public List<UserActivity> getUserActivities() {
        return userActivities;
    }
}
