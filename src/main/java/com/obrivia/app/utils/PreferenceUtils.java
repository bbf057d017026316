/*
 * Persists app settings and session values as encrypted text under fixed string keys and turns
 * them back into typed values, with a fallback the caller supplies. A write turns its argument
 * into text, encrypts it and passes it to setString, which edits the main file and calls apply. A
 * read calls getString with the fallback rendered as text, decrypts what comes back and, where
 * needed, parses it with Integer.parseInt, Long.parseLong or Boolean.parseBoolean. Most getters
 * catch every exception and return the caller's fallback, while most setters print the stack trace
 * and drop the write. The remove methods delete single keys, and the typed helpers at the end
 * store values unencrypted under their native types.
 */
package com.obrivia.app.utils;

import android.content.Context;

import com.obrivia.app.EncryptionDecrption;
import com.obrivia.app.application.MainApplication;

import timber.log.Timber;

/**
 * Static front over two SharedPreferences files. "com.obrivia.app.flochat" holds almost every key,
 * and "PlaceholderPreferences" holds only placeholder entries. Nearly every typed accessor stores
 * its value as text passed through EncryptionDecrption.setEncryptedString and reads it back
 * through getDecryptedValue. A key written by one of these pairs must therefore be read by the
 * same pair, not by getString or the typed helpers at the bottom. Every call goes through
 * MainApplication.mContext, which must be non-null before the first access.
 */
public class PreferenceUtils {

    /**
     * Key names for the main preferences file. The string text, not the constant's name, is what
     * is written to disk, so renaming a constant is harmless. Editing its text, however, leaves
     * any value already stored under the old text unreachable.
     */
    private static final String NOOFREFERRALS = "noOfreferralsTogive";
    private static final String PROGRESSBAR = "progressBar";
    private static final String REFERRALCOUNTS = "referralCount";
    /**
     * The key is the one-character text "0". It is an ordinary key name here, read and written by
     * getReferrals and setReferrals, not a number.
     */
    private static final String REFERRALS = "0";
    private static final String REFERRALCODE = "refer_code";
    private static final String PRODUCTID = "wishlist_product_id";
    private static final String SHOW_WISH_LIST_DIALOG = "show_wish_list_dialog";
    private static final String ZOMATO_CITY_ID = "ZOMATO_CITY_ID";
    private static final String FIRST_TIME_WISHLIST = "first time wishlist";
    private static final String WISHLISTPRODUCTINFO = "wish_list_product_info";
    private static final String COMINGFROMREFERRALACTIVITY = "coming from referral activity";
    private static final String WISHLISTPRODUCTPRICE = "wish_list_product_price";
    private static final String WISHLISTPRODUCTNAME = "wish_list_product_name";
    private static final String CURRENT_USER_ID = "CURRENT_USER_ID";
    private static final String DEMOTUTORIALWISHLIST = "demo_tutorial_wishlist";
    /**
     * REFERCODE and REFERRALCODE hold the same text, so a write through either constant lands in
     * one shared entry.
     */
    private static final String REFERCODE = "refer_code";
    private static final String LAST_SELECTED = "last_selected";
    private static final String HUSTLE_RIFFSY = "hustle_riffsy";
    private static final String PRODUCTIMAGEURL = "product_imageurl";
    private static final String SAVEDTIME = "saved_time";
    private static final String CURRENT_USER_GENDER = "CURRENT_USER_GENDER";
    private static final String CURRENT_USER_AGE = "CURRENT_USER_AGE";
    private static final String WISHLISTCLOSINGMSG = "wishlist_closing_msg";
    private static final String CURRENT_USER_USERNAME = "CURRENT_USER_USERNAME";
    private static final String CURRENT_USER_STATUS = "CURRENT_USER_STATUS";
    private static final String CURRENT_USER_THUMB = "CURRENT_USER_THUMB";
    private static final String CURRENT_USER_TOKEN = "auth_token";
    private static final String CURRENT_USER_GCM_TOKEN = "CURRENT_USER_GCM_TOKEN";
    private static final String CURRENT_USER_NAME = "CURRENT_USER_NAME";
    private static final String CURRENT_USER_PHONE = "CURRENT_USER_PHONE";
    private static final String PREF_KEY_AUTH_OLA = "PrefKeyAuthOlaToken";
    private static final String PREF_KEY_AUTH_UBER = "PrefKeyAuthUberToken";
    /**
     * DUMMY_LON and DUMMY_LAT serve only as key text for getDummyLon/getDummyLat and their
     * setters. Whatever is stored under them is separate encrypted text.
     */
    private static final String DUMMY_LON = "72.8239267";
    private static final String DUMMY_LAT = "18.9988665";
    /**
     * Public keys can also be named from outside this class, for example with setString, which
     * accepts any key.
     */
    public static final String FLO_VERTICAL_VERSION = "flo vertical version";
    public static final String NOTIFICATION_MAP = "NOTIFICATION_MAP";
    private static final String PLACEHOLDER_VERSION = "placeholder version";
    private static final String INVITE_KEY = "invite_key";
    private static final String KEYBOARD_HEIGHT = "keyboard_height";
    private static final String KEYBOARD_HEIGHT_DICTIONARY = "dictionary_keyboard_height";
    private static final String BOT_OPTIONS = "BOT_OPTIONS";
    private static final String ISENCRYPTED = "IS_ENCRYPTED";
    private static final String DATABASEENCRYPTED = "DATABASE_ENCRYPTED";
    private static final String BLOCK_LIST = "BLOCK_LIST";
    private static final String USERPLACEHOLDERID = "user_placeholder_id";
    public static final String OBJECTTOTALBYTE = "object total byte";
    public static final String OBJECTCURRENTBYTE = "object current byte";
    private static final String INVITE_CODES = "invite_codes";
    private static final String CLIENT_ID = "CLIENT_ID";
    private static final String IS_ACTIVE = "IS_ACTIVE";
    private static final String FRIENDLIST = "friend list";
    public static final String UID_LIST = "UID_LIST";
    public static final String MAP_OF_IDS = "MAP_OF_IDS";
    public static final String FILTER_PAYLOAD = "filter_payload";
    private static final String FIRST_TIME_USER = "first_time_discover_chat";
    private static final String WISHLISTREFERRALURL = "wish_list_url";
    private static final String COUNTRY_SHORT_CODE = "country short code";
    public static final String COUNTRY_CODE = "country_code";
    public static final String COUNTRY_CODE_ACTUAL = "country_code_actual";
    public static final String STITCH_RESPONSE_OBJECT = "STITCH_RESPONSE_OBJECT";
    public static final String CAREEM_CAB_DETAILS = "CAREEM_CAB_DETAILS";
    public static final String DIALER_COUNTRY_CODE = "COUNTRY_CODE_PHONE";
    public static final String ENABLE_NOTIFICATION = "ENABLE_NOTIFICATION";
    public static final String IS_ONBOARDING_VISITED = "IS_ONBOARDING_VISITED";
    public static final String JUGNOO_ESTIMATE_ID = "jugnoo estimate id";
    public static final String UBER_REQUEST_ID = "UBER_REQUEST_ID";
    public static final String BRANCH_IDENTITY_SET = "BRANCH_IDENTITY_SET";
    public static final String DEFERD_DEEPLINKING = "DEFERD_DEEPLINKING";
    public static final String UPDATE_SERVER_COUNTRY = "update_server_country";
    public static final String CAREEM_BOOKING_ID = "CAREEM_BOOKING_ID";
    public static final String UBERCABDETAILS = "uber cab details";
    public static final String OLACABDETAILS = "ola cab details";
    public static final String TELEPORT_PAYLOAD = "TELEPORT_PAYLOAD";
    public static final String VIDEO_CALL_PAYLOAD = "VIDEO_CALL_PAYLOAD";
    public static final String AUDIO_CALL_PAYLOAD = "AUDIO_CALL_PAYLOAD";
    public static final String AUDIO_CALL_FILTER_PAYLOAD = "AUDIO_CALL_FILTER_PAYLOAD";
    public static final String VIDEO_CALL_FILTER_PAYLOAD = "VIDEO_CALL_FILTER_PAYLOAD";
    public static final String STITCH_STICKER = "STITCH_STICKER";
    public static final String TELEPORT_FRIEND_NAME = "TELEPORT_FRIEND_NAME";
    public static final String ADDRESS_POSITION_VALUE = "ADDRESS_POSITION_VALUE";
    public static final String ADDRESS_DATA = "ADDRESS_DATA";
    public static final String OTHER_ADDRESS_DATA = "OTHER_ADDRESS_DATA";
    public static final String STICKER_DATA = "STICKER_DATA";
    public static final String AUDIO_STICKER_DATA = "AUDIO_STICKER_DATA";
    public static final String ISPROFILEPICEXISTS = "is profile pic exists";
    public static final String DISPLAY_METRICS = "DISPLAY_METRICS";
    public static final String HAS_UNLOCKED_TELEPORT = "HAS_UNLOCKED_TELEPORT";
    public static final String WISHLISTLIVEINDICATOR = "wishlist_live_indicator";
    public static final String TELEPORT_LOCK_MESSAGE = "TELEPORT_LOCK_MESSAGE";
    public static final String HAS_GOTTEN_TELEPORT_CODE = "HAS_GOTTEN_TELEPORT_CODE";
    public static final String SAVE_AGORA_ID_LIST = "SAVE_AGORA_ID_LIST";
    public static final String IS_VIDEO_CALL_RUNNING = "IS_VIDEO_CALL_RUNNING";
    public static final String IS_TELEPORT_ADD_MILES_API_CALLED = "IS_TELEPORT_ADD_MILES_API_CALLED";
    public static final String IS_TELEPORT_LOCKED = "IS_TELEPORT_LOCKED";
    public static final String IS_FOREGROUND_SERVICE_ACTIVE = "IS_FOREGROUND_SERVICE_ACTIVE";
    public static final String IS_LAUNCHER_DISABLED = "IS_LAUNCHER_DISABLED";
    public static final String FLO_VERTICAL_JSON = "flo vertical json";
    public static final String TELEPORT_FILTERS = "teleport_filters";
    public static final String TELEPORT_FILTER_VERSION = "teleport_filter_version";
    public static final String LATEST_PLAYSTORE_VERSION = "LATEST_PLAYSTORE_VERSION";
    public static final String ROOM_ID_WITH_STATE = "ROOM_ID_WITH_STATE";
    public static final String AUDIO_ROOM_ID_WITH_STATE = "AUDIO_ROOM_ID_WITH_STATE";
    public static final String VIDEO_ROOM_ID_WITH_STATE = "VIDEO_ROOM_ID_WITH_STATE";
    public static final String TELEPORT_ROOM_ID_WITH_STATE = "TELEPORT_ROOM_ID_WITH_STATE";
    public static final String TIME_LAPSED = "TIME_LAPSED";
    public static final String FINGER_ANIMATION_HELPER = "FINGER_ANIMATION_HELPER";
    public static final String UPDATE_STATUS = "UPDATE_STATUS";
    public static final String UPDATE_STATUS_MSSG = "UPDATE_STATUS_MSSG";
    /**
     * Flag values for getRoomIdWithState and setRoomIdWithState. Each selects one of the three
     * per-call-type room keys. Any other int makes the getter return its fallback and makes the
     * setter do nothing.
     */
    public static final int AUDIO_CALL = 1;
    public static final int VIDEO_CALL = 2;
    public static final int TELEPORT_CALL = 3;


