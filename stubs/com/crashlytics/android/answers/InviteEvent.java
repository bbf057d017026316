// Stand-in for com.crashlytics.android.answers.InviteEvent (Fabric Answers 1.x).
package com.crashlytics.android.answers;

/**
 * A user invited others to the app, by the given method.
 */
public class InviteEvent {

    private String method;

    public InviteEvent putMethod(String method) {
        this.method = method;
        return this;
    }

    @Override
    public String toString() {
        return "invite{method=" + method + "}";
    }
}
