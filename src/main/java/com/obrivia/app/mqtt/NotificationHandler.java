/*
 * Turns an incoming chat Payload into a system notification as soon as a handler is constructed.
 * The constructor looks up the sender in the local FloMember table, parseNotification fills the
 * title and description fields from the payload category and the stored notification preference,
 * and then showNotification (below API 24) or richNotification (API 24 and up) builds and posts
 * the notification. Both paths share a JSON list of UserMap entries kept in preferences, which
 * gives each chat a stable notification id, so a later message from the same chat replaces that
 * chat's notification instead of adding another. The rich path also posts a group summary under id
 * 0 and adds an inline reply action whose intent goes to MqttConnectionManagerService.
 */
package com.obrivia.app.mqtt;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.db.Crud;
import com.obrivia.app.db.FloMember;
import com.obrivia.app.db.FloMember_Table;
import com.obrivia.app.features.onBoarding.SplashActivity;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategoryAudioSticker;
import com.obrivia.app.models.mqtt.category.CategoryFile;
import com.obrivia.app.models.mqtt.category.GroupCreate;
import com.obrivia.app.models.mqtt.category.GroupJoin;
import com.obrivia.app.utils.Constants;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;
import com.obrivia.app.utils.Utility;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

/**
 * Does all of its work in the constructor, so creating an instance is what posts the notification.
 * The instance fields carry state between the steps: parseNotification writes title and
 * description, and the builder methods read them.
 */
public class NotificationHandler {
    /**
     * Results key of the RemoteInput attached to the reply action, so the typed reply text is
     * stored under this key in the intent sent to the service.
     */
    public static final String KEY_TEXT_REPLY = "KEY_TEXT_REPLY";
    public static final String LABEL_REPLY = "Reply";
    public static final String LABEL_ARCHIVE = "Archive";
    /**
     * Action set on the reply intent sent to MqttConnectionManagerService, which lets that service
     * tell a notification reply apart from its other intents.
     */
    public static final String REPLY_ACTION = "call.com.calllayout.ACTION_MESSAGE_REPLY";
    /**
     * Extra key under which the reply label is passed along with the reply intent.
     */
    public static final String KEY_PRESSED_ACTION = "KEY_PRESSED_ACTION";

    /**
     * Group key shared by the id-0 summary and every per-chat notification in the rich path, so
     * the system bundles them together.
     */
    private static final String KEY_NOTIFICATION_GROUP = "KEY_NOTIFICATION_GROUP";

    String load = "";
    String title = "";
    /**
     * Static, so it is shared by every handler in the process; richNotification sets it to 1
     * whenever it has to post a new summary.
     */
    static int messageCount = 0;

    /**
     * Static running total used by preference 3 to build the "N new message(s)" text; it keeps
     * growing across handlers for the life of the process.
     */
    static int count = 0;
    String description = "";
    Payload payload;
    Context context;
    Intent resultIntent;
    NotificationCompat.Builder builder;
    Bitmap bitmap;
    String url;

    private MediaPlayer mediaPlayerAudioSticker = null;
    static boolean isFirstShown = false;

