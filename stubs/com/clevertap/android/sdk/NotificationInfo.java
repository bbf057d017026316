// Stand-in for com.clevertap.android.sdk.NotificationInfo (CleverTap 3.x).
package com.clevertap.android.sdk;

/**
 * What {@link CleverTapAPI#getNotificationInfo} found in a push payload.
 */
public class NotificationInfo {

    public final boolean fromCleverTap;
    public final boolean shouldRender;

    NotificationInfo(boolean fromCleverTap, boolean shouldRender) {
        this.fromCleverTap = fromCleverTap;
        this.shouldRender = shouldRender;
    }
}
