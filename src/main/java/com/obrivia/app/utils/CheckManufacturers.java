/*
 * Decides which kind of background-running restriction applies on this phone and sends the user to
 * the settings screen that lifts it. Both checkIssueType and openSettingScreen start from
 * getAutoStartIntent. That method picks a maker's auto-start activity by Build.MANUFACTURER and
 * keeps it only if canStart finds something on the phone to answer it. From Android 6 on, the
 * platform battery settings are the fallback. The only state is the Activity, which supplies the
 * package manager, the power service, the package name and the context for starting screens.
 */
package com.obrivia.app.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import com.crashlytics.android.Crashlytics;

import java.util.List;

/**
 * Tells whether this phone's maker stops background services (which keeps chat and call
 * notifications from arriving) and opens the screen where the user can let the app run.
 * <p>
 * Issue types: 2 = the maker has its own auto-start list (Xiaomi, Oppo, Vivo), which the app
 * can't read, so the hint is always shown; 1 = only the platform's battery optimisation applies
 * (Android 6 and later).
 */
public class CheckManufacturers {

    /**
     * Values returned by checkIssueType. A maker's auto-start screen outranks battery
     * optimisation, so a matching phone on Android 6 or later reports 2, not 1.
     */
    public static final int ISSUE_NONE = 0;
    public static final int ISSUE_BATTERY_OPTIMIZATION = 1;
    public static final int ISSUE_AUTO_START = 2;

    private final Activity mActivity;

    public CheckManufacturers(Activity activity) {
        mActivity = activity;
    }

    public boolean hasBackgroundServiceIssues() {
        return checkIssueType() != ISSUE_NONE;
    }

    /**
     * Asks the package manager on every call rather than caching. It does not check whether the
     * app is already exempt, so on Android 6 and later it never returns ISSUE_NONE;
     * isBatteryOptimizationIgnored answers the exemption question separately.
     */
    public int checkIssueType() {
        if (getAutoStartIntent() != null) {
            return ISSUE_AUTO_START;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ISSUE_BATTERY_OPTIMIZATION;
        }
        return ISSUE_NONE;
    }

    /**
     * True below Android 6, where no battery optimisation exists.
     */
    public boolean isBatteryOptimizationIgnored() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return isIgnoringBatteryOptimizations();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean isIgnoringBatteryOptimizations() {
        PowerManager powerManager = (PowerManager) mActivity.getSystemService(Context.POWER_SERVICE);
        // A missing power service counts as not exempted.
        return powerManager != null && powerManager.isIgnoringBatteryOptimizations(mActivity.getPackageName());
    }

    /**
     * The maker's auto-start list when there is one, else the platform's battery optimisation
     * settings for this app, else the app's details page.
     */
    public void openSettingScreen() {
        try {
            Intent intent = getAutoStartIntent();
            if (intent == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                // Checked first because startActivity throws when nothing answers the intent;
                // setting it to null moves on to the app details page.
                if (!canStart(intent)) {
                    intent = null;
                }
            }
            if (intent == null) {
                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", mActivity.getPackageName(), null));
            }
            mActivity.startActivity(intent);
            // Reached only when startActivity returned without throwing.
            PreferenceUtils.setNotificationSettingActive(true);
        } catch (Exception e) {
            // Any failure, including the details page not opening, is logged and the method
            // returns with nothing shown.
            Crashlytics.logException(e);
        }
    }

    /**
     * The makers' auto-start screens, as ActivityChat.enabledAutoNotification opens them; null when
     * this phone has none that can be started.
     */
    private Intent getAutoStartIntent() {
        String manufacturer = Build.MANUFACTURER;
        Intent intent = new Intent();
        // Matching ignores case, so any capitalisation of the maker name selects this screen; a
        // maker outside these three returns null without querying.
        if ("xiaomi".equalsIgnoreCase(manufacturer)) {
            intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
        } else if ("oppo".equalsIgnoreCase(manufacturer)) {
            intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
        } else if ("vivo".equalsIgnoreCase(manufacturer)) {
            intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
        } else {
            return null;
        }
        return canStart(intent) ? intent : null;
    }

    private boolean canStart(Intent intent) {
        List<ResolveInfo> list = mActivity.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        // MATCH_DEFAULT_ONLY keeps only activities that take the default category, which are the
        // ones startActivity can reach; a null or empty list means the start would fail.
        return list != null && list.size() > 0;
    }
}
