/*
 * Builds a bottom-sheet menu for the profile screen with links to privacy and terms pages, a
 * feedback email, a notification-issues help row and an update check. setupDialog inflates the
 * layout, sizes the sheet from the display height, binds views with ButterKnife and then decides
 * which optional rows show. onDestroyView releases that binding. Clicks reach the handler methods
 * through the binder, and the handlers open web pages via Utility.showWebview, start intents or
 * show a dialog. The CheckManufacturers instance created during setup is reused by the
 * settings-icon click, so that click relies on setup having run first.
 */
package com.obrivia.app.features.profile_2.myprofile;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.crashlytics.android.Crashlytics;
import com.obrivia.app.R;
import com.obrivia.app.utils.CheckManufacturers;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.Utility;
import com.obrivia.app.widget.TextViewVegur;

public class BottomSheetProfileMore extends BottomSheetDialogFragment{
    @BindView(R.id.terms_and_conditions)
    TextViewVegur termsAndConditions;
    @BindView(R.id.privacy_policy)
    TextViewVegur privacyPolicy;
    @BindView(R.id.tv_write_us)
    TextViewVegur tvWriteUs;
    @BindView(R.id.view)
    View view;
    @BindView(R.id.rl_notification_issues)
    RelativeLayout rlNotificationIssues;
    @BindView(R.id.tv_notification_issues)
    TextView tvNotificationIssues;
    @BindView(R.id.iv_setting_screen)
    ImageView ivSettingScreen;
    @BindView(R.id.iv_update)
    ImageView ivUpdate;
    @BindView(R.id.ll_whats_new)
    LinearLayout llWhatsNew;
    /**
     * Set in setupDialog and released in onDestroyView; a second unbind would throw, so the two
     * must stay paired one-to-one.
     */
    private Unbinder unbinder;
    /**
     * Created in initNotificationIssues and reused by onSettingScreenClicked, so it is null until
     * setup has run.
     */
    private CheckManufacturers mCheckManufacturers;

    @Override
    public void setupDialog(Dialog dialog, int style) {
        View contentView = View.inflate(getContext(), R.layout.profile_more, null);
        dialog.setContentView(contentView);
        // The behavior belongs to the dialog's sheet container, which is the content view's
        // parent, so the content must be set before this lookup.
        BottomSheetBehavior behavior = BottomSheetBehavior.from(((View) contentView.getParent()));
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The net height is the display height minus the status bar. For example, a 1920 px
        // display with a 72 px status bar and a 144 px soft-key bar gives 1704 from visibleHeight,
        // and adding softKeyDiff's 144 gives 1848. Both helpers test the same resource id and
        // hasSoftKeys, so the bar is subtracted and added back together.
        int height = visibleHeight(size.y);
        int sheetHeight = softKeyDiff() + height;
        View bottomSheet = contentView.findViewById(R.id.bottom_sheet);
        ViewGroup.LayoutParams params = bottomSheet.getLayoutParams();
        params.height = sheetHeight;
        bottomSheet.requestLayout();
        // Peek height equals the full sheet height, so the sheet opens fully expanded rather than
        // partly collapsed.
        behavior.setPeekHeight(sheetHeight);
        // Binding must come before initNotificationIssues and the ivUpdate code below, because the
        // bound fields are null until then.
        unbinder = ButterKnife.bind(BottomSheetProfileMore.this,contentView);
        initNotificationIssues();
        if (PreferenceUtils.getUpdateStatus(0) == 1) {
            ivUpdate.setVisibility(View.VISIBLE);
            // Makes the flagged update icon blink: alpha runs from 0.5 to 0 over 500 ms, then
            // reverses, repeating without end.
            Animation a = new AlphaAnimation(0.5f, 0.0f);
            a.setDuration(500);
            a.setInterpolator(new LinearInterpolator());
            a.setRepeatCount(Animation.INFINITE);
            a.setRepeatMode(Animation.REVERSE);
            ivUpdate.startAnimation(a);
        }
    }

    private void initNotificationIssues() {
        mCheckManufacturers = new CheckManufacturers(getActivity());
        // The divider and help row become visible only when the device reports background-service
        // issues and either the issue type is auto-start or battery optimization still applies to
        // the app.
        if(mCheckManufacturers.hasBackgroundServiceIssues()){
            if(mCheckManufacturers.checkIssueType()== CheckManufacturers.ISSUE_AUTO_START){
                view.setVisibility(View.VISIBLE);
                rlNotificationIssues.setVisibility(View.VISIBLE);
            }else if(!mCheckManufacturers.isBatteryOptimizationIgnored()){
                view.setVisibility(View.VISIBLE);
                rlNotificationIssues.setVisibility(View.VISIBLE);
            }
        }
    }

    @OnClick(R.id.privacy_policy)
    public void privacyPolicy() {
        String countryCode = PreferenceUtils.getCountryCode("IN");
        String url;
        // Only the code "AE", in any case, selects the regional page; every other code selects the
        // main site page.
        if ( countryCode.equalsIgnoreCase("AE")){
             url = "https://ae.app.example/privacy-policy.html";
        }
            else{
           url = "https://www.app.example/privacy-policy.html";
        }
        Utility.showWebview(getActivity(), url);
    }

