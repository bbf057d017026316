// Stand-in for android.support.v7.app.NotificationCompat (appcompat-v7 up to 27; gone from 28.0.0).
package android.support.v7.app;

import android.content.Context;

/**
 * The appcompat flavour of {@link android.support.v4.app.NotificationCompat}. Its builder builds
 * the same notifications as the one of support-compat.
 */
@Deprecated
public class NotificationCompat extends android.support.v4.app.NotificationCompat {

    @Deprecated
    public static class Builder extends android.support.v4.app.NotificationCompat.Builder {

        @Deprecated
        public Builder(Context context) {
            super(context);
        }
    }
}
