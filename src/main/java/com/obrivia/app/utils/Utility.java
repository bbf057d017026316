/*
 * Static helpers shared across the app, whose only mutable state is one cached TransferUtility.
 * Incoming MQTT payloads go through two paths keyed by the same category number: makePayload picks
 * the Data class from CATEGORY_CLASSES, while parseStringMessage and parseUrlMessage turn category
 * and data into a list line and a notification picture. The file helpers share one scheme:
 * checkFileType classifies an extension, folderFor and prefixFor build on it, and getFileName,
 * getInternalFileName and absolutePaths all resolve names through that same folder choice. Most
 * helpers read MainApplication.mContext, so they need the application to have been created first.
 */
package com.obrivia.app.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.google.android.gms.location.LocationRequest;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.constants.AmazonConst;
import com.obrivia.app.models.contactshare.CategoryContactShare;
import com.obrivia.app.models.dineout.DineoutDateAndTime;
import com.obrivia.app.models.locationshare.CategoryLocationShare;
import com.obrivia.app.models.mqtt.Data;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategoryAudioCalling;
import com.obrivia.app.models.mqtt.category.CategoryAudioSticker;
import com.obrivia.app.models.mqtt.category.CategoryCabs;
import com.obrivia.app.models.mqtt.category.CategoryContact;
import com.obrivia.app.models.mqtt.category.CategoryDeal;
import com.obrivia.app.models.mqtt.category.CategoryDelete;
import com.obrivia.app.models.mqtt.category.CategoryFile;
import com.obrivia.app.models.mqtt.category.CategoryGif;
import com.obrivia.app.models.mqtt.category.CategoryGroupon;
import com.obrivia.app.models.mqtt.category.CategoryMovie;
import com.obrivia.app.models.mqtt.category.CategoryOptions;
import com.obrivia.app.models.mqtt.category.CategoryPing;
import com.obrivia.app.models.mqtt.category.CategoryReply;
import com.obrivia.app.models.mqtt.category.CategoryRestaurant;
import com.obrivia.app.models.mqtt.category.CategorySticker;
import com.obrivia.app.models.mqtt.category.CategoryTeleport;
import com.obrivia.app.models.mqtt.category.CategoryVideo;
import com.obrivia.app.models.mqtt.category.CategoryVideoCalling;
import com.obrivia.app.models.mqtt.category.CategoryWeather;
import com.obrivia.app.models.mqtt.category.Delivered;
import com.obrivia.app.models.mqtt.category.Edit;
import com.obrivia.app.models.mqtt.category.GroupCreate;
import com.obrivia.app.models.mqtt.category.GroupJoin;
import com.obrivia.app.models.mqtt.category.GroupLeave;
import com.obrivia.app.models.mqtt.category.GroupUpdate;
import com.obrivia.app.models.mqtt.category.Multiple;
import com.obrivia.app.models.mqtt.category.Presence;
import com.obrivia.app.models.mqtt.category.Read;
import com.obrivia.app.models.mqtt.category.Text;
import com.obrivia.app.models.mqtt.category.Typing;
import com.obrivia.app.models.transaction.TData;
import com.obrivia.app.models.transaction.Transaction;
import com.obrivia.app.models.transaction.transactioncabs.TransactionCabs;
import com.obrivia.app.models.transaction.transactioncategory.TransactionDineout;
import com.obrivia.app.webview.WebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

/**
 * The app's shared helpers: payload parsing by category, time formats, base64 pictures, the
 * app's file folders, the S3 transfers and a few small intents.
 */
public class Utility {

    private static final String TAG = "Utility";

    /**
     * Message categories and the Data class their "data" object is read into. Categories missing
     * here (8, 13, 26-28) are not sent by anyone; their data is left unread.
     */
    private static final Map<Integer, Class<? extends Data>> CATEGORY_CLASSES = new HashMap<>();

