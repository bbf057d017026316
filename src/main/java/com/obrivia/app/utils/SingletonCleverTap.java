/*
 * Sends analytics events to CleverTap. Each constructor that takes arguments logs one event: it
 * builds a property map from its own arguments plus shared device and user fields, and pushes that
 * map under the given event name. The shared fields are the stored latitude, longitude and
 * country, the phone read into the field at creation, the app version, the network type, a fixed
 * "android" device type and the carrier name from TelephonyManager. Each of these constructors
 * also calls a private ixtelin overload, which builds a parallel map with the same common fields.
 * Exceptions inside a constructor body are caught and printed instead of reaching the caller.
 */
package com.obrivia.app.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.ixtelin.androidsdk.IxtelinSDK;
import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;
import com.obrivia.app.application.MainApplication;

import java.util.HashMap;

public class SingletonCleverTap {
    /**
     * Built at class load with the no-argument constructor, so it logs nothing and its cleverTap
     * field stays null. Its phone is whatever PreferenceUtils held at that moment.
     */
    private static SingletonCleverTap ourInstance = new SingletonCleverTap();
    /**
     * Set at the start of each logging constructor and read by the ixtelin overload that pushes to
     * CleverTap, so that overload depends on a constructor having assigned it first.
     */
    CleverTapAPI cleverTap;
    /**
     * Field initializers run before every constructor body, so each new instance reads the stored
     * phone afresh. A phone saved later reaches only instances created after that.
     */
    String phone = PreferenceUtils.getCurrentUserPhone("");


    /**
     * Returns the object made at class load. No public method on it sends anything, so events are
     * logged by constructing new instances with arguments instead.
     */
    public static SingletonCleverTap getInstance() {
        return ourInstance;
    }

    public SingletonCleverTap() {

    }