    /**
     * Returns without posting anything when the payload or its sender id is null, or when no
     * FloMember row matches the sender id.
     */
    public NotificationHandler(Context context, Payload payload) {

        this.payload = payload;
        this.context = context;
        boolean notify = false;

        if (payload == null || payload.getSenderId() == null) {
            return;
        }

        FloMember floMember = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(payload.getSenderId())).querySingle();
        if (floMember == null) {
            return;
        } else {
            String s;
            // A sender id starting with "group" marks a group chat, so the text is prefixed with
            // the posting member's name. That name comes from the member row for
            // payload.getMemberId() if it has a non-empty name, otherwise from payload.getName().
            // Example: a member named "Alex" gives the prefix "ALEX - " once it is uppercased
            // below. One-to-one chats get an empty prefix.
            if (floMember.getId().startsWith("group")) {
                FloMember floMember1 = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(payload.getMemberId())).querySingle();
                if (floMember1 != null && floMember1.getName() != null && !floMember1.getName().equals("")) {
                    s = floMember1.getName() + " - ";
                } else {
                    s = payload.getName() + " - ";
                }
            } else {
                s = "";
            }
            // Only categories handled by parseNotification return true; for any other category
            // nothing is shown.
            notify = parseNotification(floMember);
            if (notify) {
                // API 24 is Nougat. Newer devices get the grouped notification with inline reply;
                // older ones take the plain path, which ignores the prefix.
                if (android.os.Build.VERSION.SDK_INT >= 24)
                    richNotification(floMember, s.toUpperCase());
                else
                    showNotification(payload, floMember, s.toUpperCase());
            }
        }

    }

    /**
     * Fills the title and description fields for the payload category and returns whether a
     * notification should be posted. Categories 3, 4, 7, 39 and the listed media and message
     * categories return true; any other category leaves the fields unchanged and returns false.
     */
    private boolean parseNotification(FloMember floMember) {
        boolean notify = false;
        switch (payload.category) {
            case 7: {
                // Uses the stored member name when it is non-empty, otherwise the name carried in
                // the payload.
                title = floMember.getName() != null && !floMember.getName().equals("") ? floMember.getName() : payload.getName();
                // Utility builds an HTML string for the category, and Html.fromHtml below turns it
                // into styled text; toString() then drops the markup for the plain description.
                String string = Utility.parseStringMessage(payload.getCategory(), Payload.dataToString(payload.getData()));
                Spanned spanned;
                // FROM_HTML_MODE_LEGACY exists only from API 24; older devices use the
                // single-argument overload.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    spanned = Html.fromHtml(string, Html.FROM_HTML_MODE_LEGACY);
                } else {
                    spanned = Html.fromHtml(string);
                }
                // Preference 2 hides the message body behind "Sent you a message". Preference 3
                // hides both sender and body and shows the running count instead: the first such
                // message gives "1 new message" and the third gives "3 new messages". Any other
                // value shows the parsed message text.
                switch (PreferenceUtils.getNotificationPreference(1)) {
                    case 2:
                        title = floMember.getName() != null && !floMember.getName().equals("") ? floMember.getName() : payload.getName();
                        description = "Sent you a message";
                        notify = true;
                        break;
                    case 3:
                        count++;
                        title = "Flochat";

                        if (count > 1)
                            description = count + " new messages";
                        else description = count + " new message";
                        notify = true;
                        break;
                    default:
                        notify = true;
                        description = spanned.toString();
                        break;
                }
            }
            break;

            case 39: {
                title = floMember.getName() != null && !floMember.getName().equals("") ? floMember.getName() : payload.getName();
                // Category 39 is the teleport request; the same value makes both builders add the
                // TELEPORT extra to the launch intent.
                description = "Teleport with " + title;
                notify = true;
            }
            break;
            case 4: {
                // Casts the payload data straight to the model class for this category; it assumes
                // the payload was deserialized into that type.
                GroupJoin groupJoin = (GroupJoin) payload.getData();
                title = "Group joined";
                description = "New member added to " + groupJoin.getGroupName();
                notify = true;
            }
            break;
            case 3: {
                GroupCreate groupCreate = (GroupCreate) payload.getData();
                title = "Group created";
                description = "You were added to " + groupCreate.getGroupName();
                notify = true;
            }
            break;

            // Every category in this list goes through the same preference logic as category 7;
            // only the text that Utility produces for each category differs.
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 14:
            case 15:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 24:
            case 29:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 40:
            case 41: {
                title = floMember.getName() != null && !floMember.getName().equals("") ? floMember.getName() : payload.getName();
                String string2 = Utility.parseStringMessage(payload.getCategory(), Payload.dataToString(payload.getData()));
                Spanned spanned;
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    spanned = Html.fromHtml(string2, Html.FROM_HTML_MODE_LEGACY);
                } else {
                    spanned = Html.fromHtml(string2);
                }
                switch (PreferenceUtils.getNotificationPreference(1)) {
                    case 2:
                        title = floMember.getName() != null && !floMember.getName().equals("") ? floMember.getName() : payload.getName();
                        description = "Sent you a message";
                        notify = true;
                        break;
                    case 3:
                        count++;
                        title = "Flochat";

                        if (count > 1)
                            description = count + " new messages";
                        else description = count + " new message";
                        notify = true;
                        break;
                    default:
                        notify = true;
                        description = spanned.toString();
                        break;
                }
            }
            break;
        }
        return notify;
    }

    /**
     * Builds and posts a notification below API 24 using the v7 compat builder, with one launch
     * intent per chat.
     */
    private void showNotification(Payload payload, FloMember floMember, String s) {
        int messageCtg = payload.getCategory();
        payload.getSenderId();
        // Category 39 marks a teleport notification and sets the NOTIFICATION_TYPE extra below.
        boolean isTeleport = messageCtg == 39;
        // The launch intent always opens SplashActivity and carries the member, its thumbnail and
        // the whole payload, so the app can route to the right chat after it starts.
        Intent resultIntent = new Intent(context, SplashActivity.class);
        resultIntent.putExtra("Notification Handler", "1");
        resultIntent.putExtra("Flo Member", floMember);
        resultIntent.putExtra("TITLE", "");
        resultIntent.putExtra("SENDER_ID", floMember.getId());
        resultIntent.putExtra("THUMB", floMember.getThumb());
        resultIntent.putExtra("PAYLOAD", payload);
        cleverTapEvents(payload);

        // A sender id starting with "bot" tags the intent with the BOT source.
        if (payload.getSenderId().startsWith("bot"))
            resultIntent.putExtra("NOTIFICATION_SOURCE", "BOT");

        resultIntent.putExtra("NOTIFICATION_PREFERENCE", "NOTIFICATION_PREFERENCE");

        if (isTeleport) {
            resultIntent.putExtra("NOTIFICATION_TYPE", "TELEPORT");
        }

        // The parent stack from the manifest is added before the intent, so pressing Back from the
        // opened screen follows the app hierarchy and does not leave the app.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(SplashActivity.class);
        stackBuilder.addNextIntent(resultIntent);

        // Skips messages whose sender or member id is the signed-in user, so the user's own
        // messages echoed back never raise a notification. A null member id counts as not the
        // user.
        if (!payload.getSenderId().equals(PreferenceUtils.getCurrentUserId(""))
                && (payload.getMemberId() == null || !payload.getMemberId().equals(PreferenceUtils.getCurrentUserId("")))) {

            // The request code is taken from the chat id, so each chat keeps its own PendingIntent
            // and FLAG_UPDATE_CURRENT only refreshes the extras of that chat's intent.
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            floMember.getId().hashCode(),
                            PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_ACTION | Intent.FILL_IN_PACKAGE
                    );

            android.support.v7.app.NotificationCompat.Builder mBuilder = new android.support.v7.app.NotificationCompat.Builder(context);
            Uri sound = null;
            // Picks the notification sound by category. Category 32 uses a different raw resource
            // from the default. Category 36 plays its own audio file and sets no sound.
            switch (messageCtg) {

                default:
                    sound = Uri.parse("android.resource://" + context.getPackageName() + "/2131231248");
                    break;
                case 32:
                    sound = Uri.parse("android.resource://" + context.getPackageName() + "/2131231246");
                    break;
                case 36:
                    CategoryAudioSticker audioSticker = (CategoryAudioSticker) payload.getData();
                    // Audio stickers are expected as files under the external storage directory,
                    // in <app name>/Sticker/Audio; the directory is created if it is missing. If
                    // the named file is not there, the sticker plays no audio and the notification
                    // stays silent.
                    File dirApp = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + MainApplication.mContext.getString(R.string.app_name) + File.separator + "Sticker" + File.separator + "Audio");
                    if (!dirApp.exists()) {
                        dirApp.mkdirs();
                    }

                    File file = new File(dirApp, audioSticker.getAudioName());
                    if (file.exists()) {

                        try {
                            // Releases any earlier player before creating a new one, so one
                            // handler never holds two players at once.
                            if (mediaPlayerAudioSticker != null) {
                                mediaPlayerAudioSticker.release();
                                mediaPlayerAudioSticker = null;
                            }
                            mediaPlayerAudioSticker = new MediaPlayer();
                            mediaPlayerAudioSticker.setDataSource(file.getAbsolutePath());
                            mediaPlayerAudioSticker.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                            // prepare() below is synchronous, so this listener runs as soon as
                            // preparation finishes and starts playback. The completion listener
                            // stops and releases the player once the clip ends.
                            mediaPlayerAudioSticker.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(final MediaPlayer mp) {
                                    mp.start();
                                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            mp.stop();
                                            mp.release();
                                        }
                                    });
                                }
                            });
                            mediaPlayerAudioSticker.prepare();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // Left null so the sticker's own audio is not played over by the notification
                    // sound.
                    sound = null;
                    break;
            }
            mBuilder.setSmallIcon(R.drawable.notification_icon)
                    .setContentTitle(title)
                    .setContentText(description)
                    .setLargeIcon(Utility.getBitmapFromBase64(floMember.getThumb()))
                    .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(resultPendingIntent);
            // PRIORITY_MAX lets the notification pop up as a heads-up on versions that support
            // priority.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                mBuilder.setPriority(Notification.PRIORITY_MAX);

            if (sound != null)
                mBuilder.setSound(sound);

            int version = android.os.Build.VERSION.SDK_INT;
            // Because the constructor only calls this path below API 24, the check passes for
            // every call made from it.
            if (version <= Build.VERSION_CODES.M) {
                showNotification(mBuilder, floMember);

            }
        }
    }

    /**
     * Chooses the visual style and notification id for the plain path, then posts. It reads the
     * url, title, description and payload fields set earlier.
     */
    public void showNotification(android.support.v7.app.NotificationCompat.Builder mBuilder, FloMember floMember) {
        int version = android.os.Build.VERSION.SDK_INT;

        if (version >= Build.VERSION_CODES.JELLY_BEAN) {
            // Extracts an image URL from the payload, if any; a non-empty URL turns a
            // single-message notification into a big-picture one.
            url = Utility.parseUrlMessage(payload.getCategory(), Payload.dataToString(payload.getData()));
            Timber.wtf(url);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                    .bigText(description);

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

            List<Crud.MemberNameMessage> memberNameMessages;
            // Unread messages come from the group chat list or the one-to-one list, depending on
            // the "group" prefix of the chat id.
            if (floMember.getId().startsWith("group")) {
                memberNameMessages = Crud.getUnreadGroupChatList(floMember.getId());
            } else {
                memberNameMessages = Crud.getUnreadChatList(floMember.getId());
            }
            int notificationCount = 0;
            int extraCount = 0;

            // Walks the unread list from its last entry backwards and stops when the counter
            // reaches 8, so at most 7 lines are added. Example: 10 unread adds 7 lines and sets
            // extraCount to 2; 1 unread adds one line and leaves notificationCount at 1, which
            // selects the single-message styles below.
            for (int i = memberNameMessages.size() - 1; i >= 0; i--) {
                notificationCount++;
                if (notificationCount == 8) {
                    extraCount = memberNameMessages.size() - 8;
                    break;
                }
                // A non-empty name gets " - " appended; the uppercased name is wrapped in bold
                // tags ahead of the message.
                String s = memberNameMessages.get(i).getName();
                if (!s.equals("")) {
                    s += " - ";
                }
                SpannableString spannableString = new SpannableString(Html.fromHtml("<b>" + s.toUpperCase()
                        + "</b>" + memberNameMessages.get(i).getMessage()));
                inboxStyle.addLine(spannableString);
            }

            // The preference holds a JSON array of UserMap entries. An empty string means no chat
            // has been numbered yet, so this chat becomes number 1 and the list is saved.
            String string = PreferenceUtils.getNotificationMap("");
            int notificationNumber = 0;
            if(string.equals("")){
                NotificationHandler.UserMap userMap = new NotificationHandler.UserMap(floMember.getId(),1);
                List<NotificationHandler.UserMap> userMapList = new ArrayList<>();
                userMapList.add(userMap);
                PreferenceUtils.setNotificationMap(new Gson().toJson(userMapList));
                notificationNumber = 1;
            } else {
                Gson gson = new Gson();
                List<NotificationHandler.UserMap> userMapList = gson.fromJson(string, new TypeToken<List<NotificationHandler.UserMap>>(){}.getType());
                boolean matchFound = false;
                // A chat already in the list reuses its number, which keeps its notification id
                // stable across messages.
                for (NotificationHandler.UserMap userMap : userMapList) {
                    if(userMap.getUserId().equals(floMember.getId())){
                        notificationNumber = userMap.getUserNumber(); matchFound = true; break;
                    }
                }
                // A new chat takes the last entry's number plus one and is saved. Example:
                // [{a,1},{b,2}] gives a third chat c the number 3.
                if(!matchFound){
                    int n = userMapList.size();
                    notificationNumber = userMapList.get(n-1).getUserNumber() + 1;
                    userMapList.add(new NotificationHandler.UserMap(floMember.getId(), notificationNumber));
                    PreferenceUtils.setNotificationMap(new Gson().toJson(userMapList));
                }
            }

            // Glide's submit().get() blocks the calling thread until the image has loaded. Any
            // failure, or a missing URL, leaves the bitmap null.
            if (url != null && !url.equals("")) {
                try {
                    bitmap = Glide.with(context).asBitmap()
                            .load(url)
                            .submit().get();
                } catch (Exception e) {
                    bitmap = null;
                }
            } else bitmap = null;
            int notificationPreference = PreferenceUtils.getNotificationPreference(1);
            // Preference 1 shows content: a single unread message gets big text, or a big picture
            // when a URL was found; several get the inbox list. Preference 2 shows only a count.
            // Any other value leaves the builder as set up, except that senders starting with
            // "secret" get a blank icon and generic text.
            switch (notificationPreference) {
                case 1: {
                    if (notificationCount == 1) {
                        if (url == null || url.equals("")) {
                            mBuilder.setStyle(bigTextStyle);
                        } else {
                            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle().bigPicture(bitmap);
                            mBuilder.setStyle(bigPictureStyle);
                        }
                    } else {
                        mBuilder.setStyle(inboxStyle);
                    }
                }
                break;
                case 2:
                    mBuilder.setContentTitle(title);
                    mBuilder.setContentText("You have " + memberNameMessages.size() + " new message" + (memberNameMessages.size() > 1 ? "s." : "."));
                    break;
                default: {
                    if (payload.getSenderId().startsWith("secret")) {
                        mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.ripple_transparent));
                        mBuilder.setContentTitle("Flochat");
                        mBuilder.setContentText("You have new messages.");
                    }
                }
                break;
            }
            // Auto-cancel removes the notification when it is tapped; like the empty vibration
            // pattern, it is only set from Lollipop on.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                long[] pattern = new long[]{};                    //This will disable the vibrations
                mBuilder.setVibrate(pattern);
                mBuilder.setAutoCancel(true);
            }
           // Preferences 1 and 2 post under the chat's own number, so each chat keeps a separate
           // notification. Any other preference posts under id 0, so each new message replaces the
           // single shared notification.
           if (notificationPreference == 1 || notificationPreference == 2) {
                makeNotification(context, mBuilder.build(), notificationNumber);
            } else {
                makeNotification(context, mBuilder.build(), 0);
            }
        }
    }

    /**
     * Builds the grouped notification with inline reply used on API 24 and up. It also posts a
     * summary under id 0 when none is showing.
     */
    public void richNotification(FloMember floMember, String s) {
        cleverTapEvents(payload);
        boolean isTeleport = payload.getCategory() == 39;

        url = Utility.parseUrlMessage(payload.getCategory(), Payload.dataToString(payload.getData()));
        Timber.wtf(url);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(SplashActivity.class);
        Intent resultIntent = new Intent(context, SplashActivity.class);
        resultIntent.putExtra("Notification Handler", "1");
        resultIntent.putExtra("Flo Member", floMember);
        resultIntent.putExtra("TITLE", "");
        resultIntent.putExtra("SENDER_ID", floMember.getId());
        resultIntent.putExtra("THUMB", floMember.getThumb());
        resultIntent.putExtra("NOTIFICATION_PREFERENCE", "NOTIFICATION_PREFERENCE");
        resultIntent.putExtra("PAYLOAD", payload);
        if (isTeleport) {
            resultIntent.putExtra("NOTIFICATION_TYPE", "TELEPORT");
        }
        stackBuilder.addNextIntent(resultIntent);

        // The label uses the member's name, or the username when the name is null or empty, and is
        // also passed to the reply service as KEY_PRESSED_ACTION.
        String replyLabel = "REPLY TO " + (floMember.getName() != null && !floMember.getName().equals("") ? floMember.getName() : floMember.getUsername());
        RemoteInput remoteInput = new RemoteInput.Builder(KEY_TEXT_REPLY)
                .setLabel(replyLabel.toUpperCase())
                .build();

        int notificationNumber = 0;

        // Gets the chat's notification number the same way showNotification does, from the JSON
        // list of UserMap entries in preferences.
        String string = PreferenceUtils.getNotificationMap("");
        if(string.equals("")){
            NotificationHandler.UserMap userMap = new NotificationHandler.UserMap(floMember.getId(),1);
            List<NotificationHandler.UserMap> userMapList = new ArrayList<>();
            userMapList.add(userMap);
            PreferenceUtils.setNotificationMap(new Gson().toJson(userMapList));
            notificationNumber = 1;
        } else {
            Gson gson = new Gson();
            List<NotificationHandler.UserMap> userMapList = gson.fromJson(string, new TypeToken<List<NotificationHandler.UserMap>>(){}.getType());
            boolean matchFound = false;
            for (NotificationHandler.UserMap userMap : userMapList) {
                if(userMap.getUserId().equals(floMember.getId())){
                    notificationNumber = userMap.getUserNumber(); matchFound = true; break;
                }
            }
            if(!matchFound){
                int n = userMapList.size();
                notificationNumber = userMapList.get(n-1).getUserNumber() + 1;
                userMapList.add(new NotificationHandler.UserMap(floMember.getId(), notificationNumber));
                PreferenceUtils.setNotificationMap(new Gson().toJson(userMapList));
            }
        }

        // The chat's notification number is used as the request code, so each chat has a separate
        // PendingIntent; FLAG_UPDATE_CURRENT only refreshes that chat's extras.
        PendingIntent pendingReplyIntent = stackBuilder.getPendingIntent(notificationNumber,
                PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_ACTION | Intent.FILL_IN_PACKAGE);

        // Blocking image load for the big-picture style; any failure leaves the bitmap null and
        // the text styles are used.
        if (url != null && !url.equals("")) {
            try {
                bitmap = Glide.with(context).asBitmap()
                        .load(url)
                        .submit().get();
            } catch (Exception e) {
                bitmap = null;
            }
        } else bitmap = null;
        int notificationPreference = PreferenceUtils.getNotificationPreference(1);
        // The summary under id 0 is posted only when none is active already and the preference is
        // not 3. It is marked as the group summary, so the system collapses the per-chat
        // notifications beneath it.
        if (!isNotificationVisible()) {

            messageCount = 1;
            NotificationCompat.Builder firstBuilder = createFirstNotificationBuilder(pendingReplyIntent);
            if (notificationPreference != 3) {
                firstBuilder.setGroupSummary(true)
                        .setGroup(KEY_NOTIFICATION_GROUP);

                makeNotification(context, firstBuilder.build(), 0);
            }
        }
        // TO_ID and NOTIFICATION_ID tell the service which chat the reply is for and which
        // notification to update afterwards.
        Intent replyIntent = new Intent(context, MqttConnectionManagerService.class)
                .addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
                .setAction(REPLY_ACTION)
                .putExtra(KEY_PRESSED_ACTION, replyLabel)
                .putExtra("TO_ID", floMember.getId())
                .putExtra("NOTIFICATION_ID", notificationNumber);

        // The request code is the notification number again, so replies from different chats do
        // not overwrite each other's extras.
        PendingIntent service =
                PendingIntent.getService(context, notificationNumber, replyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Action replyAction = new NotificationCompat.Action.Builder(android.R.drawable.sym_def_app_icon, replyLabel, service).addRemoteInput(remoteInput).build();
        // The builder is non-null here, because this method only runs on API 24 and up, above the
        // JELLY_BEAN check inside it.
        NotificationCompat.Builder mBuilder = createNotificationBuilder(floMember, s, bitmap, pendingReplyIntent);

        mBuilder.setGroup(KEY_NOTIFICATION_GROUP);
        // Only preference 1, which shows message content, offers inline reply.
        if (notificationPreference == 1)
            mBuilder.addAction(replyAction);

        makeNotification(context, mBuilder.build(), notificationNumber);

    }

    /**
     * Records a "Notification Received" event through SingletonCleverTap, tagged with the chat
     * type and a content label for the category. Categories without a case record nothing.
     */
    private void cleverTapEvents(Payload payload) {
        String mainCategory = "";
        // The prefixes are tested in order group, bot, secret; an id with none of them counts as a
        // one-to-one chat.
        if (payload.getSenderId().startsWith("group")) {
            mainCategory = "Group";
        } else if (payload.getSenderId().startsWith("bot")) {
            mainCategory = "Floda";
        } else if (payload.getSenderId().startsWith("secret")) {
            mainCategory = "Secret";
        } else {
            mainCategory = "Single";
        }
        switch (payload.getCategory()) {
            case 7:
                new SingletonCleverTap("Notification Received", mainCategory, "Text", 1);
                break;
            case 15:
                new SingletonCleverTap("Notification Received", mainCategory, "Gif", 1);
                break;
            case 36:
                new SingletonCleverTap("Notification Received", mainCategory, "Audio Sticker", 1);
                break;
            case 9:
                new SingletonCleverTap("Notification Received", mainCategory, "Video", 1);
                break;
            case 32:
                new SingletonCleverTap("Notification Received", mainCategory, "Ping", 1);
                break;
            case 10:
                new SingletonCleverTap("Notification Received", mainCategory, "Main Discover Food", 1);
                break;
            case 33:
                new SingletonCleverTap("Notification Received", mainCategory, "Sticker sent", 1);
                break;
            case 11:
                new SingletonCleverTap("Notification Received", mainCategory, "Movie", 1);
                break;
            case 40:
                new SingletonCleverTap("Notification Received", mainCategory, "Contact share", 1);
                break;
            case 41:
                new SingletonCleverTap("Notification Received", mainCategory, "Location share", 1);
                break;
            case 19:
                // File messages are decoded again from the JSON data, and the file type is matched
                // against the extension lists in Constants, in order image, video, audio,
                // document. Anything unmatched is reported as a plain file.
                CategoryFile categoryFile = (CategoryFile) new Gson().fromJson(Payload.dataToString(payload.getData()), new TypeToken<CategoryFile>() {
                }.getType());
                if (Arrays.asList(Constants.IMAGES_EXTENSIONS).contains(categoryFile.getType())) {
                    new SingletonCleverTap("Notification Received", mainCategory, "Image", 1);
                } else if (Arrays.asList(Constants.VIDEO_EXTENSIONS).contains(categoryFile.getType())) {
                    new SingletonCleverTap("Notification Received", mainCategory, "Video", 1);
                } else if (Arrays.asList(Constants.AUDIO_EXTENSIONS).contains(categoryFile.getType())) {
                    new SingletonCleverTap("Notification Received", mainCategory, "Audio", 1);
                } else if (Arrays.asList(Constants.DOC_EXTENSIONS).contains(categoryFile.getType())) {
                    new SingletonCleverTap("Notification Received", mainCategory, "Document", 1);
                } else {
                    new SingletonCleverTap("Notification Received", mainCategory, "File", 1);
                    break;
                }
                break;
            case 14:
                new SingletonCleverTap("Notification Received", mainCategory, "Deal", 1);
                break;

        }
    }

    /**
     * Returns true only when a notification with id 0, the group summary posted by
     * richNotification, is currently active. getActiveNotifications exists only from API 23; below
     * that it returns false, so the summary would be posted every time.
     */
    private boolean isNotificationVisible() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        //If SDK version is same or greater than 23
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Get the currently active notifications list from the notification manager
            StatusBarNotification notifications[] = notificationManager.getActiveNotifications();
            //Iterate over the notifications to check
            for (StatusBarNotification notification : notifications) {
                //Check if there is a notification with the given id
                if (notification.getId() == 0)
                    return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Builds the group summary with fixed generic text. It opens the same launch intent as the
     * chat it was created for.
     */
    public NotificationCompat.Builder createFirstNotificationBuilder(PendingIntent pendingReplyIntent) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle("Flochat")
                .setContentText("You have new messages")
                .setColor(ContextCompat.getColor(context, R.color.notification))
                .setPriority(Notification.PRIORITY_MAX)
                .setVibrate(new long[2])
                .setContentIntent(pendingReplyIntent)
                .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE)
                .setAutoCancel(true);

        return mBuilder;

    }

    /**
     * Builds the per-chat notification for the rich path. It returns null below JELLY_BEAN, and
     * otherwise also stores the result in the builder field.
     */
    public NotificationCompat.Builder createNotificationBuilder(FloMember floMember, String s, Bitmap bitmap, PendingIntent pendingReplyIntent) {
        Uri sound = null;
        int notificationPreference = PreferenceUtils.getNotificationPreference(1);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            int messageCtg = payload.getCategory();
            // The bold span runs from 0 to length minus 1, so it covers the prefix except its last
            // character. Example: "ALEX - " has length 7, so the span covers "ALEX -". An empty
            // prefix gets no span, since a zero-length span cannot be set.
            Spannable spnColoredName = new SpannableString(s);
            if (spnColoredName.length() > 0)
                spnColoredName.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
                        0, spnColoredName.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            Bitmap blank = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ripple_transparent);

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                    .bigText(description);
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle().bigPicture(bitmap);

            // Category 32 gets a different sound resource; every other category uses the default
            // one.
            if (messageCtg == 32) {
                sound = Uri.parse("android.resource://" + context.getPackageName() + "/2131231246");
            } else {
                sound = Uri.parse("android.resource://" + context.getPackageName() + "/2131231248");
            }

            builder = new android.support.v7.app.NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentTitle(title)
                    .setContentText(spnColoredName + description)
                    .setLargeIcon(Utility.getBitmapFromBase64(floMember.getThumb()))
                    .setWhen(System.currentTimeMillis())
                    .setColor(ContextCompat.getColor(context, R.color.notification))
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setVibrate(new long[2])
                    .setContentIntent(pendingReplyIntent)
                    .setDefaults(NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_VIBRATE)
                    .setAutoCancel(true);
            // Content is listed only when the preference is not 3 and the sender id does not start
            // with "secret"; otherwise the branch at the end shows a blank icon and generic text.
            if (notificationPreference != 3 && !payload.getSenderId().startsWith("secret")) {
                List<Crud.MemberNameMessage> memberNameMessages;
                if (floMember.getId().startsWith("group")) {
                    memberNameMessages = Crud.getUnreadGroupChatList(floMember.getId());
                } else {
                    memberNameMessages = Crud.getUnreadChatList(floMember.getId());
                }
                int notificationCount = 0;
                int extraCount = 0;
                // Walks the unread list from index 0 and stops when the counter reaches 10, so at
                // most 9 lines are added. extraCount is then set to the list size minus 8 for the
                // summary text.
                for (int i = 0; i <= memberNameMessages.size() - 1; i++) {
                    notificationCount++;
                    if (notificationCount == 10) {
                        extraCount = memberNameMessages.size() - 8;
                        break;
                    }
                    String string = memberNameMessages.get(i).getName();

                    if (!string.equals("")) {
                        string += " - ";
                    }
                    SpannableString spannableString = new SpannableString(Html.fromHtml("<b>" + string.toUpperCase()
                            + "</b>" + memberNameMessages.get(i).getMessage()));
                    inboxStyle.addLine(spannableString);
                    // The first entry also becomes the big-text body, replacing the description
                    // set when the style was created.
                    if (i == 0) {
                        Spanned spanned = spannableString;
                        spanned.toString();
                        bigTextStyle.bigText(spanned);
                    }
                }
                if (extraCount > 0) {
                    inboxStyle.setSummaryText("+" + extraCount + " more");
                }
                // Preference 1 shows one message as big text, or as a big picture when a URL was
                // found, and several as the inbox list. Preference 2 shows only the count. Other
                // values keep the default title and text.
                switch (notificationPreference) {
                    case 1:
                        if (notificationCount == 1) {
                            if (url == null || url.equals("")) {
                                builder.setStyle(bigTextStyle);
                            } else {
                                builder.setStyle(bigPictureStyle);
                            }
                        } else {
                            builder.setStyle(inboxStyle);
                        }

                        break;
                    case 2:
                        builder.setContentTitle(title);
                        builder.setContentText("You have " + memberNameMessages.size() + " new message" + (memberNameMessages.size() > 1 ? "s." : "."));
                        break;
                }
            } else {
                builder.setLargeIcon(blank);
                builder.setContentTitle("Flochat");
                builder.setContentText("You have new messages.");
            }

            if (sound != null)
                builder.setSound(sound);

            return builder;
        }
        return null;
    }

    /**
     * Posting under an id that is already showing replaces that notification; this is how per-chat
     * numbers and the shared id 0 update in place.
     */
    private void makeNotification(Context context, Notification notification, int id) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, notification);
    }

    /**
     * One entry of the chat-to-notification-number list stored as JSON in preferences. Gson writes
     * and reads it by field name, so renaming userId or userNumber would stop the list that is
     * already stored from being read back.
     */
    public static class UserMap {
        String userId;
        int userNumber;

        public UserMap(String userId, int userNumber) {
            this.userId = userId;
            this.userNumber = userNumber;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public int getUserNumber() {
            return userNumber;
        }

        public void setUserNumber(int userNumber) {
            this.userNumber = userNumber;
        }
    }
}