    @OnClick(R.id.terms_and_conditions)
    public void termsAndConditions() {
        String countryCode = PreferenceUtils.getCountryCode("IN");
        String url;
        // Uses the same country rule as privacyPolicy.
        if ( countryCode.equalsIgnoreCase("AE")){
             url = "https://ae.app.example/TermOfService.html";
        }
        else{
             url = "https://www.app.example/TermOfService.html";
        }
        Utility.showWebview(getActivity(), url);
    }

    @Nullable
    @OnClick(R.id.tv_write_us)
    public void onWriteToUsClick() {
        // Uses the scheme from R.string.mail_to and a fixed recipient, and the chooser lets the
        // user pick which app handles it.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(getString(R.string.mail_to), "contact@app.example", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "FEEDBACK");
        startActivity(Intent.createChooser(emailIntent, getString(R.string.mail_us_title)));
    }

    @OnClick(R.id.tv_notification_issues)
    public void onNotificationIssuesClicked(){
        String url = "https://www.app.example/notificationIssue.html";
        Utility.showWebview(getActivity(), url);
    }

    @OnClick(R.id.iv_setting_screen)
    public void onSettingScreenClicked(){
        mCheckManufacturers.openSettingScreen();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Returns deviceHeight less the status bar, and less the navigation bar only when hasSoftKeys
     * is true. A missing dimension resource (id 0) counts as zero height.
     */
    private int visibleHeight(int deviceHeight) {
        Resources resources = getResources();
        int screenHeight = deviceHeight;
        int navBarHeightId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        int navBarHeight = 0;
        if (navBarHeightId > 0) {
            navBarHeight = hasSoftKeys() ? resources.getDimensionPixelSize(navBarHeightId) : 0;
        }
        int statusBarHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (statusBarHeightId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(statusBarHeightId);
        }

        int usableHeight = screenHeight - navBarHeight - statusBarHeight;
        return usableHeight;
    }

    /**
     * On API 17+, soft keys are assumed when the real display is larger than the app's display in
     * either dimension, such as real 1080x1920 against 1080x1794. Older versions infer them from
     * the absence of both a permanent menu key and a hardware back key.
     */
    public boolean hasSoftKeys() {
        boolean hasSoftwareKeys = true;
        if (Build.VERSION.SDK_INT >= 17) {
            // Soft keys take space: the real display is larger than the usable one
            Display d = getActivity().getWindowManager().getDefaultDisplay();
            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            d.getRealMetrics(realDisplayMetrics);
            int realHeight = realDisplayMetrics.heightPixels;
            int realWidth = realDisplayMetrics.widthPixels;
            DisplayMetrics displayMetrics = new DisplayMetrics();
            d.getMetrics(displayMetrics);
            int displayHeight = displayMetrics.heightPixels;
            int displayWidth = displayMetrics.widthPixels;
            hasSoftwareKeys = (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
        } else {
            boolean hasMenuKey = ViewConfiguration.get(getActivity()).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            hasSoftwareKeys = !hasMenuKey && !hasBackKey;
        }
        return hasSoftwareKeys;
    }

    /**
     * Adds 0.5 so a later int cast rounds to the nearest value: 16 dp at density 2.625 is 42.0,
     * plus 0.5 gives 42.5, which casts to 42.
     */
    public float dpToPx(float valueInDp) {
        return getResources().getDisplayMetrics().density * valueInDp + 0.5f;
    }

    private int softKeyDiff() {
        int id = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0 && hasSoftKeys()) {
            return getResources().getDimensionPixelSize(id);
        } else return 0;
    }


    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // Commits allowing state loss, so showing after the host has saved its state does not
        // throw. Any IllegalStateException still raised is logged to Crashlytics instead of
        // crashing the app.
        try {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(this, tag);
            fragmentTransaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            Crashlytics.logException(e);
        }
    }
    @OnClick(R.id.ll_whats_new)
    public void onViewClicked() {
       // Shows the update prompt when the stored status is 1. Otherwise it shows a toast, guarded
       // because getActivity is null once the fragment is detached.
       if (PreferenceUtils.getUpdateStatus(0) == 1) {
            showAlertDialog();
        } else if (getActivity() != null) {
            Toast.makeText(getActivity(), "YAY!! Your app is upto date", Toast.LENGTH_SHORT).show();
        }
    }

    private void showAlertDialog() {
        if (getActivity() != null) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            // The message comes from the stored update text, and the dialog is cancelable, so back
            // dismisses it.
            dialogBuilder.setMessage(PreferenceUtils.getUpdateStatusMssg(""));
            dialogBuilder.setCancelable(true);
            dialogBuilder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.obrivia.app&hl=en_IN"));
                    startActivity(browserIntent);
                }
            });
            dialogBuilder.setNegativeButton("Not now", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.show();
        }
    }
}