    /**
     * Reads the counter as decrypted text and parses it as an int. A stored "3" yields 3. Text
     * such as "3.5", an empty string, or a number past Integer.MAX_VALUE makes parseInt throw, and
     * the catch returns fallBackValue. When the key is absent, the fallback's own text is what
     * gets decrypted, so the result depends on how getDecryptedValue treats unencrypted input,
     * unless it throws.
     */
    public static int getFingerHelperShownCounter(int fallBackValue) {
        int value;
        try {
            // fallBackValue + "" turns the int into the default text that getString returns for an
            // absent key; 0 becomes "0".
            String decValue = EncryptionDecrption.getDecryptedValue(getString(FINGER_ANIMATION_HELPER, fallBackValue + ""));
            value = Integer.parseInt(decValue);

        } catch (Exception e) {
            value = fallBackValue;

        }
        return value;
    }

    /**
     * Stores the int as decimal text, so 12 becomes "12" before encryption. If encryption throws,
     * the stack trace is printed and the previously stored value stays in place.
     */
    public static void setFingerHelperShownCounter(int value) {
        try {
            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");
            setString(FINGER_ANIMATION_HELPER, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same int round trip as the finger-helper counter, but under UPDATE_STATUS. Negative numbers
     * survive, since parseInt accepts a leading minus: decrypted "-1" gives -1.
     */
    public static int getUpdateStatus(int fallBackValue) {
        int value;
        try {
            String decValue = EncryptionDecrption.getDecryptedValue(getString(UPDATE_STATUS, fallBackValue + ""));
            value = Integer.parseInt(decValue);

        } catch (Exception e) {
            value = fallBackValue;

        }
        return value;
    }

    /**
     * Pairs with getUpdateStatus. The int is written as text, and a later read must parse it back.
     */
    public static void setUpdateStatus(int value) {
        try {
            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");
            setString(UPDATE_STATUS, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * String form of the pattern: the decrypted text is returned as is, with no parse step. Only
     * an exception from getString or getDecryptedValue brings back fallBackValue. A null fallback
     * becomes the four-character text "null" through concatenation before it reaches getString.
     */
    public static String getUpdateStatusMssg(String fallBackValue) {
        String value;
        try {
            String decValue = EncryptionDecrption.getDecryptedValue(getString(UPDATE_STATUS_MSSG, fallBackValue + ""));
            value = decValue;

        } catch (Exception e) {
            value = fallBackValue;

        }
        return value;
    }

    /**
     * Because of value + "", a null message is stored as the encrypted text "null", not as an
     * absent entry.
     */
    public static void setUpdateStatusMssg(String value) {
        try {
            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");
            setString(UPDATE_STATUS_MSSG, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Boolean.parseBoolean never throws. It gives true for "true" in any letter case and false for
     * anything else, null included. So the catch, and with it fallBackValue, is reached only when
     * reading or decrypting throws.
     */
    public static boolean isOnBoardingVisited(boolean fallBackValue) {
        boolean value;
        try {
            String decValue = EncryptionDecrption.getDecryptedValue(getString(IS_ONBOARDING_VISITED, fallBackValue + ""));
            value = Boolean.parseBoolean(decValue);

        } catch (Exception e) {
            value = fallBackValue;

        }
        return value;
    }

    /**
     * Java renders a boolean as exactly "true" or "false". That text is encrypted, and
     * parseBoolean reads it back on the way out.
     */
    public static void setOnBoardingVisited(boolean value) {
        try {
            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");
            setString(IS_ONBOARDING_VISITED, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same boolean read as isOnBoardingVisited, on BRANCH_IDENTITY_SET. With no stored entry and
     * fallback true, the default text "true" is what getString hands to the decrypter.
     */
    public static boolean getBranchIdentity(boolean fallBackValue) {
        boolean value;
        try {
            String decValue = EncryptionDecrption.getDecryptedValue(getString(BRANCH_IDENTITY_SET, fallBackValue + ""));
            value = Boolean.parseBoolean(decValue);

        } catch (Exception e) {
            value = fallBackValue;

        }
        return value;
    }

    /**
     * Writes the flag that getBranchIdentity reads. The text form "true"/"false" is encrypted
     * before storage.
     */
    public static void setBranchIdentity(boolean value) {
        try {

            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");

            setString(BRANCH_IDENTITY_SET, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No parse step follows decryption, so any decrypted text, even an empty string, is returned
     * in place of the fallback.
     */
    public static String getDeferdDeeplinking(String fallBackValue) {
        String value;
        try {
            String decValue = EncryptionDecrption.getDecryptedValue(getString(DEFERD_DEEPLINKING, fallBackValue + ""));
            value = decValue;

        } catch (Exception e) {
            value = fallBackValue;

        }
        return value;
    }

    /**
     * A null argument is stored as the text "null" because of the + "" concatenation.
     */
    public static void setDeferdDeeplinking(String value) {
        try {

            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");

            setString(DEFERD_DEEPLINKING, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The version is kept and returned as text. This class never compares or parses versions.
     */
    public static String getLatestPlayStoreVersion(String fallBackValue) {
        String value;
        try {
            String decValue = EncryptionDecrption.getDecryptedValue(getString(LATEST_PLAYSTORE_VERSION, fallBackValue + ""));
            value = decValue;

        } catch (Exception e) {
            value = fallBackValue;

        }
        return value;
    }

    /**
     * Overwrites the previous version text entirely through setString.
     */
    public static void setLatestPlayStoreVersion(String value) {
        try {
            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");

            setString(LATEST_PLAYSTORE_VERSION, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses one of three keys by flag and decrypts that entry. Flag 2 reads
     * VIDEO_ROOM_ID_WITH_STATE. Flags such as 0 or 4 read nothing and return fallBackValue at
     * once. Each case has its own try, so a failure on one key cannot spill into another.
     */
    public static String getRoomIdWithState(String fallBackValue, int flag) {
        String value;
        // AUDIO_CALL, VIDEO_CALL and TELEPORT_CALL are compile-time constants, which is what lets
        // them serve as case labels.
        switch (flag) {
            case AUDIO_CALL:
                try {
                    String decValue = EncryptionDecrption.getDecryptedValue(getString(AUDIO_ROOM_ID_WITH_STATE, fallBackValue + ""));
                    value = decValue;

                } catch (Exception e) {
                    value = fallBackValue;
                }
                break;
            case VIDEO_CALL:
                try {
                    String decValue = EncryptionDecrption.getDecryptedValue(getString(VIDEO_ROOM_ID_WITH_STATE, fallBackValue + ""));
                    value = decValue;

                } catch (Exception e) {
                    value = fallBackValue;

                }
                break;
            case TELEPORT_CALL:
                try {
                    String decValue = EncryptionDecrption.getDecryptedValue(getString(TELEPORT_ROOM_ID_WITH_STATE, fallBackValue + ""));
                    value = decValue;

                } catch (Exception e) {
                    value = fallBackValue;

                }
                break;
            // value must be assigned on this path too, because Java requires it to be definitely
            // assigned before the return.
            default:
                value = fallBackValue;
        }
        return value;
    }

    /**
     * Mirror of getRoomIdWithState. The same flag must be passed to both, since each call type
     * writes its own key. A flag outside 1 to 3 hits the empty default, and the value is dropped
     * without any log.
     */
    public static void setRoomIdWithState(String value, int flag) {
        switch (flag) {
            case AUDIO_CALL:
                try {
                    String encryptedString = EncryptionDecrption.setEncryptedString(value + "");

                    setString(AUDIO_ROOM_ID_WITH_STATE, encryptedString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case VIDEO_CALL:
                try {
                    String encryptedString = EncryptionDecrption.setEncryptedString(value + "");

                    setString(VIDEO_ROOM_ID_WITH_STATE, encryptedString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case TELEPORT_CALL:
                try {
                    String encryptedString = EncryptionDecrption.setEncryptedString(value + "");

                    setString(TELEPORT_ROOM_ID_WITH_STATE, encryptedString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
        }
    }

    /**
     * Reuses the parameter as the result. It starts as the fallback and is overwritten only if
     * decryption returns. The empty catch means a failure leaves no trace in the log.
     */
    public static String getNotificationMap(String value) {
        try {
            value = EncryptionDecrption.getDecryptedValue(PreferenceUtils.getString(NOTIFICATION_MAP, value + ""));
        } catch (Exception e) {

        }

        return value;
    }

    /**
     * Replaces the whole stored text. Nothing is merged with the previous value.
     */
    public static void setNotificationMap(String value) {
        try {
            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");
            PreferenceUtils.setString(NOTIFICATION_MAP, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Unlike getNotificationMap, the fallback goes to getString without + "". A null fallback
     * therefore stays null as the SharedPreferences default, and for an absent key null is what
     * reaches the decrypter.
     */
    public static String getTimeLapsed(String value) {
        try {
            value = EncryptionDecrption.getDecryptedValue(PreferenceUtils.getString(TIME_LAPSED, value));
        } catch (Exception e) {

        }

        return value;
    }

    /**
     * Pairs with getTimeLapsed under TIME_LAPSED, storing the text form of value.
     */
    public static void setTimeLapsed(String value) {
        try {
            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");
            PreferenceUtils.setString(TIME_LAPSED, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the decrypted text unchanged. This class never splits or parses it.
     */
    public static String getMapOfIds(String value) {
        try {
            value = EncryptionDecrption.getDecryptedValue(PreferenceUtils.getString(MAP_OF_IDS, value));
        } catch (Exception e) {

        }

        return value;
    }

    /**
     * A write replaces the entire stored text. Adding one id means the caller reads, edits and
     * writes back the whole value.
     */
    public static void setMapOfIds(String value) {
        try {
            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");
            PreferenceUtils.setString(MAP_OF_IDS, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same parameter-reuse read as getMapOfIds, under UID_LIST. Failures fall back to the argument
     * silently.
     */
    public static String getUIDList(String value) {
        try {
            value = EncryptionDecrption.getDecryptedValue(PreferenceUtils.getString(UID_LIST, value));
        } catch (Exception e) {

        }

        return value;
    }

    /**
     * The whole list travels as one encrypted string. Each write replaces the previous one.
     */
    public static void setUIDList(String value) {
        try {
            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");
            PreferenceUtils.setString(UID_LIST, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Parameter-reuse variant of the boolean read. Because parseBoolean cannot throw, the argument
     * survives only when getString or getDecryptedValue throws.
     */
    public static boolean isForegroundServiceActive(boolean value) {
        try {
            String decValue = EncryptionDecrption.getDecryptedValue(PreferenceUtils.getString(IS_FOREGROUND_SERVICE_ACTIVE, value + ""));
            value = Boolean.parseBoolean(decValue);
        } catch (Exception e) {

        }

        return value;
    }

    /**
     * The state is saved with apply. The in-memory copy that getString sees updates at once, while
     * the disk write happens later, so a process killed in between can lose it.
     */
    public static void setForegroundServiceActive(boolean value) {
        try {
            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");
            PreferenceUtils.setString(IS_FOREGROUND_SERVICE_ACTIVE, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Paired with setVideoCallRunning(boolean), which writes IS_VIDEO_CALL_RUNNING. Same parse rule
     * as isOnBoardingVisited: decrypted text other than "true" yields false. value keeps the
     * argument only when an exception is thrown.
     */
    public static boolean getVideoCallRunning(boolean value) {
        try {
            String decValue = EncryptionDecrption.getDecryptedValue(PreferenceUtils.getString(IS_VIDEO_CALL_RUNNING, value + ""));
            value = Boolean.parseBoolean(decValue);
        } catch (Exception e) {

        }

        return value;
    }

    /**
     * Shares IS_TELEPORT_ADD_MILES_API_CALLED with getTeleportAddMilesApiCalled below. The flag is
     * stored as encrypted "true" or "false".
     */
    public static void setTeleportAddMilesApiCalled(boolean value) {
        try {
            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");
            PreferenceUtils.setString(IS_TELEPORT_ADD_MILES_API_CALLED, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no stored entry and argument false, the default text "false" goes through decryption.
     * The result is true only if the decrypted text is "true" in some letter case.
     */
    public static boolean getTeleportAddMilesApiCalled(boolean value) {
        try {
            String decValue = EncryptionDecrption.getDecryptedValue(PreferenceUtils.getString(IS_TELEPORT_ADD_MILES_API_CALLED, value + ""));
            value = Boolean.parseBoolean(decValue);
        } catch (Exception e) {

        }

        return value;
    }

    /**
     * Counterpart of getVideoCallRunning. Both must use IS_VIDEO_CALL_RUNNING for the flag to
     * round-trip.
     */
    public static void setVideoCallRunning(boolean value) {
        try {
            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");
            PreferenceUtils.setString(IS_VIDEO_CALL_RUNNING, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Passes the argument to getString unchanged, so a null argument stays null as the default. On
     * any exception the argument is returned as it came in.
     */
    public static String getAgoraIDLIst(String value) {
        try {
            value = EncryptionDecrption.getDecryptedValue(PreferenceUtils.getString(SAVE_AGORA_ID_LIST, value));
        } catch (Exception e) {

        }

        return value;
    }

    /**
     * The whole id list is one string, encrypted and stored under SAVE_AGORA_ID_LIST.
     */
    public static void setAgoraIDList(String value) {
        try {
            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");
            PreferenceUtils.setString(SAVE_AGORA_ID_LIST, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads HAS_GOTTEN_TELEPORT_CODE. A stored "TRUE" still reads as true, since parseBoolean
     * ignores case.
     */
    public static boolean getHasGottenTeleportCode(boolean value) {
        try {
            String decValue = EncryptionDecrption.getDecryptedValue(PreferenceUtils.getString(HAS_GOTTEN_TELEPORT_CODE, value + ""));
            value = Boolean.parseBoolean(decValue);
        } catch (Exception e) {

        }

        return value;
    }

    /**
     * Persists the flag through setString, which applies asynchronously.
     */
    public static void setHasGottenTeleportCode(boolean value) {
        try {

            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");

            PreferenceUtils.setString(HAS_GOTTEN_TELEPORT_CODE, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decrypted text is returned as it is. A null argument becomes the default text "null" through
     * concatenation.
     */
    public static String getLockMessage(String value) {
        try {
            value = EncryptionDecrption.getDecryptedValue(PreferenceUtils.getString(TELEPORT_LOCK_MESSAGE, value + ""));
        } catch (Exception e) {

        }

        return value;
    }

    /**
     * Stores the message text under TELEPORT_LOCK_MESSAGE. Null is written as "null".
     */
    public static void setLockMessage(String value) {
        try {
            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");
            PreferenceUtils.setString(TELEPORT_LOCK_MESSAGE, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Boolean read on HAS_UNLOCKED_TELEPORT. The argument is kept only when reading or decrypting
     * throws.
     */
    public static boolean getHasUnlockedTeleport(boolean value) {
        try {
            String decValue = EncryptionDecrption.getDecryptedValue(PreferenceUtils.getString(HAS_UNLOCKED_TELEPORT, value + ""));
            value = Boolean.parseBoolean(decValue);
        } catch (Exception e) {

        }

        return value;
    }

    /**
     * Writes the unlock flag. It is a separate entry from IS_TELEPORT_LOCKED, and neither setter
     * changes the other.
     */
    public static void setHasUnlockedTeleport(boolean value) {
        try {

            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");

            PreferenceUtils.setString(HAS_UNLOCKED_TELEPORT, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads IS_TELEPORT_LOCKED on its own. Nothing here keeps it consistent with
     * HAS_UNLOCKED_TELEPORT.
     */
    public static boolean getIsTeleportLocked(boolean value) {
        try {
            String decValue = EncryptionDecrption.getDecryptedValue(PreferenceUtils.getString(IS_TELEPORT_LOCKED, value + ""));
            value = Boolean.parseBoolean(decValue);
        } catch (Exception e) {

        }

        return value;
    }

    /**
     * Encrypted "true"/"false" is written. Encryption failures are printed and the old value kept.
     */
    public static void setIsTeleportLocked(boolean value) {
        try {

            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");

            PreferenceUtils.setString(IS_TELEPORT_LOCKED, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the decrypted string untouched. This class does not split or convert it into
     * numbers.
     */
    public static String getDisplayMetrics(String fallBackValue) {
        String value;
        try {
            String decValue = EncryptionDecrption.getDecryptedValue(getString(DISPLAY_METRICS, fallBackValue + ""));
            value = decValue;

        } catch (Exception e) {
            value = fallBackValue;

        }
        return value;
    }

    /**
     * The caller supplies the text form. It is stored whole and replaces the previous value.
     */
    public static void setDisplayMetrics(String value) {
        try {

            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");

            setString(DISPLAY_METRICS, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * String read on STICKER_DATA. The fallback comes back only on an exception, not on empty
     * text.
     */
    public static String getStickerData(String fallBackValue) {
        String value;
        try {
            String decValue = EncryptionDecrption.getDecryptedValue(getString(STICKER_DATA, fallBackValue + ""));
            value = decValue;

        } catch (Exception e) {
            value = fallBackValue;

        }
        return value;
    }

    /**
     * Replaces the stored text under STICKER_DATA in one write.
     */
    public static void setStickerData(String value) {
        try {

            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");

            setString(STICKER_DATA, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns whatever text was stored. This class does no object parsing.
     */
    public static String getStitchResponseObject(String fallBackValue) {
        String value;
        try {
            String decValue = EncryptionDecrption.getDecryptedValue(getString(STITCH_RESPONSE_OBJECT, fallBackValue + ""));
            value = decValue;

        } catch (Exception e) {
            value = fallBackValue;

        }
        return value;
    }

    /**
     * Stored as one encrypted string. A later set overwrites it entirely.
     */
    public static void setStitchResponseObject(String value) {
        try {

            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");

            setString(STITCH_RESPONSE_OBJECT, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * String read on STITCH_STICKER, with fallback on any exception.
     */
    public static String getStitchSticker(String fallBackValue) {
        String value;
        try {
            String decValue = EncryptionDecrption.getDecryptedValue(getString(STITCH_STICKER, fallBackValue + ""));
            value = decValue;

        } catch (Exception e) {
            value = fallBackValue;

        }
        return value;
    }

    /**
     * Writes the text form of value. A null becomes "null" through concatenation.
     */
    public static void setStitchSticker(String value) {
        try {

            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");

            setString(STITCH_STICKER, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads ADDRESS_DATA. It is a different entry from OTHER_ADDRESS_DATA, which getAddressList
     * reads.
     */
    public static String getAddressData(String fallBackValue) {
        String value;
        try {
            String decValue = EncryptionDecrption.getDecryptedValue(getString(ADDRESS_DATA, fallBackValue + ""));
            value = decValue;

        } catch (Exception e) {
            value = fallBackValue;

        }
        return value;
    }

    /**
     * Replaces the text under ADDRESS_DATA. OTHER_ADDRESS_DATA is untouched.
     */
    public static void setAddressData(String value) {
        try {

            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");

            setString(ADDRESS_DATA, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parsed with parseInt: a decrypted "2" gives 2, while an empty string throws and returns
     * fallBackValue. No range check is applied, so a stored -5 comes back as -5.
     */
    public static int getAddressPosition(int fallBackValue) {
        int value;
        try {
            String decValue = EncryptionDecrption.getDecryptedValue(getString(ADDRESS_POSITION_VALUE, fallBackValue + ""));
            value = Integer.parseInt(decValue);

        } catch (Exception e) {
            value = fallBackValue;

        }
        return value;
    }

    /**
     * Stores the position as decimal text under ADDRESS_POSITION_VALUE.
     */
    public static void setAddressPosition(int value) {
        try {

            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");

            setString(ADDRESS_POSITION_VALUE, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads OTHER_ADDRESS_DATA, not ADDRESS_DATA. getAddressData and getAddressList are separate
     * entries.
     */
    public static String getAddressList(String fallBackValue) {
        String value;
        try {
            String decValue = EncryptionDecrption.getDecryptedValue(getString(OTHER_ADDRESS_DATA, fallBackValue + ""));
            value = decValue;

        } catch (Exception e) {
            value = fallBackValue;

        }
        return value;
    }

    /**
     * Writes OTHER_ADDRESS_DATA as one encrypted string.
     */
    public static void setAddressList(String value) {
        try {

            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");

            setString(OTHER_ADDRESS_DATA, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * String read on TELEPORT_FRIEND_NAME. The fallback is returned only on an exception.
     */
    public static String getTeleportFriendName(String fallBackValue) {
        String value;
        try {
            String decValue = EncryptionDecrption.getDecryptedValue(getString(TELEPORT_FRIEND_NAME, fallBackValue + ""));
            value = decValue;

        } catch (Exception e) {
            value = fallBackValue;

        }
        return value;
    }

    /**
     * Replaces the stored name. A null argument is stored as "null".
     */
    public static void setTeleportFriendName(String value) {
        try {

            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");

            setString(TELEPORT_FRIEND_NAME, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameter doubles as fallback and result, and the empty catch returns it unchanged.
     */
    public static String getCareemCabDetails(String value) {
        try {
            value = EncryptionDecrption.getDecryptedValue(PreferenceUtils.getString(CAREEM_CAB_DETAILS, value + ""));
        } catch (Exception e) {

        }

        return value;
    }

    /**
     * removeCareemCabDetails deletes this entry outright, after which reads see the key as absent
     * again.
     */
    public static void setCareemCabDetails(String value) {
        try {

            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");

            PreferenceUtils.setString(CAREEM_CAB_DETAILS, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parameter-reuse string read on CAREEM_BOOKING_ID. Failures are silent.
     */
    public static String getCareemBookingId(String value) {
        try {
            value = EncryptionDecrption.getDecryptedValue(PreferenceUtils.getString(CAREEM_BOOKING_ID, value + ""));
        } catch (Exception e) {

        }

        return value;
    }

    /**
     * Stores the booking id as text. No remove helper for this key appears here.
     */
    public static void setCareemBookingId(String value) {
        try {

            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");

            PreferenceUtils.setString(CAREEM_BOOKING_ID, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes fallBackValue directly rather than via + "". A null fallback therefore stays null as
     * the getString default.
     */
    public static String getFilters(String fallBackValue) {
        String value;
        try {
            String decValue = EncryptionDecrption.getDecryptedValue(getString(TELEPORT_FILTERS, fallBackValue));
            value = decValue;

        } catch (Exception e) {
            value = fallBackValue;

        }
        return value;
    }

    /**
     * Hands value to setEncryptedString without + "". A null reaches the encrypter as null rather
     * than as the text "null", and any exception that follows is caught here.
     */
    public static void setFilters(String value) {
        try {

            String encryptedString = EncryptionDecrption.setEncryptedString(value);

            setString(TELEPORT_FILTERS, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A decrypted "4" returns 4. Text that does not parse as an int makes parseInt throw, and
     * fallBackValue is returned.
     */
    public static int getTeleportFilterVersion(int fallBackValue) {
        int value;
        try {
            String decValue = EncryptionDecrption.getDecryptedValue(getString(TELEPORT_FILTER_VERSION, fallBackValue + ""));
            value = Integer.parseInt(decValue);

        } catch (Exception e) {
            value = fallBackValue;

        }
        return value;
    }

    /**
     * Writes the version as decimal text under TELEPORT_FILTER_VERSION.
     */
    public static void setTeleportFilterVersion(int value) {
        try {

            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");

            setString(TELEPORT_FILTER_VERSION, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameter is both fallback and result. removeVideoCallPayload deletes the entry read
     * here.
     */
    public static String getVideoCallPayload(String value) {
        try {
            value = EncryptionDecrption.getDecryptedValue(PreferenceUtils.getString(VIDEO_CALL_PAYLOAD, value));
        } catch (Exception e) {

        }

        return value;
    }

    /**
     * value goes to the encrypter as is, with no + "", so null is not turned into "null".
     */
    public static void setVideoCallPayload(String value) {
        try {
            String encryptedString = EncryptionDecrption.setEncryptedString(value);

            PreferenceUtils.setString(VIDEO_CALL_PAYLOAD, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads AUDIO_CALL_PAYLOAD. removeAudioCallPayload clears it.
     */
    public static String getAudioCallPayload(String value) {
        try {
            value = EncryptionDecrption.getDecryptedValue(PreferenceUtils.getString(AUDIO_CALL_PAYLOAD, value));
        } catch (Exception e) {

        }

        return value;
    }

    /**
     * Stores the payload text unchanged before encryption.
     */
    public static void setAudioCallPayload(String value) {
        try {
            String encryptedString = EncryptionDecrption.setEncryptedString(value);

            PreferenceUtils.setString(AUDIO_CALL_PAYLOAD, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads TELEPORT_PAYLOAD. Both removeTeleportPayload and removeTeleportPayloadData delete this
     * entry.
     */
    public static String getTeleportPayload(String value) {
        try {
            value = EncryptionDecrption.getDecryptedValue(PreferenceUtils.getString(TELEPORT_PAYLOAD, value));
        } catch (Exception e) {

        }

        return value;
    }

    /**
     * Writes TELEPORT_PAYLOAD. A null argument is passed straight to the encrypter.
     */
    public static void setTeleportPayload(String value) {
        try {
            String encryptedString = EncryptionDecrption.setEncryptedString(value);

            PreferenceUtils.setString(TELEPORT_PAYLOAD, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads AUDIO_CALL_FILTER_PAYLOAD, cleared by removeAudioFilterCallPayload.
     */
    public static String getAudioCallFilterPayload(String value) {
        try {
            value = EncryptionDecrption.getDecryptedValue(PreferenceUtils.getString(AUDIO_CALL_FILTER_PAYLOAD, value));
        } catch (Exception e) {

        }

        return value;
    }

    /**
     * Stores audio filter payload text as one encrypted value.
     */
    public static void setAudioCallFilterPayload(String value) {
        try {
            String encryptedString = EncryptionDecrption.setEncryptedString(value);

            PreferenceUtils.setString(AUDIO_CALL_FILTER_PAYLOAD, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads VIDEO_CALL_FILTER_PAYLOAD, cleared by removeVideoFilterCallPayload.
     */
    public static String getVideoCallFilterPayload(String value) {
        try {
            value = EncryptionDecrption.getDecryptedValue(PreferenceUtils.getString(VIDEO_CALL_FILTER_PAYLOAD, value));
        } catch (Exception e) {

        }

        return value;
    }

    /**
     * Writes the video filter payload. Encryption failures print and leave the old value.
     */
    public static void setVideoCallFilterPayload(String value) {
        try {
            String encryptedString = EncryptionDecrption.setEncryptedString(value);

            PreferenceUtils.setString(VIDEO_CALL_FILTER_PAYLOAD, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads FILTER_PAYLOAD, the entry both removeTeleportFilterPayload and
     * removeTeleportFilterPayloadData delete. It is separate from TELEPORT_FILTERS, which
     * getFilters reads.
     */
    public static String getFilterPayload(String value) {

        try {
            value = EncryptionDecrption.getDecryptedValue(PreferenceUtils.getString(FILTER_PAYLOAD, value));
        } catch (Exception e) {

        }

        return value;
    }

    /**
     * Writes FILTER_PAYLOAD without concatenation, so null is passed through as null.
     */
    public static void setFilterPayload(String value) {
        try {
            String encryptedString = EncryptionDecrption.setEncryptedString(value);

            PreferenceUtils.setString(FILTER_PAYLOAD, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * String read on AUDIO_STICKER_DATA, separate from STICKER_DATA.
     */
    public static String getAudioStickerData(String fallBackValue) {
        String value;
        try {
            String decValue = EncryptionDecrption.getDecryptedValue(getString(AUDIO_STICKER_DATA, fallBackValue + ""));
            value = decValue;

        } catch (Exception e) {
            value = fallBackValue;

        }
        return value;
    }

    /**
     * Replaces the text under AUDIO_STICKER_DATA only.
     */
    public static void setAudioStickerData(String value) {
        try {

            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");

            setString(AUDIO_STICKER_DATA, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * On a read or decryption failure, defaultValue is returned. A stored "TRUE" still reads as
     * true, because parseBoolean ignores case.
     */
    public static boolean isNotificationSettingActive(boolean defaultValue) {
        boolean value;
        try {
            String decValue = EncryptionDecrption.getDecryptedValue(getString(ENABLE_NOTIFICATION, defaultValue + ""));
            value = Boolean.parseBoolean(decValue);

        } catch (Exception e) {
            value = defaultValue;

        }
        return value;
    }

    /**
     * Stores the notification switch as encrypted "true" or "false".
     */
    public static void setNotificationSettingActive(boolean value) {
        try {

            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");

            setString(ENABLE_NOTIFICATION, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads COUNTRY_CODE_PHONE, the text behind DIALER_COUNTRY_CODE. It is separate from
     * COUNTRY_CODE.
     */
    public static String getDialerCountryCode(String fallBackValue) {
        String value;
        try {
            String decValue = EncryptionDecrption.getDecryptedValue(getString(DIALER_COUNTRY_CODE, fallBackValue + ""));
            value = decValue;

        } catch (Exception e) {
            value = fallBackValue;

        }
        return value;
    }

    /**
     * Writes the dialer code text. Null is stored as "null".
     */
    public static void setDialerCountryCode(String value) {
        try {

            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");

            setString(DIALER_COUNTRY_CODE, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parameter-reuse boolean read. The argument is returned only if an exception occurs.
     */
    public static boolean isLauncherDisabled(boolean value) {
        try {
            String decValue = EncryptionDecrption.getDecryptedValue(PreferenceUtils.getString(IS_LAUNCHER_DISABLED, value + ""));
            value = Boolean.parseBoolean(decValue);

        } catch (Exception e) {

        }

        return value;
    }

    /**
     * Persists the launcher flag with apply, so the disk write happens later.
     */
    public static void setLauncherDisabled(boolean value) {
        try {
            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");
            PreferenceUtils.setString(IS_LAUNCHER_DISABLED, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the flag that toUpdateServerCountry writes. The names differ, but both use
     * UPDATE_SERVER_COUNTRY.
     */
    public static boolean isServerCountryUpdated(boolean value) {
        try {
            String decValue = EncryptionDecrption.getDecryptedValue(PreferenceUtils.getString(UPDATE_SERVER_COUNTRY, value + ""));
            value = Boolean.parseBoolean(decValue);

        } catch (Exception e) {

        }

        return value;
    }

    /**
     * Setter for the flag read by isServerCountryUpdated. true is stored as encrypted "true".
     */
    public static void toUpdateServerCountry(boolean value) {
        try {

            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");

            PreferenceUtils.setString(UPDATE_SERVER_COUNTRY, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * removePrefKeyUberRequestId deletes this entry. After that, getString returns the argument's
     * text, which is what gets decrypted.
     */
    public static String getUberRequestId(String value) {
        try {
            value = EncryptionDecrption.getDecryptedValue(PreferenceUtils.getString(UBER_REQUEST_ID, value + ""));

        } catch (Exception e) {

        }

        return value;
    }

    /**
     * Stores the request id text. A null argument becomes "null".
     */
    public static void setUberRequestId(String value) {
        try {
            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");
            PreferenceUtils.setString(UBER_REQUEST_ID, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * COUNTRY_CODE and COUNTRY_CODE_ACTUAL are distinct keys. This getter never reads the value
     * setCountryActualCode writes.
     */
    public static String getCountryCode(String value) {
        try {
            value = EncryptionDecrption.getDecryptedValue(PreferenceUtils.getString(COUNTRY_CODE, value + ""));

        } catch (Exception e) {

        }

        return value;
    }

    /**
     * Writes COUNTRY_CODE only.
     */
    public static void setCountryCode(String value) {
        try {
            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");
            PreferenceUtils.setString(COUNTRY_CODE, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Reads COUNTRY_CODE_ACTUAL. Failures return the argument silently.
     */
    public static String getCountryActualCode(String value) {
        try {
            value = EncryptionDecrption.getDecryptedValue(PreferenceUtils.getString(COUNTRY_CODE_ACTUAL, value + ""));

        } catch (Exception e) {

        }

        return value;
    }

    /**
     * Writes COUNTRY_CODE_ACTUAL only.
     */
    public static void setCountryActualCode(String value) {
        try {
            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");
            PreferenceUtils.setString(COUNTRY_CODE_ACTUAL, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the id that removePrefKeyJugnooEstimateId deletes.
     */
    public static String getJugnooEstimateId(String value) {
        try {
            value = EncryptionDecrption.getDecryptedValue(PreferenceUtils.getString(JUGNOO_ESTIMATE_ID, value + ""));

        } catch (Exception e) {

        }

        return value;
    }

    /**
     * Stores the estimate id text under its space-containing key.
     */
    public static void setJugnooEstimateId(String value) {
        try {
            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");
            PreferenceUtils.setString(JUGNOO_ESTIMATE_ID, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Boolean read on ISPROFILEPICEXISTS. The argument survives only on an exception.
     */
    public static boolean isProfilePicExists(boolean value) {
        try {
            String decValue = EncryptionDecrption.getDecryptedValue(PreferenceUtils.getString(ISPROFILEPICEXISTS, value + ""));
            value = Boolean.parseBoolean(decValue);

        } catch (Exception e) {

        }

        return value;
    }

    /**
     * Writes encrypted "true" or "false" for the profile-picture flag.
     */
    public static void setProfilePicExists(boolean value) {
        try {

            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");

            PreferenceUtils.setString(ISPROFILEPICEXISTS, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads UBERCABDETAILS, deleted by removeUberCabDetails.
     */
    public static String getUberCabDetails(String value) {
        try {
            value = EncryptionDecrption.getDecryptedValue(PreferenceUtils.getString(UBERCABDETAILS, value + ""));
        } catch (Exception e) {

        }

        return value;
    }

    /**
     * Stores the cab details text whole.
     */
    public static void setUberCabDetails(String value) {
        try {

            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");

            PreferenceUtils.setString(UBERCABDETAILS, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads OLACABDETAILS, deleted by removeOlaCabDetails.
     */
    public static String getOlaCabDetails(String value) {
        try {
            value = EncryptionDecrption.getDecryptedValue(PreferenceUtils.getString(OLACABDETAILS, value + ""));

        } catch (Exception e) {

        }

        return value;
    }

    /**
     * Writes the Ola cab details text. Null becomes "null".
     */
    public static void setOlaCabDetails(String value) {
        try {

            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");

            PreferenceUtils.setString(OLACABDETAILS, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the storage key from the caller, so any key in the main file can be read through it.
     * The value must have been written encrypted, for example by setObjectTotalByteUrl with the
     * same key.
     */
    public static String getObjectTotalByteUrl(String key, String value) {
        try {
            value = EncryptionDecrption.getDecryptedValue(PreferenceUtils.getString(key, value + ""));

        } catch (Exception e) {

        }
        return value;
    }

    /**
     * Writes under the caller's key. Reusing a key already held by another accessor overwrites
     * that accessor's value. removePrefKeyObjectUrl deletes it.
     */
    public static void setObjectTotalByteUrl(String key, String value) {
        try {

            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");

            PreferenceUtils.setString(key, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The body matches getObjectTotalByteUrl. Only the key the caller passes separates the two.
     */
    public static String getObjectCurrentByteUrl(String key, String value) {
        try {
            value = EncryptionDecrption.getDecryptedValue(PreferenceUtils.getString(key, value + ""));

        } catch (Exception e) {

        }
        return value;
    }

    /**
     * Same write as setObjectTotalByteUrl. The caller's choice of key keeps total and current
     * apart.
     */
    public static void setObjectCurrentByteUrl(String key, String value) {
        try {

            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");

            PreferenceUtils.setString(key, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads COUNTRY_SHORT_CODE, separate from both country-code keys above.
     */
    public static String getCountryShortCode(String value) {
        try {
            value = EncryptionDecrption.getDecryptedValue(PreferenceUtils.getString(COUNTRY_SHORT_CODE, value + ""));

        } catch (Exception e) {

        }

        return value;
    }

    /**
     * Stores the short code text. A null argument is written as "null".
     */
    public static void setCountryShortCode(String value) {
        try {
            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");
            PreferenceUtils.setString(COUNTRY_SHORT_CODE, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Boolean read on COMINGFROMREFERRALACTIVITY, with defaultValue on an exception.
     */
    public static boolean isComingFromReferralActivity(boolean defaultValue) {
        boolean value;
        try {
            String decValue = EncryptionDecrption.getDecryptedValue(getString(COMINGFROMREFERRALACTIVITY, defaultValue + ""));
            value = Boolean.parseBoolean(decValue);

        } catch (Exception e) {
            value = defaultValue;

        }
        return value;
    }

    /**
     * Writes the referral-origin flag as encrypted text.
     */
    public static void setComingFromReferralActivity(boolean value) {
        try {

            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");

            setString(COMINGFROMREFERRALACTIVITY, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Boolean read whose key text contains spaces. The text is used exactly as declared.
     */
    public static boolean isFirstTimeWishlist(boolean defaultValue) {
        boolean value;
        try {
            String decValue = EncryptionDecrption.getDecryptedValue(getString(FIRST_TIME_WISHLIST, defaultValue + ""));
            value = Boolean.parseBoolean(decValue);

        } catch (Exception e) {
            value = defaultValue;

        }
        return value;
    }

    /**
     * Stores the first-time wishlist flag.
     */
    public static void setFirstTimeWishlist(boolean value) {
        try {

            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");

            setString(FIRST_TIME_WISHLIST, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * String read on WISHLISTCLOSINGMSG. Empty decrypted text is returned, not replaced by the
     * fallback.
     */
    public static String getWishListClosingMsg(String fallBackValue) {
        String value;
        try {
            String decValue = EncryptionDecrption.getDecryptedValue(getString(WISHLISTCLOSINGMSG, fallBackValue + ""));
            value = decValue;

        } catch (Exception e) {
            value = fallBackValue;

        }
        return value;
    }
    /**
     * Writes through PreferenceUtils.setString, the same method the unqualified calls reach.
     */
    public static void setWishListClosingMsg(String value) {
        try {
            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");
            PreferenceUtils.setString(WISHLISTCLOSINGMSG, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Returns the friend list as one decrypted string. It is never split here.
     */
    public static String getFriendList(String fallBackValue) {
        String value;
        try {
            String decValue = EncryptionDecrption.getDecryptedValue(getString(FRIENDLIST, fallBackValue + ""));
            value = decValue;

        } catch (Exception e) {
            value = fallBackValue;

        }
        return value;
    }
    /**
     * Replaces the whole stored list text.
     */
    public static void setFriendList(String value) {
        try {

            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");

            setString(FRIENDLIST, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Boolean read on WISHLISTLIVEINDICATOR, with defaultValue on an exception.
     */
    public static boolean isWishListAlive(boolean defaultValue) {
        boolean value;
        try {
            String decValue = EncryptionDecrption.getDecryptedValue(getString(WISHLISTLIVEINDICATOR  , defaultValue + ""));
            value = Boolean.parseBoolean(decValue);

        } catch (Exception e) {
            value = defaultValue;

        }
        return value;
    }

    /**
     * Writes the live flag as encrypted "true" or "false".
     */
    public static void setWishListAlive(boolean value) {
        try {

            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");

            setString(WISHLISTLIVEINDICATOR, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * String read on WISHLISTPRODUCTINFO.
     */
    public static String getWishListProductInfo(String fallBackValue) {
        String value;
        try {
            String decValue = EncryptionDecrption.getDecryptedValue(getString(WISHLISTPRODUCTINFO, fallBackValue + ""));
            value = decValue;

        } catch (Exception e) {
            value = fallBackValue;

        }
        return value;
    }

    /**
     * Stores the product info text whole.
     */
    public static void setWishListProductInfo(String value) {
        try {

            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");

            setString(WISHLISTPRODUCTINFO, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The price stays text. This getter does no numeric parsing.
     */
    public static String getWishListProductPrice(String fallBackValue) {
        String value;
        try {
            String decValue = EncryptionDecrption.getDecryptedValue(getString(WISHLISTPRODUCTPRICE   , fallBackValue + ""));
            value = decValue;

        } catch (Exception e) {
            value = fallBackValue;

        }
        return value;
    }

    /**
     * Stores the price text. No number format is checked.
     */
    public static void setWishListProductPrice(String value) {
        try {

            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");

            setString(WISHLISTPRODUCTPRICE, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * String read on WISHLISTPRODUCTNAME.
     */
    public static String getWishListProductName(String fallBackValue) {
        String value;
        try {
            String decValue = EncryptionDecrption.getDecryptedValue(getString(WISHLISTPRODUCTNAME, fallBackValue + ""));
            value = decValue;

        } catch (Exception e) {
            value = fallBackValue;

        }
        return value;
    }

    /**
     * Replaces the stored product name.
     */
    public static void setWishListProductName(String value) {
        try {

            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");

            setString(WISHLISTPRODUCTNAME, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Although named for placeholders, this id lives in the main file via getString, not in the
     * placeholder file that getPlaceholder reads.
     */
    public static int getUserPlaceholderId(int fallbackValue) {
        int value;
        try {
            String id = EncryptionDecrption.getDecryptedValue(getString(USERPLACEHOLDERID, fallbackValue + ""));
            value = Integer.parseInt(id);
        } catch (Exception e) {
            value = fallbackValue;

        }
        return value;
    }
    /**
     * Writes the id as decimal text into the main file.
     */
    public static void setUserPlaceholderId(int value) {
        try {

            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");

            setString(USERPLACEHOLDERID, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stored in the main file, like the placeholder id, not in the placeholder file.
     */
    public static void setPlaceholderVersion(int value) {
        try {

            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");

            setString(PLACEHOLDER_VERSION, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * A decrypted "5" yields 5. Non-numeric text makes parseInt throw, and fallbackValue is
     * returned.
     */
    public static int getPlaceholderVersion(int fallbackValue) {
        int value;
        try {
            String id = EncryptionDecrption.getDecryptedValue(getString(PLACEHOLDER_VERSION, fallbackValue + ""));
            value = Integer.parseInt(id);
        } catch (Exception e) {
            value = fallbackValue;

        }
        return value;
    }

    /**
     * Writes FLO_VERTICAL_VERSION as decimal text.
     */
    public static void setFloVerticalVersion(int value) {
        try {

            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");

            setString(FLO_VERTICAL_VERSION, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Int read of FLO_VERTICAL_VERSION, with fallbackValue on a parse or read failure.
     */
    public static int getFloVerticalVersion(int fallbackValue) {
        int value;
        try {
            String id = EncryptionDecrption.getDecryptedValue(getString(FLO_VERTICAL_VERSION, fallbackValue + ""));
            value = Integer.parseInt(id);
        } catch (Exception e) {
            value = fallbackValue;

        }
        return value;
    }


    /**
     * Looks up the placeholder file with senderId as the key. Returning from inside the try means
     * any exception, including one from a null context, yields fallbackString.
     */
    public static String getPlaceholder(String senderId, String fallbackString) {

        try {
            return EncryptionDecrption.
                    getDecryptedValue(getPlaceholderString(senderId, fallbackString + ""));
        } catch (Exception e) {
            return fallbackString;
        }
    }
    /**
     * Writes to the placeholder file, so getString on the same key will not see it. Only
     * getPlaceholder reads it back.
     */
    public static void setPlaceholder(String key, String value) {
        try {
            setPlaceholderString(key, EncryptionDecrption.setEncryptedString(value + ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns from inside the try on success. Only the catch path reaches the final return of the
     * argument.
     */
    public static String getWishListUrl(String value) {
        try {
            String decValue = EncryptionDecrption.getDecryptedValue(getString(WISHLISTREFERRALURL, value + ""));
            return decValue;
        } catch (Exception e) {

        }

        return value;
    }

    /**
     * Stores the URL text under WISHLISTREFERRALURL.
     */
    public static void setWishListUrl(String value) {
        try {
            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");
            setString(WISHLISTREFERRALURL, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Boolean read on DEMOTUTORIALWISHLIST, with defaultValue on an exception.
     */
    public static boolean isDemoTutorialShown(boolean defaultValue) {
        boolean value;
        try {
            String decValue = EncryptionDecrption.getDecryptedValue(getString(DEMOTUTORIALWISHLIST, defaultValue + ""));

            value = Boolean.parseBoolean(decValue);

        } catch (Exception e) {
            value = defaultValue;

        }
        return value;
    }

    /**
     * Writes the tutorial-shown flag.
     */
    public static void setDemoTutorialShown(boolean value) {
        try {

            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");

            setString(DEMOTUTORIALWISHLIST, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the shared refer_code entry, and returns the argument unchanged on failure. The debug
     * log prints the decrypted value.
     */
    public static String getReferralCode(String value){
        try {

            value = EncryptionDecrption.getDecryptedValue(getString(REFERRALCODE, value + ""));
            Timber.d(">>> getIsActive " + value);
        } catch (Exception e) {

        }

        return  value;
    }

    /**
     * setEncryptedString runs twice here. The first result goes only to the log, and the second is
     * the one stored.
     */
    public static void setReferralCode(String value) {
        try {
            Timber.d(">>> setIsActive " + EncryptionDecrption.setEncryptedString(value + ""));
            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");
            setString(REFERRALCODE, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Boolean read on SHOW_WISH_LIST_DIALOG, with defaultValue on an exception.
     */
    public static boolean getShowWishListDialog(boolean defaultValue) {
        boolean value;
        try {
            String decValue = EncryptionDecrption.getDecryptedValue(getString(SHOW_WISH_LIST_DIALOG, defaultValue + ""));
            value = Boolean.parseBoolean(decValue);

        } catch (Exception e) {
            value = defaultValue;

        }
        return value;
    }

    /**
     * Writes the dialog flag as encrypted text.
     */
    public static void setShowWishListDialog(boolean value) {
        try {

            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");

            setString(SHOW_WISH_LIST_DIALOG, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parsed as a long, so values past the int range, such as 5000000000, survive. Text that is
     * not a whole number makes parseLong throw, and the argument is returned as passed.
     */
    public static long getSaveTime(long value){
        try {

            value = Long.parseLong(EncryptionDecrption.getDecryptedValue(getString(SAVEDTIME, value + "")));
            Timber.d(">>> getIsActive " + value);

        } catch (Exception e) {

        }

        return  value;
    }

    /**
     * Encrypts the long's decimal text. Encryption runs once for the log and once for storage.
     */
    public static void setSaveTime(long value) {
        try {
            Timber.d(">>> setIsActive " + EncryptionDecrption.setEncryptedString(value + ""));
            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");
            setString(SAVEDTIME, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Reads IS_ENCRYPTED through the same encryption it describes. A missing or unreadable entry
     * can only yield false or the argument.
     */
    public static boolean getIsEncrypted(boolean value){
        try {

            value = Boolean.parseBoolean(EncryptionDecrption.getDecryptedValue(getString(ISENCRYPTED, value + "")));
            Timber.d(">>> getIsActive " + value);
        } catch (Exception e) {

        }

        return  value;
    }

    /**
     * Stores the flag under IS_ENCRYPTED. The logged ciphertext comes from a separate encryption
     * call.
     */
    public static void setIsEncrypted(boolean value) {
        try {
            Timber.d(">>> setIsActive " + EncryptionDecrption.setEncryptedString(value + ""));
            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");
            setString(ISENCRYPTED, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads DATABASE_ENCRYPTED, a separate entry from IS_ENCRYPTED.
     */
    public static boolean getIsDatabaseEncrypted(boolean value){
        try {

            value = Boolean.parseBoolean(EncryptionDecrption.getDecryptedValue(PreferenceUtils.getString(DATABASEENCRYPTED, value + "")));
            Timber.d(">>> getIsActive " + value);
        } catch (Exception e) {

        }

        return  value;
    }

    /**
     * Writes DATABASE_ENCRYPTED only. IS_ENCRYPTED is not touched.
     */
    public static void setIsDatabaseEncrypted(boolean value) {
        try {
            Timber.d(">>> setIsActive " + EncryptionDecrption.setEncryptedString(value + ""));
            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");
            PreferenceUtils.setString(DATABASEENCRYPTED, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Passes the URL without + "", so null is not turned into "null".
     */
    public static void setProductImageUrl(String productImageUrl) {
        try {
            String encryptedString = EncryptionDecrption.setEncryptedString(productImageUrl);
            setString(PRODUCTIMAGEURL, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Unlike most string getters here, a failure prints its stack trace. The argument uri is
     * returned unchanged in that case.
     */
    public static String getProductImageUrl(String uri) {
        try {

            uri = EncryptionDecrption.getDecryptedValue(getString(PRODUCTIMAGEURL, uri));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return uri;
    }

    /**
     * Writes the count as decimal text under NOOFREFERRALS.
     */
    public static void setNoofreferrals(int Noofreferrals) {
        try {
            String encryptedString = EncryptionDecrption.setEncryptedString(Noofreferrals + "");
            setString(NOOFREFERRALS, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts from defaultNo, so a parse failure, for example a decrypted "ten", returns defaultNo.
     */
    public static int getNoofreferrals(int defaultNo) {
        int Noofreferrals = defaultNo;
        try {

            Noofreferrals = Integer.parseInt(EncryptionDecrption.getDecryptedValue(getString(NOOFREFERRALS, defaultNo + "")));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Noofreferrals;
    }

    /**
     * Stores the referral count under REFERRALCOUNTS.
     */
    public static void setReferralCount(int Product) {
        try {
            String encryptedString = EncryptionDecrption.setEncryptedString(Product + "");
            setString(REFERRALCOUNTS, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts from the argument, so a decrypted "x" makes parseInt throw and the argument is
     * returned.
     */
    public static int getReferralCount(int defaultProgressBarVal) {

        int referralCount = defaultProgressBarVal;
        try {
            referralCount = Integer.parseInt(EncryptionDecrption.getDecryptedValue(getString(REFERRALCOUNTS, defaultProgressBarVal + "")));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return referralCount;
    }

    /**
     * Stores the progress value as decimal text.
     */
    public static void setProgressBar(int Product) {
        try {
            String encryptedString = EncryptionDecrption.setEncryptedString(Product + "");
            setString(PROGRESSBAR, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Int read of PROGRESSBAR. Unparseable text leaves the argument as the result.
     */
    public static int getProgressBar(int defaultProgressBarVal) {
        int progressBar = defaultProgressBarVal;
        try {
            progressBar = Integer.parseInt(EncryptionDecrption.getDecryptedValue(getString(PROGRESSBAR, defaultProgressBarVal + "")));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return progressBar;
    }

    /**
     * value goes to the encrypter as is and is stored under the key "0".
     */
    public static void setReferrals(String Product) {
        try {
            String encryptedString = EncryptionDecrption.setEncryptedString(Product);
            setString(REFERRALS, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the decrypted text under "0", or the argument if anything throws.
     */
    public static String getReferrals(String defaultReferralsVal) {
        String referrals = defaultReferralsVal;
        try {
            referrals = EncryptionDecrption.getDecryptedValue(getString(REFERRALS, defaultReferralsVal));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return referrals;
    }

    /**
     * Stores the product id as decimal text.
     */
    public static void setProductid(int Product) {
        try {
            String encryptedString = EncryptionDecrption.setEncryptedString(Product + "");
            setString(PRODUCTID, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Int read of PRODUCTID. A decrypted "42" gives 42, and a failure gives the argument.
     */
    public static int getProductid(int defaultProductId) {
        int productId = defaultProductId;
        try {
            productId = Integer.parseInt(EncryptionDecrption.getDecryptedValue(getString(PRODUCTID, defaultProductId + "")));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return productId;
    }

    /**
     * Stores the city id as decimal text.
     */
    public static void setZomatoCityID(int Product) {
        try {
            String encryptedString = EncryptionDecrption.setEncryptedString(Product + "");
            setString(ZOMATO_CITY_ID, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Int read of ZOMATO_CITY_ID, with the argument on any failure.
     */
    public static int getZomatoCityID(int defaultZomatoCityID) {
        int ZomatoCityID = defaultZomatoCityID;
        try {
            ZomatoCityID = Integer.parseInt(EncryptionDecrption.getDecryptedValue(getString(ZOMATO_CITY_ID, defaultZomatoCityID + "")));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ZomatoCityID;
    }

    /**
     * Stores the last selection text without concatenation.
     */
    public static void setLastSelected(String Product) {
        try {
            String encryptedString = EncryptionDecrption.setEncryptedString(Product);
            setString(LAST_SELECTED, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * String read on LAST_SELECTED, with the argument on failure.
     */
    public static String getLastSelected(String defaultLastSelected) {
        String LastSelected = defaultLastSelected;
        try {
            LastSelected = EncryptionDecrption.getDecryptedValue(getString(LAST_SELECTED, defaultLastSelected));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return LastSelected;
    }

    /**
     * Parameter-reuse string read. Failures are silent.
     */
    public static String getHustleRiffsy(String value) {
        try {
            value = EncryptionDecrption.getDecryptedValue(PreferenceUtils.getString(HUSTLE_RIFFSY, value));
            Timber.d(">>> getHustleRiffsy "+ value);
        } catch (Exception e) {
        }

        return  value;
    }

    /**
     * Encrypts twice: once for the debug log and once for storage.
     */
    public static void setHustleRiffsy(String value) {
        try {
            Timber.d(">>> setHustleRiffsy "+ EncryptionDecrption.setEncryptedString(value));
            String encryptedString = EncryptionDecrption.setEncryptedString(value);
            setString(HUSTLE_RIFFSY, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds only a boolean. removePrefKeyAuthOla deletes the entry.
     */
    public static boolean getPrefKeyAuthOla(boolean defaultValue) {
        boolean value;
        try {
            String decValue = EncryptionDecrption.getDecryptedValue(getString(PREF_KEY_AUTH_OLA, defaultValue + ""));
            value = Boolean.parseBoolean(decValue);

        } catch (Exception e) {
            value = defaultValue;

        }
        return value;
    }

    /**
     * Writes the Ola flag as encrypted "true" or "false".
     */
    public static void setPrefKeyAuthOla(boolean val) {
        try {
            String encryptedString = EncryptionDecrption.setEncryptedString(val + "");
            setString(PREF_KEY_AUTH_OLA, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints the stack trace on failure, unlike its Ola twin.
     */
    public static boolean getPrefKeyAuthUber(boolean defaultValue) {
        boolean value;
        try {
            String decValue = EncryptionDecrption.getDecryptedValue(getString(PREF_KEY_AUTH_UBER, defaultValue + ""));
            value = Boolean.parseBoolean(decValue);

        } catch (Exception e) {
            value = defaultValue;
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Writes the Uber flag. removePrefKeyAuthUber clears it.
     */
    public static void setPrefKeyAuthUber(boolean val) {
        try {
            Timber.d(">>> setPrefKeyAuthUber " + EncryptionDecrption.setEncryptedString(val + ""));
            String encryptedString = EncryptionDecrption.setEncryptedString(val + "");
            setString(PREF_KEY_AUTH_UBER, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the argument unchanged if reading or decrypting throws.
     */
    public static String getCurrentUserId(String value) {
        try {
            value = EncryptionDecrption.getDecryptedValue(getString(CURRENT_USER_ID, value));
            Timber.d(">>> getCurrentUserId " + value);
        } catch (Exception e) {
        }

        return value;
    }

    /**
     * Stores the id text without + "", so null reaches the encrypter as null.
     */
    public static void setCurrentUserId(String value) {
        try {
            Timber.d(">>> setCurrentUserId " + EncryptionDecrption.setEncryptedString(value));
            String encryptedString = EncryptionDecrption.setEncryptedString(value);
            setString(CURRENT_USER_ID, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Returns an empty string, not the fallback, when decryption fails.
    public static String getDeeplinkValue(String value) {
        // The literal key "DEEPLINK" is not among the constants above, so this getter and
        // setDeeplinkValue must spell it identically.
        String decValue = "";
        try {
            decValue = EncryptionDecrption.getDecryptedValue(getString("DEEPLINK", value));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return decValue;
    }

    /**
     * Writes under the literal key "DEEPLINK" that getDeeplinkValue reads.
     */
    public static void setDeeplinkValue(String value) {
        try {

            String encryptedString = EncryptionDecrption.setEncryptedString(value);
            setString("DEEPLINK", encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parameter-reuse string read on CURRENT_USER_GENDER.
     */
    public static String getCurrentUserGender(String value) {
        try {
            value = EncryptionDecrption.getDecryptedValue(getString(CURRENT_USER_GENDER, value));
            Timber.d(">>> getCurrentUserGender" + value);
        } catch (Exception e) {
        }

        return value;
    }

    /**
     * Stores the gender text. Encryption runs once for the log and once for storage.
     */
    public static void setCurrentUserGender(String value) {
        try {
            Timber.d(">>> setCurrentUserGender " +  EncryptionDecrption.setEncryptedString(value));
            String encryptedString = EncryptionDecrption.setEncryptedString(value);
            setString(CURRENT_USER_GENDER, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores its argument as the store default: an absent key makes getString return "", which is
     * then decrypted. The argument is returned only if reading or decrypting throws.
     */
    public static String getCurrentUserAge(String value) {
        try {
            value = EncryptionDecrption.getDecryptedValue(PreferenceUtils.getString(CURRENT_USER_AGE, ""));
            Timber.d(">>> getCurrentUserAge " + value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Stores the age as text. Nothing checks that it is numeric.
     */
    public static void setCurrentUserAge(String value) {
        try {
            Timber.d(">>> setCurrentUserAge " +  EncryptionDecrption.setEncryptedString(value));
            String encryptedString = EncryptionDecrption.setEncryptedString(value);
            setString(CURRENT_USER_AGE, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the username with no debug log, unlike most user setters here.
     */
    public static void setCurrentUserUsername(String value) {
        try {
            String encryptedString = EncryptionDecrption.setEncryptedString(value);
            setString(CURRENT_USER_USERNAME, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Prints the stack trace on failure and returns the argument.
     */
    public static String getCurrentUserUsername(String value) {
        try {
            value = EncryptionDecrption.getDecryptedValue(getString(CURRENT_USER_USERNAME, value));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Parameter-reuse string read on CURRENT_USER_STATUS.
     */
    public static String getCurrentUserStatus(String value) {
        try {
            value = EncryptionDecrption.getDecryptedValue(PreferenceUtils.getString(CURRENT_USER_STATUS, value));
            Timber.d(">>> getCurrentUserStatus " + value);
        } catch (Exception e) {

        }

        return value;
    }

    /**
     * Writes through PreferenceUtils.setString after logging the ciphertext.
     */
    public static void setCurrentUserStatus(String value) {
        try {
            Timber.d(">>> setCurrentUserStatus " +  EncryptionDecrption.setEncryptedString(value));
            String encryptedString = EncryptionDecrption.setEncryptedString(value);
            PreferenceUtils.setString(CURRENT_USER_STATUS, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the argument on any exception. The key holds text only.
     */
    public static String getCurrentUserThumb(String value) {
        try {
            value = EncryptionDecrption.getDecryptedValue(getString(CURRENT_USER_THUMB, value));
            Timber.d(">>> getCurrentUserThumb " + value);
        } catch (Exception e) {

        }

        return value;
    }


    /**
     * Stores the thumbnail text under CURRENT_USER_THUMB.
     */
    public static void setCurrentUserThumb(String value) {
        try {
            Timber.d(">>> setCurrentUserThumb " +  EncryptionDecrption.setEncryptedString(value));
            String encryptedString = EncryptionDecrption.setEncryptedString(value);
            setString(CURRENT_USER_THUMB, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies defaultValue into a local first, so the result is defaultValue whenever the read or
     * decryption throws.
     */
    public static String getCurrentUserPhone(String defaultValue) {
        String value = defaultValue;
        try {
            value = EncryptionDecrption.getDecryptedValue(PreferenceUtils.getString(CURRENT_USER_PHONE, defaultValue));
        } catch (Exception e) {

        }

        return value;
    }

    /**
     * Stores the phone text. The log shows only its encrypted form.
     */
    public static void setCurrentUserPhone(String value) {
        try {
            Timber.d(">>> setCurrentUserPhone " +  EncryptionDecrption.setEncryptedString(value));
            String encryptedString = EncryptionDecrption.setEncryptedString(value);
            setString(CURRENT_USER_PHONE, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The log line carries only the method tag, not the token text.
     */
    public static String getCurrentUserToken(String value) {
        try {
            value = EncryptionDecrption.getDecryptedValue(getString(CURRENT_USER_TOKEN, value));
            Timber.d(">>> getCurrentUserToken");
        } catch (Exception e) {

        }

        return value;
    }

    /**
     * Stores the token under the key text auth_token.
     */
    public static void setCurrentUserToken(String value) {
        try {
            Timber.d(">>> setCurrentUserToken");
            String encryptedString = EncryptionDecrption.setEncryptedString(value);
            setString(CURRENT_USER_TOKEN, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads CURRENT_USER_GCM_TOKEN, the key setCurrentUserGcmToken writes, despite the differing
     * names.
     */
    public static String getCurrentUserFcmToken(String value) {
        try {
            value = EncryptionDecrption.getDecryptedValue(getString(CURRENT_USER_GCM_TOKEN, value));
            Timber.d(">>> getCurrentUserFcmToken");
        } catch (Exception e) {

        }

        return value;
    }

    /**
     * Writes the token that getCurrentUserFcmToken reads.
     */
    public static void setCurrentUserGcmToken(String value) {
        try {
            Timber.d(">>> setCurrentUserGcmToken");
            String encryptedString = EncryptionDecrption.setEncryptedString(value);
            setString(CURRENT_USER_GCM_TOKEN, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Boolean read on IS_ACTIVE. A failure returns the argument.
     */
    public static boolean getIsActive(boolean value) {
        try {

            value = Boolean.parseBoolean(EncryptionDecrption.getDecryptedValue(getString(IS_ACTIVE, value + "")));
            Timber.d(">>> getIsActive " + value);
        } catch (Exception e) {

        }

        return value;
    }

    /**
     * Stores IS_ACTIVE as encrypted "true" or "false".
     */
    public static void setIsActive(boolean value) {
        try {
            Timber.d(">>> setIsActive " + EncryptionDecrption.setEncryptedString(value + ""));
            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");

            setString(IS_ACTIVE, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns all invite codes as one decrypted string.
     */
    public static String getInviteCodes(String value) {
        try {
            value = EncryptionDecrption.getDecryptedValue(getString(INVITE_CODES, value));
            Timber.d(">>> getInviteCodes " + value);
        } catch (Exception e) {

        }

        return value;
    }

    /**
     * Replaces the whole invite-code text in one write.
     */
    public static void setInviteCodes(String value) {
        try {
            Timber.d(">>> setInviteCodes " + EncryptionDecrption.setEncryptedString(value + ""));
            String encryptedString = EncryptionDecrption.setEncryptedString(value);

            setString(INVITE_CODES, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the decrypted text whole. This class never splits it into entries.
     */
    public static String getBlockList(String value) {
        try {
            value = EncryptionDecrption.getDecryptedValue(getString(BLOCK_LIST, value));
            Timber.d(">>> getBlockList" + value);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Stores the full list text. Each call replaces the previous list.
     */
    public static void setBlockList(String value) {
        try {
            Timber.d(">>> setBlockList " + EncryptionDecrption.setEncryptedString(value + ""));
            String encryptedString = EncryptionDecrption.setEncryptedString(value);

            setString(BLOCK_LIST, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parameter-reuse string read on BOT_OPTIONS.
     */
    public static String getBotOptions(String value) {
        try {
            value = EncryptionDecrption.getDecryptedValue(getString(BOT_OPTIONS, value));
            Timber.d(">>> getBotOptions" + value);
        } catch (Exception e) {

        }

        return value;
    }

    /**
     * Stores the options text whole.
     */
    public static void setBotOptions(String value) {
        try {
            Timber.d(">>> setBotOptions " + EncryptionDecrption.setEncryptedString(value + ""));
            String encryptedString = EncryptionDecrption.setEncryptedString(value);

            setString(BOT_OPTIONS, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Its storage key text is first_time_discover_chat, held in FIRST_TIME_USER, so the entry on
     * disk is found by that text.
     */
    public static boolean getFirstTimeUser(boolean value) {
        try {

            value = Boolean.parseBoolean(EncryptionDecrption.getDecryptedValue(getString(FIRST_TIME_USER, value + "")));
            Timber.d(">>> getFirstTimeUser" + value);
        } catch (Exception e) {

        }

        return value;
    }

    /**
     * Writes the first-time flag as encrypted "true" or "false".
     */
    public static void setFirstTimeUser(boolean value) {
        try {
            Timber.d(">>> setFirstTimeUser " + EncryptionDecrption.setEncryptedString(value + ""));

            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");

            setString(FIRST_TIME_USER, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The height stays text. Callers convert it, and nothing here checks that it is numeric.
     */
    public static String getKeyboardHeightDictionary(String value) {
        try {
            value = EncryptionDecrption.getDecryptedValue(getString(KEYBOARD_HEIGHT_DICTIONARY, value));
            Timber.d(">>. getKeyboardHeightDictionary" + value);
        } catch (Exception e) {
        }

        return value;
    }

    /**
     * Stored separately from KEYBOARD_HEIGHT. Setting one leaves the other untouched.
     */
    public static void setKeyboardHeightDictionary(String value) {
        try {
            Timber.d(">>> setKeyboardHeightDictionary " + EncryptionDecrption.setEncryptedString(value + ""));
            String encryptedString = EncryptionDecrption.setEncryptedString(value);

            setString(KEYBOARD_HEIGHT_DICTIONARY, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the text as stored, or the argument if anything throws.
     */
    public static String getKeyboardHeight(String value) {
        try {
            value = EncryptionDecrption.getDecryptedValue(getString(KEYBOARD_HEIGHT, value));
            Timber.d(">> getKeyboardHeight" + value);
        } catch (Exception e) {
        }

        return value;
    }

    /**
     * Writes KEYBOARD_HEIGHT without concatenation, so null is passed through.
     */
    public static void setKeyboardHeight(String value) {
        try {
            Timber.d(">>> setKeyboardHeight " + EncryptionDecrption.setEncryptedString(value + ""));
            String encryptedString = EncryptionDecrption.setEncryptedString(value);

            setString(KEYBOARD_HEIGHT, encryptedString);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parameter-reuse string read on INVITE_KEY.
     */
    public static String getInviteKey(String value) {
        try {
            value = EncryptionDecrption.getDecryptedValue(getString(INVITE_KEY, value));
            Timber.d(">> getInviteKey " + value);
        } catch (Exception e) {
        }

        return value;
    }

    /**
     * Declares throws Exception and has no try, so any exception from encryption or from setString
     * reaches the caller, who must handle it.
     */
    public static void setInviteKey(String value) throws Exception {

        Timber.d(">>> setInviteKey " + EncryptionDecrption.setEncryptedString(value + ""));
        String encryptedString = EncryptionDecrption.setEncryptedString(value);

        setString(INVITE_KEY, encryptedString);

    }

    /**
     * Returns the client id text, or the argument on failure.
     */
    public static String getClientId(String value) {
        try {
            value = EncryptionDecrption.getDecryptedValue(getString(CLIENT_ID, value));
            Timber.d(">>> getClientId" + value);
        } catch (Exception e) {
        }

        return value;
    }

    /**
     * Stores the client id. Encryption runs twice, once for the log.
     */
    public static void setClientId(String value) {
        try {
            Timber.d(">>> setClientId " + EncryptionDecrption.setEncryptedString(value + ""));

            String encryptedString = EncryptionDecrption.setEncryptedString(value);

            setString(CLIENT_ID, encryptedString);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the entry under DUMMY_LAT's key text. Failures return the argument.
     */
    public static String getDummyLat(String value) {
        try {
            value = EncryptionDecrption.getDecryptedValue(getString(DUMMY_LAT, value));
            Timber.d(">>> getDummyLon " + value);
        } catch (Exception e) {
        }

        return value;
    }

    /**
     * Writes under DUMMY_LAT's key text.
     */
    public static void setDummyLat(String value) {
        try {
            Timber.d(">>> setDummyLat " + EncryptionDecrption.setEncryptedString(value + ""));

            String encryptedString = EncryptionDecrption.setEncryptedString(value);

            setString(DUMMY_LAT, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the entry under DUMMY_LON's key text.
     */
    public static String getDummyLon(String value) {
        try {
            value = EncryptionDecrption.getDecryptedValue(getString(DUMMY_LON, value));
            Timber.d(">>> getDummyLon " + value);
        } catch (Exception e) {
        }

        return value;
    }

    /**
     * Writes under DUMMY_LON's key text.
     */
    public static void setDummyLon(String value) {
        try {
            Timber.d(">>> setDummyLon " + EncryptionDecrption.setEncryptedString(value + ""));

            String encryptedString = EncryptionDecrption.setEncryptedString(value);

            setString(DUMMY_LON, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored text unparsed. A failure returns defaultValue.
     */
    public static String getFloVerticalJsonObject(String defaultValue) {
        String value;
        try {
            value = EncryptionDecrption.getDecryptedValue(getString(FLO_VERTICAL_JSON, defaultValue + ""));
        } catch (Exception e) {
            value = defaultValue;
        }
        return value;
    }

    /**
     * Stores the text under FLO_VERTICAL_JSON. Null becomes "null".
     */
    public static void setFloVerticalJsonObject(String value) {
        try {
            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");
            setString(FLO_VERTICAL_JSON, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * remove plus apply drops the entry in memory at once, so a following
     * getVideoCallFilterPayload sees the key as absent.
     */
    public static void removeVideoFilterCallPayload(){
        MainApplication.mContext.getSharedPreferences("com.obrivia.app.flochat", Context.MODE_PRIVATE)
                .edit()
                .remove(VIDEO_CALL_FILTER_PAYLOAD)
                .apply();
    }

    /**
     * Deletes AUDIO_CALL_FILTER_PAYLOAD. Removing an absent key changes nothing.
     */
    public static void removeAudioFilterCallPayload(){
        MainApplication.mContext.getSharedPreferences("com.obrivia.app.flochat", Context.MODE_PRIVATE)
                .edit()
                .remove(AUDIO_CALL_FILTER_PAYLOAD)
                .apply();
    }

    /**
     * Removes FILTER_PAYLOAD, the entry behind getFilterPayload, not TELEPORT_FILTERS.
     * removeTeleportFilterPayloadData makes the same removal.
     */
    public static void removeTeleportFilterPayload(){
        MainApplication.mContext.getSharedPreferences("com.obrivia.app.flochat", Context.MODE_PRIVATE)
                .edit()
                .remove(FILTER_PAYLOAD)
                .apply();
    }

    /**
     * Deletes VIDEO_CALL_PAYLOAD, the entry setVideoCallPayload writes.
     */
    public static void removeVideoCallPayload(){
        MainApplication.mContext.getSharedPreferences("com.obrivia.app.flochat", Context.MODE_PRIVATE)
                .edit()
                .remove(VIDEO_CALL_PAYLOAD)
                .apply();
    }

    /**
     * Deletes AUDIO_CALL_PAYLOAD.
     */
    public static void removeAudioCallPayload(){
        MainApplication.mContext.getSharedPreferences("com.obrivia.app.flochat", Context.MODE_PRIVATE)
                .edit()
                .remove(AUDIO_CALL_PAYLOAD)
                .apply();
    }

    /**
     * Same removal as removeTeleportPayloadData: both clear TELEPORT_PAYLOAD.
     */
    public static void removeTeleportPayload(){
        MainApplication.mContext.getSharedPreferences("com.obrivia.app.flochat", Context.MODE_PRIVATE)
                .edit()
                .remove(TELEPORT_PAYLOAD)
                .apply();
    }

    /**
     * Deletes JUGNOO_ESTIMATE_ID, so reads then see the key as absent.
     */
    public static void removePrefKeyJugnooEstimateId(){
        MainApplication.mContext.getSharedPreferences("com.obrivia.app.flochat", Context.MODE_PRIVATE)
                .edit()
                .remove(JUGNOO_ESTIMATE_ID)
                .apply();
    }

    /**
     * Deletes UBER_REQUEST_ID.
     */
    public static void removePrefKeyUberRequestId(){
        MainApplication.mContext.getSharedPreferences("com.obrivia.app.flochat", Context.MODE_PRIVATE)
                .edit()
                .remove(UBER_REQUEST_ID)
                .apply();
    }

    /**
     * Deletes any caller-named key from the main file. Removing an absent key is a no-op.
     */
    public static void removePrefKeyObjectUrl(String key){
        MainApplication.mContext.getSharedPreferences("com.obrivia.app.flochat", Context.MODE_PRIVATE)
                .edit()
                .remove(key)
                .apply();
    }

    /**
     * The key argument is not used. PREF_KEY_AUTH_OLA is the entry removed every time.
     */
    public static void removePrefKeyAuthOla(String key){
        MainApplication.mContext.getSharedPreferences("com.obrivia.app.flochat", Context.MODE_PRIVATE)
                .edit()
                .remove(PREF_KEY_AUTH_OLA)
                .apply();
    }

    /**
     * The key argument is not used. PREF_KEY_AUTH_UBER is the entry removed every time.
     */
    public static void removePrefKeyAuthUber(String key){
        MainApplication.mContext.getSharedPreferences("com.obrivia.app.flochat", Context.MODE_PRIVATE)
                .edit()
                .remove(PREF_KEY_AUTH_UBER)
                .apply();
    }

    /**
     * The key argument is not used. OLACABDETAILS is the entry removed every time.
     */
    public static void removeOlaCabDetails(String key){
        MainApplication.mContext.getSharedPreferences("com.obrivia.app.flochat", Context.MODE_PRIVATE)
                .edit()
                .remove(OLACABDETAILS)
                .apply();
    }

    /**
     * Deletes CAREEM_CAB_DETAILS from the main file.
     */
    public static void removeCareemCabDetails(){
        MainApplication.mContext.getSharedPreferences("com.obrivia.app.flochat", Context.MODE_PRIVATE)
                .edit()
                .remove(CAREEM_CAB_DETAILS)
                .apply();
    }

    /**
     * Deletes UBERCABDETAILS from the main file.
     */
    public static void removeUberCabDetails(){
        MainApplication.mContext.getSharedPreferences("com.obrivia.app.flochat", Context.MODE_PRIVATE)
                .edit()
                .remove(UBERCABDETAILS)
                .apply();
    }

    /**
     * Same removal as removeTeleportPayload.
     */
    public static void removeTeleportPayloadData(){
        MainApplication.mContext.getSharedPreferences("com.obrivia.app.flochat", Context.MODE_PRIVATE)
                .edit()
                .remove(TELEPORT_PAYLOAD)
                .apply();
    }

    /**
     * Same removal as removeTeleportFilterPayload.
     */
    public static void removeTeleportFilterPayloadData(){
        MainApplication.mContext.getSharedPreferences("com.obrivia.app.flochat", Context.MODE_PRIVATE)
                .edit()
                .remove(FILTER_PAYLOAD)
                .apply();
    }

    /**
     * Uses the literal key "notification preference", which must match getNotificationPreference
     * exactly.
     */
    public static void setNotificationPreference(int value) {
        try {

            String encryptedString = EncryptionDecrption.setEncryptedString(value + "");
            setString("notification preference", encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A decrypted "2" gives 2. Unparseable text prints the stack trace and returns the argument.
     */
    public static int getNotificationPreference(int value) {
        try {
            String decValue = EncryptionDecrption.getDecryptedValue(getString("notification preference", value + ""));
            value = Integer.parseInt(decValue);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Most encrypted setters end here. apply returns nothing and commits in the background, so a
     * failed disk write is never reported to the caller.
     */
    public static void setString(String key, String value) {
        MainApplication.mContext.getSharedPreferences("com.obrivia.app.flochat", Context.MODE_PRIVATE)
                .edit()
                .putString(key, value)
                .apply();
    }

    /**
     * Returns defaultValue only when the key is absent. A key holding a non-string type makes
     * SharedPreferences throw ClassCastException, which the encrypted getters catch.
     */
    public static String getString(String key, String defaultValue) {
        return MainApplication.mContext.getSharedPreferences("com.obrivia.app.flochat", Context.MODE_PRIVATE)
                .getString(key, defaultValue);
    }


    /**
     * Same write as setString, but into the placeholder file, keeping those keys out of the main
     * file.
     */
    public static void setPlaceholderString(String key, String value) {
        MainApplication.mContext.getSharedPreferences("PlaceholderPreferences", Context.MODE_PRIVATE)
                .edit()
                .putString(key, value)
                .apply();
    }

    /**
     * Reads the placeholder file. Keys written with setString are not visible here.
     */
    public static String getPlaceholderString(String key, String defaultValue) {
        return MainApplication.mContext.getSharedPreferences("PlaceholderPreferences", Context.MODE_PRIVATE)
                .getString(key, defaultValue);
    }



    /*---- LONG -----*/

    public static void setLong(String key,long value) {
        // Stored as a native long, not encrypted. A key written here must be read with getLong,
        // since getString on it throws ClassCastException.
        MainApplication.mContext.getSharedPreferences("com.obrivia.app.flochat", Context.MODE_PRIVATE)
                .edit()
                .putLong(key, value)
                .apply();
    }

    /**
     * Returns defaultValue for an absent key. A key holding a string makes this throw
     * ClassCastException, with no catch here.
     */
    public static long getLong(String key,long defaultValue) {
        return MainApplication.mContext.getSharedPreferences("com.obrivia.app.flochat", Context.MODE_PRIVATE)
                .getLong(key, defaultValue);
    }

    /*---- boolean -----*/

    public static void setBoolean(String key,boolean value) {
        // Native unencrypted boolean. It must not share a key with the encrypted accessors.
        MainApplication.mContext.getSharedPreferences("com.obrivia.app.flochat", Context.MODE_PRIVATE)
                .edit()
                .putBoolean(key, value)
                .apply();
    }

    /**
     * An absent key reads as false, so a missing entry cannot be told apart from a stored false.
     */
    public static boolean getBoolean(String key) {
        return MainApplication.mContext.getSharedPreferences("com.obrivia.app.flochat", Context.MODE_PRIVATE)
                .getBoolean(key, false);
    }
    /**
     * Same read as getBoolean(key), with the caller choosing the absent-key result.
     */
    public static boolean getBoolean(String key,boolean defaultValue) {
        return MainApplication.mContext.getSharedPreferences("com.obrivia.app.flochat", Context.MODE_PRIVATE)
                .getBoolean(key, defaultValue);
    }

    /*---- INTEGER -----*/

    public static void setInt(String key,int value) {
        // Native unencrypted int, read back only through getInt.
        MainApplication.mContext.getSharedPreferences("com.obrivia.app.flochat", Context.MODE_PRIVATE)
                .edit()
                .putInt(key, value)
                .apply();
    }

    /**
     * An absent key reads as 0, so a stored 0 and a missing entry look the same.
     */
    public static int getInt(String key) {
        return MainApplication.mContext.getSharedPreferences("com.obrivia.app.flochat", Context.MODE_PRIVATE)
                .getInt(key, 0);
    }

    /*----  FLOAT -----*/

    public static void setFloat(String key,float value) {
        // Native unencrypted float, read back only through getFloat.
        MainApplication.mContext.getSharedPreferences("com.obrivia.app.flochat", Context.MODE_PRIVATE)
                .edit()
                .putFloat(key, value)
                .apply();
    }

    /**
     * An absent key reads as 0.0F. A key of another type makes this throw ClassCastException.
     */
    public static float getFloat(String key) {
        return MainApplication.mContext.getSharedPreferences("com.obrivia.app.flochat", Context.MODE_PRIVATE)
                .getFloat(key, 0.0F);
    }
}
