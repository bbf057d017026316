/*
 * Hosts a bottom-sheet dialog whose body is a stack of menu fragments in frameLayout_menu, under a
 * toolbar with a title, a subtitle and a background. onViewCreated picks the first child from the
 * fragmentToShow argument, and may first hand a deep-link message to the host activity. The public
 * bottomSheet methods push more children onto the child back stack. A key listener pops that stack
 * on back and resets the toolbar, and it dismisses the sheet once only the first child is left.
 * The host must be an ActivityLanding.
 */
package com.obrivia.app.features.landingpage;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.crashlytics.android.Crashlytics;
import com.obrivia.app.R;
import com.obrivia.app.widget.TextViewVegur;

import java.util.ArrayList;

/**
 * BottomSheetFragment acts as a wrapper to FragmentMenuMain.
 * Menu slides from bottom.
 */

public class BottomSheetMenuWrapper extends BottomSheetDialogFragment
        implements FragmentMenuMain.OnFragmentClickListener,
        FragmentMenuMain.OnToolbarBackgroundChangedListener {

    // toolbar layout
    @BindView(R.id.title)
    TextViewVegur tvTitle;
    @BindView(R.id.sub_title)
    TextViewVegur tvSubtitle;
    @BindView(R.id.bottom_sheet)
    LinearLayout llBottomSheet;

    /**
     * This needs to be used to avoid a memory leak when using butterknife with Fragment
     */
    private Unbinder unbinder;

    /**
     * Set in the show listener, so it stays null until the dialog first appears; the back-key
     * listener reads it to dismiss the sheet.
     */
    private BottomSheetDialog bottomSheetDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching, because the fragment framework adds the returned view;
        // binding right after fills tvTitle, tvSubtitle and llBottomSheet.
        View view = inflater.inflate(R.layout.bottom_sheet_menu_wrapper, container, false);
        unbinder = ButterKnife.bind(this, view);

        showFullBottomSheet();

        if (getDialog() != null && getDialog().getWindow() != null) {
            // A transparent window background leaves llBottomSheet's own drawable as the visible
            // backdrop of the sheet.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            String message = bundle.getString("message");
            String vertical = bundle.getString("vertical");
            if (message != null) {
                deepLinkIntent(message, vertical);
            }
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        // With no arguments, or with the key absent (Bundle.getInt returns 0), the main menu is
        // shown; a value not listed below adds no child.
        int fragmentToShow = getArguments() != null ? getArguments().getInt("fragmentToShow") : 0;
        switch (fragmentToShow) {
            case 0:
                FragmentMenuMain fragmentMenuMain = new FragmentMenuMain();
                // Only the main menu gets these listeners, so only it can change the toolbar text
                // and background.
                fragmentMenuMain.setOnFragmentClickListener(this);
                fragmentMenuMain.setOnToolbarBackgroundChangedListener(this);

                transaction.add(R.id.frameLayout_menu, fragmentMenuMain);
                break;
            case 1:
                FragmentMenuContacts fragmentMenuContacts = new FragmentMenuContacts();
                // Reaching case 1 means arguments exist, so this read cannot hit a null Bundle;
                // the type is stored in a static field of FragmentMenuContacts rather than in
                // arguments.
                FragmentMenuContacts.contactsType = getArguments().getInt("contactType");
                transaction.add(R.id.frameLayout_menu, fragmentMenuContacts);
                break;
            case 2:
                transaction.add(R.id.frameLayout_menu, new FragmentMenuSearchUsername());
                break;
            case 3:
                transaction.add(R.id.frameLayout_menu, new FragmentMenuCreateGroup());
                break;
            case 4:
                transaction.add(R.id.frameLayout_menu, new FragmentMenuCallLogs());
                break;
            default:
                break;
        }
        // The first child is also put on the back stack, so a count of 1 means only it is showing;
        // the back-key listener relies on that baseline.
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();

        onChildFragmentBackPress();
    }

    /**
     * Listen to childFragmentManager back press and behave accordingly.
     */
    private void onChildFragmentBackPress() {
        // The root view is made focusable and takes focus because an OnKeyListener only gets keys
        // for a focused view.
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                        // Example: after bottomSheetSearchUsername the count is 2, so back pops to
                        // the first child and restores the toolbar; with a count of 1 the press
                        // goes on to dismissing the sheet.
                        if (getChildFragmentManager().getBackStackEntryCount() > 1) {
                            getChildFragmentManager().popBackStack();
                            // restore the default toolbar title and background
                            resetToolbar();
                            return true;
                        }

                        // bottomSheetDialog is assigned in the show listener, so this path expects
                        // the dialog to have been shown.
                        if (bottomSheetDialog.isShowing()) {
                            bottomSheetDialog.dismiss();
                            return false;
                        }
                    }
                    return false;
                }
            });
        }
    }

    private void resetToolbar() {
        tvTitle.setText("START SOMETHING");
        tvSubtitle.setText("You have a lot of options buddy");

        setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rounded_corners_top));
    }

    /**
     * Show the dialog in full screen
     */
    private void showFullBottomSheet() {
        // Runs once the dialog is visible, when the sheet has its laid-out height, so that height
        // can serve as the peek height.
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                bottomSheetDialog = (BottomSheetDialog) dialog;
                CoordinatorLayout bottomSheetLayout = (CoordinatorLayout) bottomSheetDialog
                        .findViewById(R.id.bottom_sheet_coordinator_container);
                View view = bottomSheetDialog.findViewById(R.id.bottom_sheet);

                BottomSheetBehavior behavior = BottomSheetBehavior.from(view);

                // With hiding off, dragging cannot move the sheet to the hidden state.
                behavior.setHideable(false);

                // The coordinator's parent and the sheet both get a peek height equal to the
                // sheet's full height, so it opens fully rather than partly; requestLayout then
                // applies it.
                BottomSheetBehavior.from((View) bottomSheetLayout.getParent()).setPeekHeight(view.getHeight());
                behavior.setPeekHeight(view.getHeight());

                bottomSheetLayout.getParent().requestLayout();
            }
        });
    }

    private void deepLinkIntent(String message, String vertical) {
        // Maps a deep-link message to an action on the host ActivityLanding; an unknown message
        // does nothing. For example, "invite" opens contacts of type 3, and "discover" loads
        // locations for the given vertical.
        switch (message) {
            case "invite":
                ((ActivityLanding) getActivity()).bottomSheetContact(3);
                break;
            case "contact":
                ((ActivityLanding) getActivity()).bottomSheetContact(1);
                break;
            case "created group":
                ((ActivityLanding) getActivity()).bottomSheetCreateGroup();
                break;
            case "discover":
                ((ActivityLanding) getActivity()).getLocations(vertical, true);
                break;
            default:
                break;
        }
    }

    public void bottomSheetContact(int fragmentContactsType) {
        // Returns silently when the fragment is detached or its activity is finishing, so no child
        // transaction starts; the other bottomSheet methods use the same guard.
        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
            return;
        }

        // A static field is shared by every FragmentMenuContacts instance, so this type also
        // applies to any instance already created.
        FragmentMenuContacts.contactsType = fragmentContactsType;
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Unlike the other methods, this replaces the current child instead of adding on top;
        // being on the back stack, a back press brings the previous child back.
        transaction.replace(R.id.frameLayout_menu, new FragmentMenuContacts());
        transaction.addToBackStack("FragmentMenuContacts");
        transaction.commitAllowingStateLoss();
    }

    public void bottomSheetSearchUsername() {
        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
            return;
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.frameLayout_menu, new FragmentMenuSearchUsername());
        transaction.addToBackStack("FragmentMenuSearchUsername");
        transaction.commitAllowingStateLoss();
    }

    public void bottomSheetCreateGroup() {

        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
            return;
        }

        // prepare groupId, member details
        Bundle bundle = new Bundle();
        ArrayList<String> memberIdList = new ArrayList<>();
        ArrayList<String> memberUsernameList = new ArrayList<>();
        // The id is the prefix plus the current time in milliseconds, so a time of 1234 gives
        // "group1234".
        String groupId = "group" + String.valueOf(System.currentTimeMillis());

        bundle.putString("groupId", groupId);
        bundle.putStringArrayList("memberIdList", memberIdList);
        bundle.putStringArrayList("memberUsernameList", memberUsernameList);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        FragmentMenuCreateGroup menuCreateGroup = new FragmentMenuCreateGroup();
        menuCreateGroup.setArguments(bundle);
        transaction.add(R.id.frameLayout_menu, menuCreateGroup);
        transaction.addToBackStack("FragmentMenuCreateGroup");
        transaction.commitAllowingStateLoss();

        // Commit is scheduled rather than run at once, so this listener is set before the fragment
        // starts. The callback passes the same groupId that went into the arguments.
        menuCreateGroup.setmListener(new FragmentMenuCreateGroup.SlideOffset() {
            @Override
            public void onDismissCalled(ArrayList<String> memberIdList, ArrayList<String> memberUsernameList, String groupName) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                ((ActivityLanding) getActivity()).onDismissCalled(memberIdList, memberUsernameList, groupName, groupId);
            }
        });

    }

    public void bottomSheetCallLog() {
        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
            return;
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.frameLayout_menu, new FragmentMenuCallLogs());
        transaction.addToBackStack("FragmentMenuCallLogs");
        transaction.commitAllowingStateLoss();
    }

    public boolean hasSoftKeys() {
        // From API 17 the real display size is compared with the usable size, and any gap counts
        // as soft keys. Example: a real height of 1920 and a usable height of 1794 differ by 126,
        // so the result is true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Display d = getActivity().getWindowManager().getDefaultDisplay();

            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            d.getRealMetrics(realDisplayMetrics);

            int realHeight = realDisplayMetrics.heightPixels;
            int realWidth = realDisplayMetrics.widthPixels;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            d.getMetrics(displayMetrics);

            int displayHeight = displayMetrics.heightPixels;
            int displayWidth = displayMetrics.widthPixels;

            return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
        } else {
            // Older devices count as having soft keys only when they report neither a permanent
            // menu key nor a hardware back key.
            boolean hasMenuKey = ViewConfiguration.get(getActivity()).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

            return !hasMenuKey && !hasBackKey;
        }
    }

    public float dpToPx(final float dp) {
        // Adding 0.5 makes truncation to int round to nearest: 3dp at density 1.5 gives 4.5 + 0.5
        // = 5.0, which casts to 5.
        return dp * getResources().getDisplayMetrics().density + 0.5f;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onFragmentClick(String toolbarTitle, String toolbarSubtitle) {
        // Called by the main menu child to show what it opened; resetToolbar restores the defaults
        // on back.
        tvTitle.setText(toolbarTitle);
        tvSubtitle.setText(toolbarSubtitle);
    }

    @Override
    public void onBackgroundChanged(Drawable background) {
        setBackground(background);
    }

    private void setBackground(Drawable background) {
        if (Build.VERSION.SDK_INT < 16) {
            llBottomSheet.setBackgroundDrawable(background);
        } else {
            llBottomSheet.setBackground(background);
        }
    }

    /**
     * Adds this dialog with a state-loss tolerant commit; an IllegalStateException is logged instead of thrown.
     *
     * @param manager the FragmentManager
     * @param tag     the tag
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException ex) {
            Crashlytics.logException(ex);

        }
    }

}
