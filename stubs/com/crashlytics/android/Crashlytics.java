// Stand-in for com.crashlytics.android.Crashlytics (Fabric Crashlytics 2.x): reports go to the log, no crash host.
package com.crashlytics.android;

import android.util.Log;

/**
 * Records non-fatal exceptions. With no crash-report server they are written to the log under
 * "Crashlytics".
 */
public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.w("Crashlytics", "non-fatal exception", throwable);
    }
}
