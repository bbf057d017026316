/*
 * Holds the host app's version, mode, name and package name, either collected live from a Context
 * or restored from a saved JSON object, and writes them back out with toJson. Both collect and
 * restore set the initialized flag, so isInitialized tells whether either has run. toJson does not
 * check the flag; fields still null are dropped from its output by org.json's put.
 */
package com.ixtelin.androidsdk.support;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class AppInfo {
    private String appVersion;
    private String appMode; // Emulator, Production, Beta or Dev-test
    private String appName;
    private String bundleId;
    private boolean initialized = false;

    /**
     * initialized is set only after all four reads return, so an exception from any of them leaves
     * the flag unchanged.
     */
    public void collect(Context context) {
        readVersionName(context);
        detectAppMode(context);
        readAppName(context);
        readPackageName(context);
        initialized = true;
    }

    private void readPackageName(Context context) {
        bundleId = context.getPackageName();
    }

    private void readAppName(Context context) {
        int stringId = context.getApplicationInfo().labelRes;
        appName = stringId == 0 ? context.getApplicationInfo().nonLocalizedLabel.toString() : context.getString(stringId);
    }

    private boolean isRunningOnEmulator() {
        return (Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT));
    }

    /**
     * First match wins: Emulator, then Production for the checked installer, then Beta for
     * non-debuggable builds, otherwise Dev-test.
     */
    private void detectAppMode(Context context) {
        if (isRunningOnEmulator()) {
            appMode = "Emulator";
        } else if (isInstalledFromPlayStore(context)) {
            appMode = "Production";
        } else if (!isDebuggable(context)) {
            appMode = "Beta";
        } else {
            appMode = "Dev-test";
        }
    }

    private boolean isInstalledFromPlayStore(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return "com.android.vending".equals(installer);
    }

    private boolean isDebuggable(Context context) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        return (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Stores "?" when the package lookup throws, so appVersion is never left unset after collect.
     */
    private void readVersionName(Context context) {
        String currentVersion = "?";
        try {
            PackageInfo pInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            currentVersion = pInfo.versionName;
        } catch (Exception e) {
            DebugLog.debug("AppInfo", "", e);
        }
        this.appVersion = currentVersion;
    }

    /**
     * A null argument leaves every field and the flag untouched. Missing keys become empty strings
     * through optString, except app_mode, which becomes "unknown"; the platform key is ignored.
     */
    public void restore(JSONObject appInfoJson) {
        if (appInfoJson != null) {
            appVersion = appInfoJson.optString("app_version");
            appMode = appInfoJson.optString("app_mode", "unknown");
            appName = appInfoJson.optString("app_name");
            bundleId = appInfoJson.optString("bundle_id");
            initialized = true;
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * The platform value is always the fixed "android", whatever state the fields are in.
     */
    public JSONObject toJson() {
        JSONObject appInfoJson = new JSONObject();
        try {
            appInfoJson.put("platform", "android");
            appInfoJson.put("app_version", appVersion);
            appInfoJson.put("app_mode", appMode);
            appInfoJson.put("app_name", appName);
            appInfoJson.put("bundle_id", bundleId);
        } catch (JSONException error) {
            error.printStackTrace();
        }
        return appInfoJson;
    }
}
