/*
 * Shows a bottom-sheet menu of seven rows over an ActivityLanding host, with each row handing off
 * to a method of that activity. Optional "message" and "vertical" arguments trigger the same
 * hand-offs as soon as the sheet opens. onCreate sets the theme, setupDialog inflates and binds
 * the layout, sizes the sheet from the screen height and hooks slide events, and onStart caches
 * the dialog window whose dim the slide callback then adjusts. The padding helpers and the
 * slide-to-dim mapping share mView and the cached window fields, and a separate helper asks for
 * contact permission and tells the MQTT service to fetch contacts.
 */
package com.obrivia.app.features.landingpage.obselete;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.obrivia.app.R;
import com.obrivia.app.features.chat.ActivityChat;
import com.obrivia.app.features.landingpage.ActivityLanding;
import com.obrivia.app.mqtt.MqttConnectionManagerService;
import com.obrivia.app.utils.Constants;
import com.obrivia.app.utils.SingletonCleverTap;

/**
 * Every click and deep-link path casts getActivity() to ActivityLanding, so this sheet works only
 * when hosted by that activity.
 */
public class BottomSheetMainMenu extends BottomSheetDialogFragment {

    /**
     * The seven rows are injected by ButterKnife.bind in setupDialog and set back to null by
     * unbinder in onDestroyView.
     */
    @BindView(R.id.username)
    LinearLayout username;
    @BindView(R.id.chat)
    LinearLayout chat;
    @BindView(R.id.group)
    LinearLayout group;
    @BindView(R.id.secret)
    LinearLayout secret;
    @BindView(R.id.invite)
    LinearLayout invite;
    @BindView(R.id.logs)
    LinearLayout logs;
    @BindView(R.id.discover)
    LinearLayout discover;

    /**
     * Root of the inflated layout: the padding helpers look up R.id.bottom_sheet inside it, and
     * its parent is the container that BottomSheetBehavior controls.
     */
    private View mView;
    /**
     * Set in onStart and read by setDimAmount, so slide callbacks rely on onStart having already
     * run.
     */
    WindowManager.LayoutParams windowParams;
    Window dialogWindow;
    /**
     * Created in setupDialog and used once in onDestroyView, since a second unbind throws.
     */
    Unbinder unbinder;

