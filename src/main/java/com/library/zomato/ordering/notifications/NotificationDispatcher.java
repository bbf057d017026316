/*
 * Builds a status-bar notification from a ZNotification and posts it through the activity's
 * NotificationManager. On API 26 and above it first registers the channel, because a builder tied
 * to a channel id needs that channel to exist. The text comes from the notification, while the
 * title and icon come from the app. When the notification carries a non-empty deep-link URI,
 * tapping it fires a view intent limited to the app's own package.
 */
package com.library.zomato.ordering.notifications;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.library.zomato.ordering.data.ZNotification;

/**
 * Posts an order notification in the status bar; tapping it opens its deep link.
 */
public class NotificationDispatcher {

    static final String CHANNEL = "ordering";

    final Activity activity;

    public NotificationDispatcher(Activity activity) {
        this.activity = activity;
    }

    public void showNotification(ZNotification notification) {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Nothing is posted when the system service is missing or the notification is null.
        if (manager == null || notification == null) {
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // Creating a channel whose id already exists does not add a second channel, so this
            // call can run on every post.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Orders", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(activity, CHANNEL);
        } else {
            builder = new Notification.Builder(activity);
        }
        // Falls back to a platform icon when the app's icon resource id is 0. Persistent
        // notifications stay ongoing and are not cleared on tap; all others dismiss themselves
        // when tapped.
        builder.setSmallIcon(activity.getApplicationInfo().icon != 0 ? activity.getApplicationInfo().icon : android.R.drawable.stat_notify_more)
                .setContentTitle(activity.getApplicationInfo().loadLabel(activity.getPackageManager()))
                .setContentText(notification.getMessage())
                .setOngoing(notification.isPersistent())
                .setAutoCancel(!notification.isPersistent());
        if (notification.getDeepLinkUri() != null && notification.getDeepLinkUri().length() > 0) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(notification.getDeepLinkUri()));
            // Limiting the intent to this package keeps the link from resolving to another app's
            // activity.
            intent.setPackage(activity.getPackageName());
            // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent, and
            // FLAG_IMMUTABLE is required when targeting API 31 or higher.
            builder.setContentIntent(PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // The id is the hash of the deep link when it is non-null, otherwise of the message. A
        // later notification with the same link or message therefore replaces the earlier one
        // instead of stacking.
        String id = notification.getDeepLinkUri() != null ? notification.getDeepLinkUri() : String.valueOf(notification.getMessage());
        manager.notify(id.hashCode(), builder.build());
    }
}