    static {
        // Keys are the integer category of a payload; makePayload looks one up after reading
        // category, and a number without an entry leaves the payload's data unset by the parser.
        CATEGORY_CLASSES.put(0, Presence.class);
        CATEGORY_CLASSES.put(1, Delivered.class);
        CATEGORY_CLASSES.put(2, Read.class);
        CATEGORY_CLASSES.put(3, GroupCreate.class);
        CATEGORY_CLASSES.put(4, GroupJoin.class);
        CATEGORY_CLASSES.put(5, GroupLeave.class);
        CATEGORY_CLASSES.put(6, GroupUpdate.class);
        CATEGORY_CLASSES.put(7, Text.class);
        CATEGORY_CLASSES.put(9, CategoryVideo.class);
        CATEGORY_CLASSES.put(10, CategoryRestaurant.class);
        CATEGORY_CLASSES.put(11, CategoryMovie.class);
        CATEGORY_CLASSES.put(12, CategoryCabs.class);
        CATEGORY_CLASSES.put(14, CategoryDeal.class);
        CATEGORY_CLASSES.put(15, CategoryGif.class);
        CATEGORY_CLASSES.put(16, Edit.class);
        CATEGORY_CLASSES.put(17, Typing.class);
        // The Multiple family covers the list categories 18, 20, 21, 22, 31 and 35, which
        // parseStringMessage all shows with the same word.
        CATEGORY_CLASSES.put(18, Multiple.MultipleRestaurant.class);
        CATEGORY_CLASSES.put(19, CategoryFile.class);
        CATEGORY_CLASSES.put(20, Multiple.MultipleMovie.class);
        CATEGORY_CLASSES.put(21, Multiple.MultipleDeal.class);
        CATEGORY_CLASSES.put(22, Multiple.MultipleVideo.class);
        CATEGORY_CLASSES.put(23, CategoryOptions.class);
        CATEGORY_CLASSES.put(24, CategoryWeather.class);
        CATEGORY_CLASSES.put(25, CategoryContact.class);
        CATEGORY_CLASSES.put(29, CategoryReply.class);
        CATEGORY_CLASSES.put(30, CategoryDelete.class);
        CATEGORY_CLASSES.put(31, Multiple.MultipleSearch.class);
        CATEGORY_CLASSES.put(32, CategoryPing.class);
        CATEGORY_CLASSES.put(33, CategorySticker.class);
        CATEGORY_CLASSES.put(34, CategoryGroupon.class);
        CATEGORY_CLASSES.put(35, Multiple.MultipleGroupon.class);
        CATEGORY_CLASSES.put(36, CategoryAudioSticker.class);
        CATEGORY_CLASSES.put(37, CategoryVideoCalling.class);
        CATEGORY_CLASSES.put(38, CategoryAudioCalling.class);
        CATEGORY_CLASSES.put(39, CategoryTeleport.class);
        CATEGORY_CLASSES.put(40, CategoryContactShare.class);
        CATEGORY_CLASSES.put(41, CategoryLocationShare.class);
    }

    /** Folders under the app's folder, as ActivityChat.createDirectories makes them. */
    private static final String IMAGE_FOLDER = "Flochat Images";
    /**
     * These folder names, with IMAGE_FOLDER above, are what folderFor returns, and getFileName,
     * getInternalFileName and absolutePaths build every path from them, so renaming one changes
     * where existing files are looked for.
     */
    private static final String DOCUMENT_FOLDER = "Flochat Documents";
    private static final String AUDIO_FOLDER = "Flochat Audio";
    private static final String VIDEO_FOLDER = "Flochat Video";
    private static final String FILE_FOLDER = "Flochat File";

    /**
     * Built lazily by getTransferUtility under the class lock and kept for the life of the
     * process; nothing resets it, so the endpoint read when it was made stays in use.
     */
    private static TransferUtility transferUtility;

