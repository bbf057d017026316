/*
 * Mutable holder for a screen's name and a time value, compared by name when the receiver checks
 * for a screen change.
 */
package com.ixtelin.androidsdk.events;

public class ScreenInfo {

    private String screenName;
    private double duration;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public boolean matchesScreenName(String screenName) {
        // Throws if the name was never set, since equals is called on the stored field.
        return this.screenName.equals(screenName);
    }

    public String getScreenName() {
        return this.screenName;
    }

    public double getDuration() {
        return this.duration;
    }
}