    /**
     * Logs an event whose caller-supplied property is param under the fixed key "Type". For
     * example, ("Share", "WhatsApp") pushes "Share" with Type = "WhatsApp" beside the common
     * fields.
     */
    public SingletonCleverTap(String event, String param) {
        try {
            // If this lookup throws, no map is built and nothing is sent for the event.
            cleverTap = CleverTapAPI.getInstance(MainApplication.mContext);
            TelephonyManager manager = (TelephonyManager) MainApplication.mContext.getSystemService(Context.TELEPHONY_SERVICE);
            // Read once per event; ixtelin repeats the same lookup for its own map instead of
            // reusing this value.
            String carrierName = manager.getNetworkOperatorName();
            HashMap<String, Object> prodViewedAction = new HashMap<>();
            prodViewedAction.put("Type", param);
            prodViewedAction.put("Latitude", PreferenceUtils.getDummyLat(""));
            prodViewedAction.put("Longitude", PreferenceUtils.getDummyLon(""));
            prodViewedAction.put("Phone", phone);
            prodViewedAction.put("Country", PreferenceUtils.getCountryCode("IN"));
            prodViewedAction.put("AppVersion", Utility.getVersionName());
            prodViewedAction.put("Network", Utility.getNetworkType());
            prodViewedAction.put("DeviceType", "android");
            prodViewedAction.put("Carrier", carrierName);

            // Ixtelin is logged before CleverTap, so an exception thrown here skips the CleverTap
            // push for this event.
            ixtelin(event, param);

            cleverTap.event.push(event, prodViewedAction);
        } catch (CleverTapMetaDataNotFoundException | CleverTapPermissionsNotSatisfied e) {
            // Exceptions are only printed and the constructor still returns normally, so a caller
            // cannot tell from the new object whether the event was sent.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs an event with param under "Type" and paramInt under "Group Size". For example, ("Create
     * Group", "Family", 5) pushes Type = "Family" and Group Size = 5.
     */
    public SingletonCleverTap(String event, String param, int paramInt) {
        try {
            cleverTap = CleverTapAPI.getInstance(MainApplication.mContext);
            TelephonyManager manager = (TelephonyManager) MainApplication.mContext.getSystemService(Context.TELEPHONY_SERVICE);
            String carrierName = manager.getNetworkOperatorName();
            HashMap<String, Object> prodViewedAction = new HashMap<>();
            prodViewedAction.put("Type", param);
            // Stored as an Integer here. The Ixtelin map turns it into text, so 5 becomes "5".
            prodViewedAction.put("Group Size", paramInt);
            prodViewedAction.put("Phone", phone);
            prodViewedAction.put("Latitude", PreferenceUtils.getDummyLat(""));
            prodViewedAction.put("Longitude", PreferenceUtils.getDummyLon(""));
            prodViewedAction.put("Country", PreferenceUtils.getCountryCode("IN"));
            prodViewedAction.put("AppVersion", Utility.getVersionName());
            prodViewedAction.put("Network", Utility.getNetworkType());
            prodViewedAction.put("DeviceType", "android");
            prodViewedAction.put("Carrier", carrierName);

            ixtelin(event, param, paramInt);

            cleverTap.event.push(event, prodViewedAction);
        } catch (CleverTapMetaDataNotFoundException | CleverTapPermissionsNotSatisfied e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs one caller-named property, with param as the key and paramName as the value. So
     * ("Screen", "Home") adds Screen = "Home" instead of using a fixed key.
     */
    public SingletonCleverTap(String event, String param, String paramName) {
        try {
            cleverTap = CleverTapAPI.getInstance(MainApplication.mContext);
            TelephonyManager manager = (TelephonyManager) MainApplication.mContext.getSystemService(Context.TELEPHONY_SERVICE);
            String carrierName = manager.getNetworkOperatorName();
            HashMap<String, Object> prodViewedAction = new HashMap<>();
            // Put before the common fields, so a key equal to one of them, such as "Phone", is
            // overwritten by the later put and the caller's value is lost. HashMap keeps only the
            // last value per key.
            prodViewedAction.put(param, paramName);
            prodViewedAction.put("Latitude", PreferenceUtils.getDummyLat(""));
            prodViewedAction.put("Longitude", PreferenceUtils.getDummyLon(""));
            prodViewedAction.put("Phone", phone);
            prodViewedAction.put("Country", PreferenceUtils.getCountryCode("IN"));
            prodViewedAction.put("AppVersion", Utility.getVersionName());
            prodViewedAction.put("Network", Utility.getNetworkType());
            prodViewedAction.put("DeviceType", "android");
            prodViewedAction.put("Carrier", carrierName);

            ixtelin(event, param, paramName);

            cleverTap.event.push(event, prodViewedAction);
        } catch (CleverTapMetaDataNotFoundException | CleverTapPermissionsNotSatisfied e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * paramInt is passed on to the Ixtelin step but is never put into the CleverTap map.
     */
    public SingletonCleverTap(String event, String param1, String param2, int paramInt) {
        try {
            cleverTap = CleverTapAPI.getInstance(MainApplication.mContext);
            TelephonyManager manager = (TelephonyManager) MainApplication.mContext.getSystemService(Context.TELEPHONY_SERVICE);
            String carrierName = manager.getNetworkOperatorName();
            HashMap<String, Object> prodViewedAction = new HashMap<>();
            // Here param1 and param2 go under fixed keys, unlike the five-argument form, where
            // they are a key and its value.
            prodViewedAction.put("Contact Type", param1);
            prodViewedAction.put("Message Type", param2);
            prodViewedAction.put("Phone", phone);
            prodViewedAction.put("Latitude", PreferenceUtils.getDummyLat(""));
            prodViewedAction.put("Longitude", PreferenceUtils.getDummyLon(""));
            prodViewedAction.put("Country", PreferenceUtils.getCountryCode("IN"));
            prodViewedAction.put("AppVersion", Utility.getVersionName());
            prodViewedAction.put("Network", Utility.getNetworkType());
            prodViewedAction.put("DeviceType", "android");
            prodViewedAction.put("Carrier", carrierName);

            ixtelin(event, param1, param2, paramInt);
            cleverTap.event.push(event, prodViewedAction);
        } catch (CleverTapMetaDataNotFoundException | CleverTapPermissionsNotSatisfied e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs two caller-named properties, param1 = param2 and param3 = param4. If param1 equals
     * param3, the second value replaces the first, so ("Tab", "A", "Tab", "B") leaves Tab = "B".
     */
    public SingletonCleverTap(String event, String param1, String param2, String param3, String param4) {
        try {
            cleverTap = CleverTapAPI.getInstance(MainApplication.mContext);
            TelephonyManager manager = (TelephonyManager) MainApplication.mContext.getSystemService(Context.TELEPHONY_SERVICE);
            String carrierName = manager.getNetworkOperatorName();
            HashMap<String, Object> prodViewedAction = new HashMap<>();
            prodViewedAction.put(param1, param2);
            prodViewedAction.put(param3, param4);
            prodViewedAction.put("Latitude", PreferenceUtils.getDummyLat(""));
            prodViewedAction.put("Longitude", PreferenceUtils.getDummyLon(""));
            prodViewedAction.put("Country", PreferenceUtils.getCountryCode("IN"));
            prodViewedAction.put("AppVersion", Utility.getVersionName());
            prodViewedAction.put("Phone", phone);
            prodViewedAction.put("Network", Utility.getNetworkType());
            prodViewedAction.put("DeviceType", "android");
            prodViewedAction.put("Carrier", carrierName);


            // This form pushes to CleverTap before the Ixtelin step, so an exception there does not
            // stop this push.
            cleverTap.event.push(event, prodViewedAction);
            ixtelin(event, param1, param2, param3, param4);
        } catch (CleverTapMetaDataNotFoundException | CleverTapPermissionsNotSatisfied e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs five caller-named pairs, each argument in an odd position being a key and the next
     * argument its value, from param1 = param2 up to param9 = param10. A repeated key keeps the
     * later value, and a key matching a common field is overwritten by that field.
     */
    public SingletonCleverTap(String event, String param1, String param2, String param3, String param4, String param5, String param6, String param7, String param8, String param9, String param10) {
        try {
            cleverTap = CleverTapAPI.getInstance(MainApplication.mContext);
            TelephonyManager manager = (TelephonyManager) MainApplication.mContext.getSystemService(Context.TELEPHONY_SERVICE);
            String carrierName = manager.getNetworkOperatorName();
            HashMap<String, Object> prodViewedAction = new HashMap<>();
            prodViewedAction.put(param1, param2);
            prodViewedAction.put(param3, param4);
            prodViewedAction.put(param5, param6);
            prodViewedAction.put(param7, param8);
            prodViewedAction.put(param9, param10);
            prodViewedAction.put("Latitude", PreferenceUtils.getDummyLat(""));
            prodViewedAction.put("Longitude", PreferenceUtils.getDummyLon(""));
            prodViewedAction.put("Country", PreferenceUtils.getCountryCode("IN"));
            prodViewedAction.put("AppVersion", Utility.getVersionName());
            prodViewedAction.put("Network", Utility.getNetworkType());
            prodViewedAction.put("DeviceType", "android");
            prodViewedAction.put("Carrier", carrierName);

            // Java resolves this call to the ixtelin overload with ten String parameters, which
            // receives the pairs only and no event name.
            ixtelin(param1, param2, param3, param4, param5, param6, param7, param8, param9, param10);
            cleverTap.event.push(event, prodViewedAction);
        } catch (CleverTapMetaDataNotFoundException | CleverTapPermissionsNotSatisfied e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the common device and user fields to IxtelinSDK under the same event name. The map is
     * String-only, so every value put here must already be text.
     */
    private void ixtelin(String event, String param){
        TelephonyManager tManager = (TelephonyManager)MainApplication.mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String tName = tManager.getNetworkOperatorName();
        HashMap<String, String> map = new HashMap<>();
        map.put("Latitude", PreferenceUtils.getDummyLat(""));
        map.put("Longitude", PreferenceUtils.getDummyLon(""));
        map.put("Phone", phone);
        map.put("Country", PreferenceUtils.getCountryCode("IN"));
        map.put("AppVersion", Utility.getVersionName());
        map.put("Network", Utility.getNetworkType());
        map.put("DeviceType", "android");
        map.put("Carrier", tName);
        IxtelinSDK.logAppEvent(event, map);
    }

    private void ixtelin(String event, String param, String paramName){
        TelephonyManager tManager = (TelephonyManager)MainApplication.mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String tName = tManager.getNetworkOperatorName();
        // Raw HashMap, so the puts are not type-checked. As in the matching constructor, param is
        // a key, so a key equal to a common field is overwritten by the later put.
        HashMap map = new HashMap<>();
        map.put(param, paramName);
        map.put("Latitude", PreferenceUtils.getDummyLat(""));
        map.put("Longitude", PreferenceUtils.getDummyLon(""));
        map.put("Phone", phone);
        map.put("Country", PreferenceUtils.getCountryCode("IN"));
        map.put("AppVersion", Utility.getVersionName());
        map.put("Network", Utility.getNetworkType());
        map.put("DeviceType", "android");
        map.put("Carrier", tName);
    }

    private void ixtelin(String event, String param1, String param2, int paramInt){
        TelephonyManager tManager = (TelephonyManager)MainApplication.mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String tName = tManager.getNetworkOperatorName();
        // Uses the same fixed keys as the four-argument constructor, so the two maps carry
        // matching entries.
        HashMap map = new HashMap<>();
        map.put("Contact Type", param1);
        map.put("Message Type", param2);
        map.put("Phone", phone);
        map.put("Latitude", PreferenceUtils.getDummyLat(""));
        map.put("Longitude", PreferenceUtils.getDummyLon(""));
        map.put("Country", PreferenceUtils.getCountryCode("IN"));
        map.put("AppVersion", Utility.getVersionName());
        map.put("Network", Utility.getNetworkType());
        map.put("DeviceType", "android");
        map.put("Carrier", tName);
    }

    private void ixtelin(String event, String param, int paramInt){
        TelephonyManager tManager = (TelephonyManager)MainApplication.mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String tName = tManager.getNetworkOperatorName();
        HashMap map = new HashMap<>();
        map.put("Type", param);
        map.put("Group Size", "" + paramInt);
        map.put("Phone", phone);
        map.put("Latitude", PreferenceUtils.getDummyLat(""));
        map.put("Longitude", PreferenceUtils.getDummyLon(""));
        map.put("Country", PreferenceUtils.getCountryCode("IN"));
        map.put("AppVersion", Utility.getVersionName());
        map.put("Network", Utility.getNetworkType());
        map.put("DeviceType", "android");
        map.put("Carrier", tName);
    }

    /**
     * Unlike the other overloads, it pushes its map through the cleverTap field, so it must run
     * only after a constructor has assigned that field. A null field makes the push throw
     * NullPointerException, which the calling constructor's catch prints.
     */
    private void ixtelin(String event, String param1, String param2, String param3, String param4){
        TelephonyManager tManager = (TelephonyManager)MainApplication.mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String tName = tManager.getNetworkOperatorName();
        // Typed String to Object so it can be passed straight to the CleverTap push below.
        HashMap<String, Object> map = new HashMap<>();
        map.put(param1, param2);
        map.put(param3, param4);
        map.put("Latitude", PreferenceUtils.getDummyLat(""));
        map.put("Longitude", PreferenceUtils.getDummyLon(""));
        map.put("Country", PreferenceUtils.getCountryCode("IN"));
        map.put("AppVersion", Utility.getVersionName());
        map.put("Phone", phone);
        map.put("Network", Utility.getNetworkType());
        map.put("DeviceType", "android");
        map.put("Carrier", tName);
        cleverTap.event.push(event, map);
    }

    private void ixtelin(String param1, String param2, String param3, String param4, String param5, String param6, String param7, String param8, String param9, String param10){
        TelephonyManager tManager = (TelephonyManager)MainApplication.mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String tName = tManager.getNetworkOperatorName();
        // Same pair order as the ten-argument constructor, so repeated keys and keys that match
        // common fields resolve the same way in both maps.
        HashMap map = new HashMap<>();
        map.put(param1, param2);
        map.put(param3, param4);
        map.put(param5, param6);
        map.put(param7, param8);
        map.put(param9, param10);
        map.put("Latitude", PreferenceUtils.getDummyLat(""));
        map.put("Longitude", PreferenceUtils.getDummyLon(""));
        map.put("Country", PreferenceUtils.getCountryCode("IN"));
        map.put("AppVersion", Utility.getVersionName());
        map.put("Network", Utility.getNetworkType());
        map.put("DeviceType", "android");
        map.put("Carrier", tName);
    }
}