    public static void showToast(Context context, String message) {
        // A null context shows nothing instead of throwing.
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    // ------------------------------------------------------------------ payloads

    /**
     * Reads one MQTT message body into a Payload whose data is the class of its category. Null
     * when the body is not a payload (bad JSON, no category).
     */
    public static Payload makePayload(String json) {
        try {
            // Parsing into a tree first lets the category be read before a class is chosen; a body
            // that is not a JSON object throws IllegalStateException, which the RuntimeException
            // catch below turns into null.
            JsonObject root = new JsonParser().parse(json).getAsJsonObject();
            if (!root.has("category")) {
                return null;
            }
            // getAsInt also accepts a numeric string such as "7"; a non-numeric category throws
            // NumberFormatException and ends in the catch.
            int category = root.get("category").getAsInt();
            // data is taken out of the tree before the envelope is parsed, so Gson never tries to
            // read it into the declared Data type; it is read below with the category's own class.
            JsonElement dataElement = root.remove("data");
            Gson gson = new Gson();
            // Gson fills the envelope fields from what remains of root; fields absent from the
            // JSON keep the defaults of Payload.
            Payload payload = gson.fromJson(root, Payload.class);
            Class<? extends Data> dataClass = CATEGORY_CLASSES.get(category);
            // A missing or JSON-null data, or an unmapped category, leaves data unset; for example
            // category 8 with data present still returns a payload, just without data.
            if (dataElement != null && !dataElement.isJsonNull() && dataClass != null) {
                payload.data = gson.fromJson(dataElement, dataClass);
            }
            return payload;
        } catch (RuntimeException e) {
            Timber.d("makePayload: not a payload: %s", e.getMessage());
            return null;
        }
    }

    /**
     * The line shown for a message in the chat list and in notifications. data is the message's
     * data object as JSON.
     */
    public static String parseStringMessage(int category, String data) {
        // json stays null when data is null or not JSON, and the cases below then use the raw
        // string or the category's fixed word.
        JSONObject json = null;
        try {
            json = new JSONObject(data);
        } catch (JSONException | NullPointerException e) {
            // Non-JSON data (a text the chat list already parsed) is shown as it is for texts
            // and edits; the other categories fall back to their word below.
        }
        // Categories follow CATEGORY_CLASSES; for example category 9 with {"name":"Trailer"} gives
        // "Video: Trailer", and with unparsable data gives "Video: " because optName returns an
        // empty name.
        switch (category) {
            case 7:
            case 29:
                // Text (7) and reply (29) read the text field; unparsable data is taken to be
                // plain text already and returned as is, and null becomes an empty string.
                return json != null ? json.optString("text", "") : data != null ? data : "";
            case 16:
                // Edits (16) keep their new wording under message, not text.
                return json != null ? json.optString("message", "") : data != null ? data : "";
            case 9:
                return "Video: " + optName(json);
            case 10:
                return "Restaurant: " + optName(json);
            case 11:
                return "Movie: " + optName(json);
            case 12:
                return "Cab";
            case 14:
            case 34:
                return "Deal";
            case 15:
                return "GIF";
            case 18:
            case 20:
            case 21:
            case 22:
            case 31:
            case 35:
                return "Suggestions";
            case 19:
                // For files the type field holds an extension: "pdf" gives "Document", "MP3" gives
                // "Audio", and "gif" gives "File" because fileWord has no case for the GIF code 4.
                return json != null ? fileWord(json.optString("type", "")) : "File";
            case 24:
                return "Weather";
            case 25:
            case 40:
                return "Contact";
            case 30:
                return "This message was deleted";
            case 32:
                return "Ping!";
            case 33:
                return "Sticker";
            case 36:
                return "Audio sticker";
            case 37:
                return "Video call";
            case 38:
                return "Audio call";
            case 39:
                return "Teleport";
            case 41:
                return "Location";
            default:
                // Unlisted categories, such as 0 to 6 and typing (17), try a text field and
                // otherwise show nothing.
                return json != null ? json.optString("text", "") : "";
        }
    }

    private static String optName(JSONObject json) {
        // A null json from bad data gives an empty name, so the caller's prefix still shows.
        return json != null ? json.optString("name", "") : "";
    }

    private static String fileWord(String extension) {
        switch (checkFileType(extension)) {
            case 0:
                return "Photo";
            case 1:
                return "Video";
            case 2:
                return "Audio";
            case 3:
                return "Document";
            default:
                return "File";
        }
    }

    /**
     * The picture a notification shows big for a message, "" when it has none (text, files and
     * the like).
     */
    public static String parseUrlMessage(int category, String data) {
        try {
            // Null or non-JSON data lands in the catch below and yields no picture.
            JSONObject json = new JSONObject(data);
            switch (category) {
                case 9:
                    return json.optString("thumb", "");
                case 10:
                case 11:
                case 14:
                // Restaurant, movie, deal, weather and category 34 cards keep their picture under
                // imageUrl, while videos use thumb and GIFs use url.
                case 24:
                case 34:
                    return json.optString("imageUrl", "");
                case 15:
                    return json.optString("url", "");
                default:
                    return "";
            }
        } catch (JSONException | NullPointerException e) {
            return "";
        }
    }

    /**
     * The transaction history: a JSON array (or an object holding it under "data") of
     * {tCategory, tData, timestamp}; tData is a dineout booking for category 1 and a cab ride for
     * 2 to 4. Null when the text is not such a list.
     */
    public static ArrayList<Transaction> makeTransaction(String json) {
        try {
            // The list may be a top-level array or an array under data; any other shape returns
            // null, not an empty list, so callers can tell a bad reply from an empty history.
            JsonElement root = new JsonParser().parse(json);
            JsonArray array;
            if (root.isJsonArray()) {
                array = root.getAsJsonArray();
            } else if (root.isJsonObject() && root.getAsJsonObject().has("data")
                    && root.getAsJsonObject().get("data").isJsonArray()) {
                array = root.getAsJsonObject().getAsJsonArray("data");
            } else {
                return null;
            }
            Gson gson = new Gson();
            ArrayList<Transaction> transactions = new ArrayList<>();
            for (JsonElement element : array) {
                JsonObject object = element.getAsJsonObject();
                // A missing tCategory or timestamp defaults to 0, so the entry is still added,
                // with tData left null because 0 matches no category.
                int category = object.has("tCategory") ? object.get("tCategory").getAsInt() : 0;
                long timestamp = object.has("timestamp") ? object.get("timestamp").getAsLong() : 0;
                TData tData = null;
                JsonElement data = object.get("tData");
                // tData that is absent or not an object stays null, and categories outside 1 to 4
                // keep it null too, while the entry itself is still kept.
                if (data != null && data.isJsonObject()) {
                    if (category == 1) {
                        tData = gson.fromJson(data, TransactionDineout.class);
                    } else if (category >= 2 && category <= 4) {
                        tData = gson.fromJson(data, TransactionCabs.class);
                    }
                }
                transactions.add(new Transaction(category, tData, timestamp));
            }
            return transactions;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Toggles id in a comma separated block list: removed when it is there (as a whole entry),
     * added at the end otherwise.
     */
    public static String getNewBlockList(String blockList, String id) {
        List<String> ids = new ArrayList<>();
        // Empty entries from doubled or trailing commas are dropped, so ",a,,b," is read as [a,
        // b].
        if (blockList != null && blockList.length() > 0) {
            for (String entry : blockList.split(",")) {
                if (entry.length() > 0) {
                    ids.add(entry);
                }
            }
        }
        // Matching is exact and case sensitive; for example "a,b" toggled with b gives "a", and
        // with c gives "a,b,c".
        if (ids.contains(id)) {
            ids.remove(id);
        } else {
            ids.add(id);
        }
        // Rejoining adds a comma only between entries, so toggling off the only entry gives an
        // empty string.
        StringBuilder builder = new StringBuilder();
        for (String entry : ids) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append(entry);
        }
        return builder.toString();
    }

    /**
     * The MQTT trust store's password is derived from key at run time by a routine that is not
     * part of this build. Calling it ends in the caller's own failure path (the socket factory
     * stays null and the broker is reached without TLS).
     */
    public static String generatePassword(int index, String key) {
        // Throws on every call; neither index nor key is read.
        throw new UnsupportedOperationException("trust store password derivation is not available");
    }

    // ------------------------------------------------------------------ time

    private static String format(String pattern, long time) {
        // A new SimpleDateFormat per call, because that class keeps state while formatting and is
        // not safe to share across threads; the default locale means month names and AM/PM follow
        // the device language.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /** Time of a chat message, e.g. "4:05 PM". */
    public static String getMessageTime(Long time) {
        // The boxed Long lets a message without a time pass null and get an empty string.
        if (time == null) {
            return "";
        }
        return format("h:mm a", time);
    }

    /** Sent, delivered and read times in the message details, e.g. "12 Mar 2018, 4:05 PM". */
    public static String getDetailedTime(long time) {
        return format("d MMM yyyy, h:mm a", time);
    }

    /** "last seen at ..." text: the time today, else the day and time. */
    public static String getPresenceTime(long time) {
        // DateUtils.isToday compares calendar days in the device time zone, not a 24-hour window,
        // so 00:10 today counts as today and 23:50 last night does not.
        if (DateUtils.isToday(time)) {
            return format("h:mm a", time);
        }
        return format("d MMM, h:mm a", time);
    }

    /** Chat list: the time today, "Yesterday", else the date. */
    public static String getReadableTime(long time) {
        if (DateUtils.isToday(time)) {
            return format("h:mm a", time);
        }
        // Moving time forward one day and asking isToday tests whether it fell on the previous
        // calendar day; 23:50 yesterday plus 24 hours is 23:50 today, so it reads "Yesterday".
        if (DateUtils.isToday(time + DateUtils.DAY_IN_MILLIS)) {
            return "Yesterday";
        }
        // Older dates are day first with a two-digit year.
        return format("dd/MM/yy", time);
    }

    /** Call log: "Today, 4:05 PM", "Yesterday, 4:05 PM", else "12 Mar, 4:05 PM". */
    public static String getElaborateTime(long time) {
        if (DateUtils.isToday(time)) {
            return "Today, " + format("h:mm a", time);
        }
        if (DateUtils.isToday(time + DateUtils.DAY_IN_MILLIS)) {
            return "Yesterday, " + format("h:mm a", time);
        }
        return format("d MMM, h:mm a", time);
    }

    /** Day part of file names, e.g. "20180312". */
    public static String getDateString(long time) {
        // Fixed-width fields from year down to day, so these strings sort as text in date order.
        return format("yyyyMMdd", time);
    }

    /** Today as yyyyMMdd. */
    public static String getCurrentDate() {
        return format("yyyyMMdd", System.currentTimeMillis());
    }

    /** Time of a movie show, e.g. "09:30 PM". */
    public static String getShowTime(long time) {
        // hh pads the hour to two digits, so 9:30 in the evening reads "09:30 PM", unlike the h of
        // the chat formats.
        return format("hh:mm a", time);
    }

    /** Show time as the booking page wants it in its link: yyyyMMddHHmm. */
    public static String getBookTime(long time) {
        // HH is the 24-hour clock with no separators, so a show at half past nine in the evening
        // ends in "2130".
        return format("yyyyMMddHHmm", time);
    }

    /** Date and time of a cab booking, e.g. "12 Mar 2018, 4:05 PM". */
    public static String getTime(long time) {
        return format("d MMM yyyy, h:mm a", time);
    }

    /** Date of a cab ride from its start time in milliseconds, e.g. "12 Mar 2018, 4:05 PM". */
    public static String getDateFromMillisec(long time) {
        return format("d MMM yyyy, h:mm a", time);
    }

    /** One day of the table booking date strip: date "12 Mar" and weekday "Mon". */
    public static DineoutDateAndTime getTableBookTime(long time) {
        // Both parts come from the same instant, and EEE gives the short weekday name in the
        // default locale.
        return new DineoutDateAndTime(format("d MMM", time), format("EEE", time));
    }

    /** Debug timing mark of the screens' start-up steps. */
    public static void getTimeIn(String where) {
        Timber.d("%s at %d", where, System.currentTimeMillis());
    }

    /** View counts: 950, 1.2K, 3.4M, 1.1B views. */
    public static String getReadableViews(long views) {
        if (views < 1000) {
            return views + " views";
        }
        String[] units = {"K", "M", "B"};
        double value = views;
        int unit = -1;
        // Divides by 1000 until the value is below 1000 or B is reached; B is the cap, so five
        // trillion views give "5000B views".
        while (value >= 1000 && unit < units.length - 1) {
            value /= 1000;
            unit++;
        }
        // From 100 upward the fraction is cut off, so 999,999 gives "999K"; below that one decimal
        // is rounded half up, so 1,250 gives "1.3K", and 2,000 gives "2.0", trimmed below to "2K".
        String number = value >= 100 ? String.valueOf((long) value) : String.format(Locale.US, "%.1f", value);
        if (number.endsWith(".0")) {
            number = number.substring(0, number.length() - 2);
        }
        return number + units[unit] + " views";
    }

    // ------------------------------------------------------------------ device

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info != null ? info.versionName : "";
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info != null ? info.versionCode : 0;
    }

    /**
     * The version code without a split (per-ABI) prefix: split builds add multiples of 1000 to
     * the base code, so the base is what the update check compares.
     */
    public static int getVersionCodeFromSplit() {
        // The remainder by 1000 keeps the last three digits, so a split code 3012 gives 12.
        return getVersionCode() % 1000;
    }

    private static PackageInfo getPackageInfo() {
        try {
            // NullPointerException is caught as well, so a call made before
            // MainApplication.mContext is set yields null, and the version getters then return ""
            // and 0.
            Context context = MainApplication.mContext;
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            return null;
        }
    }

    /** "WIFI", "2G", "3G", "4G", "MOBILE" or "NONE". */
    public static String getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) MainApplication.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        // Only the active network counts; a missing one, or one still connecting, reads as NONE.
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // A connected network that is not Wi-Fi is judged by its mobile subtype, so a wired or
        // other non-mobile connection with no subtype falls to the default case.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            // Subtypes not listed, 5G NR among them, are reported as MOBILE.
            default:
                return "MOBILE";
        }
    }

    public static void clearNotification(int notificationId) {
        NotificationManager manager = (NotificationManager) MainApplication.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // Cancelling an id with no notification showing does nothing; the id must match the
            // one used when the notification was posted.
            manager.cancel(notificationId);
        }
    }

    /**
     * Glide throws when asked to load into a destroyed activity; callers fall back to the
     * application context then.
     */
    public static boolean isValidContextForGlide(Context context) {
        if (context == null) {
            return false;
        }
        // Only an activity can be destroyed, so the application or a service context always counts
        // as valid; an activity that is merely finishing is rejected as well.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isDestroyed() && !activity.isFinishing();
        }
        return true;
    }

    /** One fix with high accuracy: every 10 s, 5 s at the fastest. */
    public static LocationRequest createLocationRequest() {
        // setNumUpdates(1) ends the request after the first fix, so the intervals only bound how
        // soon that fix arrives.
        return LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(10000)
                .setFastestInterval(5000)
                .setNumUpdates(1);
    }

    /** The video id of a YouTube watch, short or embed link; null when url has none. */
    public static String getYoutubeVideoId(String url) {
        if (url == null) {
            return null;
        }
        // Takes the 11 characters after youtu.be/, v=, /embed/ or /v/, so a query with
        // v=abcdefghijk&t=5 gives abcdefghijk; the first match in the string wins.
        Matcher matcher = Pattern.compile("(?:youtu\\.be/|v=|/embed/|/v/)([A-Za-z0-9_-]{11})").matcher(url);
        return matcher.find() ? matcher.group(1) : null;
    }

    // ------------------------------------------------------------------ intents

    /** Share sheet with the invite text and link. */
    public static void shareInviteCode(Context context, String url) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey! Chat with me on " + context.getString(R.string.app_name) + ": " + url);
        Intent chooser = Intent.createChooser(sendIntent, "Invite via");
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, and it
        // goes on the chooser because that is the intent actually started.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /** Opens url in the in-app browser. */
    public static void showWebview(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("WEB_VIEW_URL", url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Points intent at the file's viewer: the MIME type comes from the extension, reading
     * rights are granted to the viewer.
     */
    public static Intent openDocumentFiles(String extension, Intent intent, Uri uri) {
        String mimeType = extension != null
                ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US)) : null;
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType != null ? mimeType : "*/*");
        // The read grant lets the chosen viewer open a content uri without storage access of its
        // own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    // ------------------------------------------------------------------ pictures

    public static Bitmap getBitmapFromBase64(String base64) {
        if (base64 == null || base64.length() == 0) {
            return null;
        }
        try {
            // Bad base64 throws IllegalArgumentException and is caught below; bytes that decode
            // but are not an image make decodeByteArray return null.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * A user's picture: the thumbnail when there is one, else the placeholder picture numbered
     * placeholderId (sent by the server and kept in the placeholder preferences), else the
     * bundled default.
     */
    public static Bitmap getBitmapFromBase64(int placeholderId, String base64) {
        Bitmap bitmap = getBitmapFromBase64(base64);
        if (bitmap != null) {
            return bitmap;
        }
        // 0 skips the placeholder lookup, and a placeholder that is missing or does not decode
        // falls through to the bundled drawable.
        if (placeholderId != 0) {
            bitmap = getBitmapFromBase64(PreferenceUtils.getPlaceholder("" + placeholderId, "1"));
            if (bitmap != null) {
                return bitmap;
            }
        }
        try {
            // The cast expects a bitmap drawable; a missing context or another drawable kind is
            // caught below and gives null.
            Drawable photo = MainApplication.mContext.getResources().getDrawable(R.drawable.floda_cut_out);
            return ((BitmapDrawable) photo).getBitmap();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static Bitmap StringToBitMap(String encodedString) {
        return getBitmapFromBase64(encodedString);
    }

    /** The picture at path, decoded down to about size pixels on its longer side. */
    public static Bitmap getThumbnail(String path, int size) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // The first pass reads only the size and allocates no pixels; a missing file or one that
        // is not an image leaves the sizes at 0 or below, which returns null.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int longer = Math.max(bounds.outWidth, bounds.outHeight);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The sample size is a power of two no larger than longer / size, so the result keeps at
        // least size pixels on the longer side and can be up to about twice that; 4000 px with
        // size 1280 gives 4000 / 1280 = 3, rounded down to 2, so 2000 px.
        options.inSampleSize = longer > size ? Integer.highestOneBit(longer / size) : 1;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * A JPEG copy of the picture in file scaled to at most size pixels on its longer side, kept
     * in the thumbnail cache folder (emptied by deleteOldThumbFile). Null when the file isn't a
     * picture or can't be written.
     */
    public static File getCompressedBitmap(Context context, File file, int size) {
        Bitmap bitmap = getThumbnail(file.getAbsolutePath(), size);
        if (bitmap == null) {
            return null;
        }
        // getThumbnail can leave up to about twice the target, so the exact scale happens here; a
        // 2000 x 1500 bitmap at 1280 gives ratio 0.64 and becomes 1280 x 960, and Math.max keeps a
        // thin side from rounding to 0.
        float ratio = Math.min(1f, (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (ratio < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                    Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
        }
        File dir = getThumbDir(context);
        // The time prefix stops repeated compressions of one file from overwriting each other; a
        // name not ending in .jpg or .jpeg gets .jpeg added, so photo.png becomes
        // thumb_<ms>_photo.png.jpeg.
        File target = new File(dir, "thumb_" + System.currentTimeMillis() + "_" + file.getName());
        if (!target.getName().toLowerCase(Locale.US).endsWith(".jpg") && !target.getName().toLowerCase(Locale.US).endsWith(".jpeg")) {
            target = new File(dir, target.getName() + ".jpeg");
        }
        return writeJpeg(bitmap, target, 80) ? target : null;
    }

    /** Removes the thumbnails made by getCompressedBitmap. */
    public static void deleteOldThumbFile() {
        // Deletes the files in the cache folder without walking into subfolders, and ignores
        // whether each delete succeeded.
        File dir = getThumbDir(MainApplication.mContext);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private static File getThumbDir(Context context) {
        // The folder is under getCacheDir, so the system may also clear these files when storage
        // runs low.
        File dir = new File(context.getCacheDir(), "thumbs");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static boolean writeJpeg(Bitmap bitmap, File target, int quality) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(target);
            // Returns false only when the file cannot be opened or flushed; callers use that
            // result to report a save or to hand back the file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Writes bitmap as JPEG to dir/name, making dir when needed. */
    public static void saveImage(Bitmap bitmap, String dir, String name, Context context) {
        // dir is a full path chosen by the caller, whereas savePicture builds its folder from the
        // shared app folder.
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        writeJpeg(bitmap, new File(folder, name), 100);
    }

    /** Saves a picture to the app's image folder and shows it in the gallery. */
    public static void savePicture(Bitmap bitmap, String fileName, Context context) {
        if (bitmap == null) {
            showToast(context, "Nothing to save yet");
            return;
        }
        File folder = new File(getAppFolder(), IMAGE_FOLDER);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File target = new File(folder, fileName);
        if (writeJpeg(bitmap, target, 100)) {
            // Scanning this one path registers the new picture with the media store so gallery
            // apps list it.
            MediaScannerConnection.scanFile(context, new String[]{target.getAbsolutePath()}, null, null);
            showToast(context, "Saved to " + IMAGE_FOLDER);
        } else {
            showToast(context, "Couldn't save the picture");
        }
    }

    /**
     * Positions of n video tiles spread over a w x h area: one column up to 2 tiles, two up to 6,
     * three beyond; a short last row stretches over the width. Each entry is
     * [left, top, width, height] in pixels.
     */
    public static List<List<Integer>> dimension(int n, int w, int h) {
        List<List<Integer>> list = new ArrayList<>();
        if (n <= 0) {
            return list;
        }
        // n = 5 gives two columns and three rows, each row h / 3 tall.
        int columns = n <= 2 ? 1 : (n <= 6 ? 2 : 3);
        int rows = (n + columns - 1) / columns;
        int cellHeight = h / rows;
        for (int i = 0; i < n; i++) {
            int row = i / columns;
            // A short last row splits the whole width among its tiles; n = 5 in a 1080 x 1920 area
            // gives 540 x 640 cells, and tile 4, alone in row 2, is [0, 1280, 1080, 640]. Integer
            // division leaves any remainder as a gap at the right or bottom.
            int inRow = row == rows - 1 ? n - row * columns : columns;
            int cellWidth = w / inRow;
            int column = i % columns;
            list.add(Arrays.asList(column * cellWidth, row * cellHeight, cellWidth, cellHeight));
        }
        return list;
    }

    /**
     * Compact layout: the selected tile fills the area, tile 0 is a small preview in the top
     * right corner, the others are thumbnails along the bottom. Entry 0 is in pixels, all others
     * in dp (the caller converts them).
     */
    public static List<List<Integer>> compactDimension(int n, int w, int h, int selected) {
        List<List<Integer>> list = new ArrayList<>();
        if (n <= 0) {
            return list;
        }
        DisplayMetrics metrics = MainApplication.mContext.getResources().getDisplayMetrics();
        float density = metrics.density > 0 ? metrics.density : 1f;
        // These convert the pixel area to dp because every entry after 0 is in dp; 1080 px at
        // density 3 is 360 dp.
        int widthDp = (int) (w / density);
        int heightDp = (int) (h / density);
        int previewWidth = w / 4;
        int previewHeight = h / 4;
        int margin = (int) (8 * density);
        // Entry 0 is always tile 0, a quarter of the area inset by 8 dp worth of pixels from the
        // top right; 1080 x 1920 at density 3 gives [786, 24, 270, 480].
        list.add(Arrays.asList(w - previewWidth - margin, margin, previewWidth, previewHeight));
        int thumbWidth = 90;
        int thumbHeight = 120;
        int slot = 0;
        // Tiles from 1 on either fill the area, when they are the selected one, or take the next
        // bottom slot of 90 x 120 dp with 8 dp gaps, at 8, 106, 204 dp and so on; with selected 0
        // or out of range, no tile fills the area and all others become thumbnails.
        for (int i = 1; i < n; i++) {
            if (i == selected) {
                list.add(Arrays.asList(0, 0, widthDp, heightDp));
            } else {
                list.add(Arrays.asList(8 + slot * (thumbWidth + 8), heightDp - thumbHeight - 8, thumbWidth, thumbHeight));
                slot++;
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ files

    private static final List<String> IMAGE_TYPES = Arrays.asList("jpg", "jpeg", "png");
    private static final List<String> DOCUMENT_TYPES = Arrays.asList("docx", "doc", "pdf", "ppt", "pptx", "xls", "zip", "rtf", "rar");
    private static final List<String> AUDIO_TYPES = Arrays.asList("wav", "mp3", "acc", "m4a");
    private static final List<String> VIDEO_TYPES = Arrays.asList("3gp", "mpg", "mpeg", "mpe", "mp4", "avi", "3gpp");

    /**
     * 0 picture, 1 video, 2 audio, 3 document, 4 GIF, -1 anything else; the same extension lists
     * the download row uses to name the files.
     */
    private static int checkFileType(String extension) {
        // Null is treated as "" and matches nothing, giving -1, and the lower-casing makes "JPG"
        // count as a picture.
        String ext = extension == null ? "" : extension.toLowerCase(Locale.US);
        if (IMAGE_TYPES.contains(ext)) {
            return 0;
        }
        if (VIDEO_TYPES.contains(ext)) {
            return 1;
        }
        if (AUDIO_TYPES.contains(ext)) {
            return 2;
        }
        if (DOCUMENT_TYPES.contains(ext)) {
            return 3;
        }
        if ("gif".equals(ext)) {
            return 4;
        }
        return -1;
    }

    private static File getAppFolder() {
        // Built from external storage plus app_name, so changing that string changes where every
        // shared file is written and looked up.
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + MainApplication.mContext.getString(R.string.app_name));
    }

    private static String folderFor(String extension) {
        switch (checkFileType(extension)) {
            case 0:
                return IMAGE_FOLDER;
            case 1:
                return VIDEO_FOLDER;
            case 2:
                return AUDIO_FOLDER;
            case 3:
                return DOCUMENT_FOLDER;
            // GIF (4) has no folder of its own and shares the file folder with unknown types,
            // while prefixFor still names it GIF.
            default:
                return FILE_FOLDER;
        }
    }

    private static String prefixFor(String extension) {
        switch (checkFileType(extension)) {
            case 0:
                return "IMG";
            case 1:
                return "VIDEO";
            case 2:
                return "AUDIO";
            case 3:
                return "DOC";
            case 4:
                return "GIF";
            default:
                return "OTHERS";
        }
    }

    /**
     * Name of a chat file: IMG/VIDEO/AUDIO/DOC/GIF/OTHERS-yyyyMMdd-FLOCHAT-<message time>.<extension>,
     * the name the download row shows; unique per message time.
     */
    private static String fileNameFor(String extension, long time) {
        // The extension keeps the case it was given, while the folder and prefix are chosen from
        // its lower-cased form; "mp4" gives the VIDEO prefix, the day of time, the fixed tag, time
        // itself and ".mp4".
        return prefixFor(extension) + "-" + getDateString(time) + "-FLOCHAT-" + time + "." + extension;
    }

    /** Where a chat's file of this type and message time lives in the shared app folder. */
    public static File getFileName(String extension, long time) {
        File folder = new File(getAppFolder(), folderFor(extension));
        // Folders are made on demand, so asking for a path creates its folder even if nothing is
        // ever written there.
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder, fileNameFor(extension, time));
    }

    /** Same, in the app's private storage: the files of secret chats. */
    public static File getInternalFileName(String extension, long time) {
        // getFilesDir is private to the app, so these files stay out of the shared folder and out
        // of gallery scans.
        File folder = new File(MainApplication.mContext.getFilesDir(), folderFor(extension));
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder, fileNameFor(extension, time));
    }

    /**
     * The absolute paths of the chat files named in fileNames (names as getFileName gives them),
     * for the ones present in the shared app folder.
     */
    public static List<String> getFileArrayListAbsolutePath(List<String> fileNames) {
        return absolutePaths(fileNames, getAppFolder());
    }

    /** Same for secret chats' files in private storage. */
    public static List<String> getSecretFileArrayListAbsolutePath(List<String> fileNames) {
        return absolutePaths(fileNames, MainApplication.mContext.getFilesDir());
    }

    private static List<String> absolutePaths(List<String> fileNames, File root) {
        List<String> paths = new ArrayList<>();
        for (String name : fileNames) {
            if (name == null) {
                continue;
            }
            // An absolute name is checked as is; a bare name goes into the folder its extension
            // picks, so "a.pdf" is looked for in root's document folder, and a name without a dot
            // in the file folder.
            File file = new File(name);
            if (!file.isAbsolute()) {
                String extension = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
                file = new File(new File(root, folderFor(extension)), name);
            }
            // Missing files are dropped, so the result can be shorter than fileNames and its
            // positions need not match.
            if (file.exists()) {
                paths.add(file.getAbsolutePath());
            }
        }
        return paths;
    }

    private static File getStickerFolder(String kind) {
        // Both sticker folders sit under the shared app folder, in Sticker/Images and
        // Sticker/Audio.
        return new File(getAppFolder(), "Sticker" + File.separator + kind);
    }

    /** The audio sticker pictures downloaded so far, in name order. */
    public static ArrayList<File> getAudioStickerImageList() {
        return sortedFiles(getStickerFolder("Images"));
    }

    /** The audio sticker sounds downloaded so far, in name order. */
    public static ArrayList<File> getAudioStickerFileList() {
        return sortedFiles(getStickerFolder("Audio"));
    }

    private static ArrayList<File> sortedFiles(File dir) {
        ArrayList<File> files = new ArrayList<>();
        File[] listed = dir.listFiles();
        // listFiles returns null when the folder does not exist yet, such as before any sticker
        // download, which yields an empty list.
        if (listed != null) {
            for (File file : listed) {
                if (file.isFile()) {
                    files.add(file);
                }
            }
        }
        // File's natural order compares path names, and since all entries share one folder that is
        // their file name order.
        Collections.sort(files);
        return files;
    }

    // ------------------------------------------------------------------ S3

    /**
     * The S3 endpoint: the stand-in S3 on this machine (setting local.server.url, read when the
     * client is made), path-style bucket addressing.
     */
    private static String getS3Endpoint() {
        // The property is read on each call, but getTransferUtility calls this only once, so a
        // later change does not reach the cached client.
        return System.getProperty("local.server.url", "http://localhost:8765") + "/s3/";
    }

    /**
     * One transfer utility for the app. It talks to the local S3 with fixed credentials; the
     * identity pool of AmazonConst would be a call to an outside host.
     */
    public static synchronized TransferUtility getTransferUtility() {
        // The class lock stops two first callers from building two clients; every later call
        // returns the same instance.
        if (transferUtility == null) {
            AmazonS3Client s3 = new AmazonS3Client(new BasicAWSCredentials("local", "local"));
            s3.setRegion(Region.getRegion(AmazonConst.S3_CLIENT_REGIONS));
            s3.setEndpoint(getS3Endpoint());
            // Path-style addressing puts the bucket in the path rather than in the host name, so
            // every request goes to the one endpoint host.
            s3.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
            transferUtility = TransferUtility.builder()
                    .s3Client(s3)
                    .context(MainApplication.mContext)
                    .defaultBucket(AmazonConst.FLOCHAT_BUCKET)
                    .build();
        }
        return transferUtility;
    }

    /**
     * Uploads file under key to the app's bucket. A picture is sent as a JPEG of at most 1280
     * pixels on its longer side; any other file as it is.
     */
    public static TransferObserver uploadCompressedToAmazon1280(Context context, File file, String key) throws FileNotFoundException {
        if (file == null || !file.exists()) {
            throw new FileNotFoundException(file == null ? "no file" : file.getAbsolutePath());
        }
        File upload = file;
        String name = file.getName();
        String extension = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
        // A file without an extension is also tried as a picture; when it does not decode,
        // getCompressedBitmap returns null and the original file is sent.
        if (checkFileType(extension) == 0 || extension.length() == 0) {
            File compressed = getCompressedBitmap(context, file, 1280);
            if (compressed != null) {
                upload = compressed;
            }
        }
        // A compressed copy stays in the thumbnail cache folder until deleteOldThumbFile empties
        // it.
        return getTransferUtility().upload(AmazonConst.FLOCHAT_BUCKET, key, upload);
    }

    /** Downloads key of the app's bucket into file. */
    public static TransferObserver downloadCompressedToAmazon1280(Context context, File file, String key) {
        // The object is fetched into file as stored, so a picture that was uploaded compressed
        // comes back as that JPEG.
        return getTransferUtility().download(AmazonConst.FLOCHAT_BUCKET, key, file);
    }
}
