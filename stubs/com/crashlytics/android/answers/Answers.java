// Stand-in for com.crashlytics.android.answers.Answers (Fabric Answers 1.x): events go to the log, no analytics host.
package com.crashlytics.android.answers;

import android.util.Log;

/**
 * Records app events. With no analytics server they are written to the log under "Answers".
 */
public class Answers {

    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logInvite(InviteEvent event) {
        Log.d("Answers", event.toString());
    }
}
