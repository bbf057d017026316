/*
 * Gathers identity, app and device facts from the Android context held by ApxController and packs
 * them into JSON objects for the SDK. The constructor classifies the app mode once and caches the
 * display metrics and a width/height object, so the JSON builders reuse those values instead of
 * reading them again. The other getters read the context, the Build constants or the controller's
 * user info on each call. Total memory is read from the kernel's meminfo file and cached after the
 * first successful parse. JSON errors are logged through DebugLog and leave a partly filled object
 * rather than failing the caller.
 */
package com.ixtelin.androidsdk.support;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.ConfigKeys;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"WeakerAccess", "unused", "SpellCheckingInspection"})
public class AppAndDeviceDetails {
    // Display details
    private DisplayMetrics displayMetrics = null;
    // Built once in the constructor from the display metrics and placed as-is into every device
    // JSON.
    private JSONObject deviceDimensions = null;

    private JSONObject extraJson = null;

    // detectAppMode always overwrites this in the constructor, so the default is replaced on every
    // successful construction.
    private String appMode = "Unknown";

    // While null, the custom_user_id key is left out of the device JSON, because org.json's put
    // removes a key when given a null value.
    private String customUserId = null;
    // Cache for getTotalMemory; null means the meminfo file has not yet been read and parsed
    // successfully.
    private Double totalMemory = null;

    // Order matters: displayMetrics must be assigned before getWidthDp and getHeightDp run, since
    // both divide its fields.
    public AppAndDeviceDetails() {
        try {
            detectAppMode();
            displayMetrics = ApxController.getContext().getResources().getDisplayMetrics();
            deviceDimensions = new JSONObject();
            deviceDimensions.put("width", getWidthDp());
            deviceDimensions.put("height", getHeightDp());
        } catch (JSONException e) {
            DebugLog.debug("AppAndDeviceDetails", "", e);
        }
    }

    // Pairs the configured app key with the Android id from the controller's user info.
    public JSONObject getIdentityJson() {
        JSONObject identityJson = new JSONObject();
        try {
            identityJson.put("app_id", ConfigKeys.key);
            identityJson.put("device_uuid", getDeviceUuid());
        } catch (JSONException e) {
            DebugLog.debug("AppAndDeviceDetails", "", e);
        }
        return identityJson;
    }

    public JSONObject getAppInfoJson() {
        JSONObject appInfoJson = new JSONObject();
        try {
            appInfoJson.put("platform", "android");
            appInfoJson.put("app_version", getAppVersion());
            appInfoJson.put("app_mode", getAppMode());
            appInfoJson.put("app_name", getAppName());
            appInfoJson.put("bundle_id", getBundleId());
        } catch (JSONException e) {
            DebugLog.debug("AppAndDeviceDetails", "", e);
        }
        return appInfoJson;
    }

    public String getSdkIdentifier() {
        return ApxController.getInstance().getUserInfo().getFirstInstallDate();
    }

    public int getVersionCode() {
        return 179;
    }

    // Returns the configuration locale's country as a display name, localized for the default
    // locale, not as an ISO code.
    public String getCountry() {
        return ApxController
                .getContext()
                .getResources()
                .getConfiguration()
                .locale
                .getDisplayCountry();
    }

    public JSONObject getDeviceJson() {
        JSONObject deviceJson = new JSONObject();
        try {
            deviceJson.put("device_uuid", getDeviceUuid());
            deviceJson.put("custom_user_id", customUserId);
            deviceJson.put("hardware_model", getHardwareModel());
            deviceJson.put("device_dimensions", deviceDimensions);
            deviceJson.put("os_version", getOsVersion());
            deviceJson.put("country", getCountry());
        } catch (JSONException e) {
            DebugLog.debug("AppAndDeviceDetails", "", e);
        }
        return deviceJson;
    }

    // Divides by scaledDensity, which includes the user's font scale, and the cast truncates: 1080
    // px at scaledDensity 2.75 gives 392.7, returned as 392.
    public int getWidthDp() {
        return (int)(displayMetrics.widthPixels / displayMetrics.scaledDensity);
    }

    public int getHeightDp() {
        return (int) (displayMetrics.heightPixels / displayMetrics.scaledDensity);
    }

    public String getHardwareModel() {
        return ApxController.getInstance().getUserInfo().getDeviceModel();
    }

    public String getDeviceUuid() {
        return ApxController.getInstance().getUserInfo().getAndroidId();
    }

    public String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    // Falls back to "?" when the package lookup throws; a null versionName is returned unchanged.
    public String getAppVersion() {
        Context context = ApxController.getContext();
        String currentVersion = "?";
        try {
            PackageInfo pInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            currentVersion = pInfo.versionName;
        } catch (Exception e) {
            DebugLog.debug("AppAndDeviceDetails", "",e);
        }
        return currentVersion;
    }

    // Resolves the label through its string resource id from the manifest, or uses the literal label when there is no id.
    public String getAppName() {
        Context context = ApxController.getContext();
        int stringId = context.getApplicationInfo().labelRes;
        return stringId == 0 ? context.getApplicationInfo().nonLocalizedLabel.toString() : ApxController.getContext().getString(stringId);
    }

    public String getBundleId() {
        return ApxController.getContext().getPackageName();
    }

    // Heuristic match on build properties; any single hit counts as an emulator.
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

    // A null installer never matches, because equals is called on the literal rather than on the
    // installer name.
    private boolean isInstalledFromPlayStore() {
        Context context = ApxController.getContext();
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return "com.android.vending".equals(installer);
    }

    // Reads the debuggable flag from the manifest's application info.
    private boolean isDebuggable() {
        ApplicationInfo appInfo = ApxController.getContext().getApplicationInfo();
        return (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    // Checks run in order and the first match wins: an emulator is reported as Emulator even when
    // debuggable or store-installed, a non-debuggable build from another installer counts as Beta,
    // and a debuggable one as Dev-test.
    private void detectAppMode() {
        if (isRunningOnEmulator()) {
            appMode = "Emulator";
        } else if (isInstalledFromPlayStore()) {
            appMode = "Production";
        } else if (!isDebuggable()) {
            appMode = "Beta";
        } else {
            appMode = "Dev-test";
        }
    }

    public String getAppMode() {
        return appMode;
    }

    // Reads only the first line of /proc/meminfo, which on Linux is the MemTotal line, so
    // "MemTotal: 3745340 kB" yields 3745340.0 in kB. On IOException it returns 0 without caching,
    // so the next call reads the file again.
    public Double getTotalMemory() {
        if (totalMemory != null) {
            return totalMemory;
        }
        RandomAccessFile reader;
        String load;
        double totalRam = 0;
        try {
            reader = new RandomAccessFile("/proc/meminfo", "r");
            load = reader.readLine();

            // Get the Number value from the string
            Pattern p = Pattern.compile("(\\d+)");
            Matcher m = p.matcher(load);
            String value = "";
            // Keeps the last run of digits on the line, not the first.
            while (m.find()) {
                value = m.group(1);
            }
            // The file is closed before parsing, so the handle is released once the line is read.
            reader.close();

            totalRam = Double.parseDouble(value);
            totalMemory = totalRam;
        } catch (IOException ex) {
            DebugLog.debug("AppAndDeviceDetails", "", ex);
        }
        return totalRam;
    }
}