    @Override
    public void onStart() {
        super.onStart();

        dialogWindow = getDialog().getWindow();
        windowParams = dialogWindow.getAttributes();

        // Starts at half dim, the same value setDimAmount gives for a collapsed sheet at slide
        // offset 0.
        windowParams.dimAmount = 0.5f;
        dialogWindow.setAttributes(windowParams);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is built, which happens after onCreate, or the
        // custom theme is not applied.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    /**
     * Maps a deep-link message to the matching landing-screen action: "contact" opens
     * bottomSheetContact(1) and "invite" opens bottomSheetContact(3), the same codes the chat and
     * invite rows use. An unrecognised message does nothing, and so does any message while the
     * fragment is detached.
     */
    private void deeplinkIntent(String message, String vertical) {
        if(getActivity() != null) {
            switch (message) {
                case "discover":
                    ((ActivityLanding) getActivity()).getLocations(vertical, true);
                    break;
                case "invite":
                    ((ActivityLanding) getActivity()).bottomSheetContact(3);
                    break;
                case "contact":
                    ((ActivityLanding) getActivity()).bottomSheetContact(1);
                    break;
                case "created group":
                    ((ActivityLanding) getActivity()).bottomSheetCreateGroup();
                    break;
            }
        }
    }

    private void discoverVericalDeeplink(String vertical) {
    }

    @Override
    public void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // Inflated without a parent so that setContentView below places it inside the dialog's own
        // sheet container.
        View view = View.inflate(getContext(), R.layout.bottom_sheet_landing_menu, null);
        unbinder = ButterKnife.bind(this, view);
        mView = view;
        dialog.setContentView(view);
        if (getArguments() != null) {
            Bundle arguments = getArguments();
            String message = arguments.getString("message");
            String vertical = arguments.getString("vertical");
            // The null check matters because a switch on a null String throws; a deep link is
            // acted on before the sheet is measured.
            if (message != null) {
                deeplinkIntent(message, vertical);
            }
        }

        // mView only has a parent after setContentView, and that parent is the view carrying the
        // BottomSheetBehavior.
        BottomSheetBehavior behavior = BottomSheetBehavior.from((View) mView.getParent());

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point sizeOfView = new Point();
        display.getSize(sizeOfView);

        // The navigation-bar height that visibleHeight subtracts is added back by softKeyDiff, so
        // the net peek is screen height minus status bar minus 12dp. Example: height 1920, status
        // bar 72, nav bar 144, density 3: 1920-144-72 = 1704, minus 36.5 gives 1667 after the
        // cast, plus 144 gives 1811.
        int peekHeight = (int) (visibleHeight(sizeOfView.y) - dpToPx(12));
        peekHeight += softKeyDiff();

        View contentView = view.findViewById(R.id.bottom_sheet);
        // Giving the content the same height as the peek makes the collapsed sheet show the whole
        // layout.
        contentView.getLayoutParams().height = peekHeight;
        contentView.requestLayout();

        behavior.setPeekHeight(peekHeight);

        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // slideOffset runs from -1 (hidden) to 0 (collapsed) while the sheet is dragged
                // down; setDimAmount ignores values above 0.
                setDimAmount(slideOffset);
                // At -1 the sheet has been dragged fully off screen, so the dialog is closed.
                if (slideOffset == -1.0) {
                    dismiss();
                }
            }
        });

        ((View) mView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the row references and their click listeners; the next setupDialog binds fresh
        // ones.
        unbinder.unbind();
    }

    /**
     * Only the discover row dismisses the sheet; the others open another sheet on the host and
     * leave this one up. The codes 1, 2 and 3 passed to bottomSheetContact select the chat, secret
     * and invite variants.
     */
    @OnClick({R.id.discover, R.id.username, R.id.group, R.id.invite, R.id.secret, R.id.chat, R.id.logs})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.discover:
                // Each SingletonCleverTap is built with an event name and a value, and the
                // instance is not kept.
                new SingletonCleverTap("Discover clicked", "Main Discover ");
                new SingletonCleverTap("Discover domain", "Main Discover Food");
                ((ActivityLanding) getActivity()).isFloda = false;
                ((ActivityLanding) getActivity()).getLocations("", false);
                dismiss();
                break;
            case R.id.username:
                ((ActivityLanding) getActivity()).bottomSheetSearchUsername();
                break;
            case R.id.chat:
                new SingletonCleverTap("Chats Tab accessed", "Clicked");
                ((ActivityLanding) getActivity()).bottomSheetContact(1);
                break;
            case R.id.group:
                ((ActivityLanding) getActivity()).bottomSheetCreateGroup();
                break;
            case R.id.secret:
                ((ActivityLanding) getActivity()).bottomSheetContact(2);
                break;
            case R.id.invite:
                new SingletonCleverTap("Invite Tab accessed", "Clicked");
                ((ActivityLanding) getActivity()).bottomSheetContact(3);
                break;
            case R.id.logs:
                ((ActivityLanding) getActivity()).bottomSheetCallLog();
                break;
        }
    }

    /**
     * Starts the sync animation when the host is ActivityChat, then asks for READ_CONTACTS through
     * Dexter. A grant sets CONTACT_SYNC_PROCESS to 1 and starts a contact fetch in the MQTT
     * service; a denial sets it to 0 and stops the animation. Any exception from the request is
     * printed and swallowed.
     */
    private void fetchContacts() {
        try {
            if (getActivity() != null && getActivity() instanceof ActivityChat) {
                ((ActivityChat) getActivity()).startSyncAnimation();
            }
        Dexter.withActivity(getActivity()).
                withPermission(Manifest.permission.READ_CONTACTS).
                withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        Constants.CONTACT_SYNC_PROCESS = 1;
                        if(getActivity() != null) {
                            // Flags 0 omit BIND_AUTO_CREATE, so the connection arrives only while
                            // MqttConnectionManagerService is running; it is unbound as soon as
                            // the fetch has been started.
                            getActivity().bindService(new Intent(getActivity(), MqttConnectionManagerService.class), new ServiceConnection() {
                                @Override
                                public void onServiceConnected(ComponentName className, IBinder service) {
                                    MqttConnectionManagerService fetchContactsService = ((MqttConnectionManagerService.LocalBinder) service).getService();
                                    fetchContactsService.fetchContacts(true);
                                    if (getActivity() != null) {
                                        getActivity().unbindService(this);
                                    }
                                }

                                @Override
                                public void onServiceDisconnected(ComponentName arg0) {
                                }
                            }, 0);
                        }
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        Constants.CONTACT_SYNC_PROCESS = 0;
                        try {
                            if (getActivity() != null && getActivity() instanceof ActivityChat) {
                                ((ActivityChat) getActivity()).stopSyncAnimation();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        // Goes straight on to the system prompt without showing a rationale first.
                        token.continuePermissionRequest();
                    }
                }).check();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the navigation-bar height in pixels when the platform defines that dimen and soft
     * keys are present, otherwise 0.
     */
    private int softKeyDiff(){
        int diff = 0;

        Resources resources = getResources();
        int id = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0)
            if(hasSoftKeys())
                diff = resources.getDimensionPixelSize(id);

        return diff;
    }

    /**
     * Subtracts the status bar and, when soft keys are present, the navigation bar from the given
     * height; a dimen the platform lacks (identifier 0) counts as 0.
     */
    private int visibleHeight(int height){
        Resources res = getResources();

        int navigationBar = 0;
        int statusBar = 0;

        int id = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0)
            if(hasSoftKeys())
                navigationBar = res.getDimensionPixelSize(id);

        id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0)
            statusBar = res.getDimensionPixelSize(id);

        int peekHeight = height;
        peekHeight -= navigationBar;
        peekHeight -= statusBar;

        return peekHeight;
    }

    /**
     * On API 17 and up, real display metrics larger than the usable metrics in either dimension
     * mean system decoration, such as an on-screen navigation bar, takes space: a real height of
     * 1920 against a usable 1776 gives true. Older versions report soft keys only when there is
     * neither a permanent menu key nor a hardware back key.
     */
    public boolean hasSoftKeys() {
        boolean hasSoftwareKeys = false;

        if (Build.VERSION.SDK_INT >= 17) {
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

    public float dpToPx(float dp) {
        Resources res = getResources();
        // Adding 0.5 makes the later int casts round to nearest instead of always down: 8dp at
        // density 1.33 is 10.64, plus 0.5 is 11.14, which casts to 11.
        float px = (dp * res.getDisplayMetrics().density) + 0.5f;
        return px;
    }

    /**
     * Animates the left, top and right padding of the sheet content from 0 to 8dp over one second,
     * while the bottom padding stays 0.
     */
    public void addInitPadding(){
        final View view = mView.findViewById(R.id.bottom_sheet);

        ValueAnimator va = ValueAnimator.ofInt(0, (int) dpToPx(8));
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                int padding = (Integer) animation.getAnimatedValue();
                view.setPadding(padding, padding, padding, 0);
            }
        });
        va.setDuration(1000);
        va.start();
    }

    public void clearPadding(){
        final View view = mView.findViewById(R.id.bottom_sheet);
        // Runs only when the left padding is at least 7dp, so a sheet with little or no padding is
        // not animated; otherwise it animates back to 0 over one second.
        if(view.getPaddingLeft() >= (int)dpToPx(7)) {
            ValueAnimator va = ValueAnimator.ofInt(view.getPaddingLeft(), 0);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    int padding = (Integer) animation.getAnimatedValue();
                    view.setPadding(padding, padding, padding, 0);
                }
            });
            va.setDuration(1000);
            va.start();
        }
    }

    /**
     * At exactly -1 the dim is set through the cached windowParams, and in between through
     * Window.setDimAmount. Example: an offset of -0.4 gives (1 - 0.4) / 2 = 0.3.
     */
    private void setDimAmount(float dimCount){
        // a slide offset between -1 and 0 maps to a dim between 0 and 0.5
        if(dimCount <= 0 && dimCount >= -1) {
            if ((dimCount + 1) == 0) {
                windowParams.dimAmount = 0f;
                dialogWindow.setAttributes(windowParams);
            } else {
                dialogWindow.setDimAmount((1f + dimCount) / 2f);
            }
        }
    }

    /**
     * Sets padding from a slide offset: offsets of 0 or above give the full 8dp, and negative
     * offsets shrink it linearly to 0 at -1. Example at density 2: 8dp is 16.5 and offset -0.5
     * gives (int) -8.25 = -8, which is flipped to 8, so the padding is 16 - 8 = 8 px.
     */
    public void offset(float offset){
        final View view = mView.findViewById(R.id.bottom_sheet);

        int padding = (int) (dpToPx(8) * offset);
        if(padding < 0){
            padding = -padding;
        }else{
            padding = 0;
        }

        padding = (int) dpToPx(8) - padding;

        view.setPadding(padding, padding, padding, 0);
    }
}
