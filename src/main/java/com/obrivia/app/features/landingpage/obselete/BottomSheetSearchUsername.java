/*
 * Shows a bottom sheet where the user types a username, asks the server for that user, and shows
 * the match as a tappable card. Tapping the card saves the user to the local DBFlow table and
 * opens a conversation. setupDialog sizes the sheet from the screen and installs a callback that
 * passes slide offsets to the host's SlideOffset listener and fades the background dim.
 * dialogWindow and windowParams are captured in onStart and reused by setDimAmount. Views are
 * bound in setupDialog and unbound in onDestroyView, which is why response callbacks check views
 * for null.
 */
package com.obrivia.app.features.landingpage.obselete;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.obrivia.app.R;
import com.obrivia.app.db.FloMember;
import com.obrivia.app.db.FloMember_Table;
import com.obrivia.app.features.conversation.ActivityConversation;
import com.obrivia.app.models.profile.UserProfile;
import com.obrivia.app.presenter.UserRequestsPresenter;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.widget.EditTextVegur;
import com.obrivia.app.widget.TextViewVegur;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.ArrayList;

import org.json.JSONException;

public class BottomSheetSearchUsername extends BottomSheetDialogFragment {

    @BindView(R.id.progressBar)
    CircularProgressView progressBar;
    @BindView(R.id.avatar)
    ImageView avatar;
    @BindView(R.id.card_contact)
    RelativeLayout cardContact;
    @BindView(R.id.contact_username)
    TextViewVegur contactUsername;
    @BindView(R.id.edittext_search)
    EditTextVegur editTextSearch;

    /**
     * Dereferenced without a null check in the sheet callback and in onCancel, so setmListener
     * must be called before the sheet can slide or be cancelled.
     */
    private SlideOffset mListener;
    private View mView;
    @BindView(R.id.textView_no_result_found)
    TextViewVegur textViewNoResultFound;
    /**
     * Set in onStart and reused by setDimAmount while the sheet slides.
     */
    Window dialogWindow;
    WindowManager.LayoutParams windowParams;
    Unbinder unbinder;


    /**
     * Host hook that gets every slide offset and is asked to drop its padding when the sheet is
     * hidden or cancelled.
     */
    public interface SlideOffset {
        void offset(float slideOffset);

        void clearPadding();

    }


    @Override
    public void onStart() {
        super.onStart();
        dialogWindow = getDialog().getWindow();
        windowParams = dialogWindow.getAttributes();
        // Starting dim of 0.5 matches what setDimAmount gives at slideOffset 0, so the fade starts
        // without a jump.
        windowParams.dimAmount = 0.5f;
        dialogWindow.setAttributes(windowParams);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        mView = View.inflate(getContext(), R.layout.bottom_sheet_search_username, null);
        unbinder = ButterKnife.bind(this, mView);
        dialog.setContentView(mView);
        // The inflated view's parent is the design library's sheet container, which holds the
        // BottomSheetBehavior.
        BottomSheetBehavior bhv = BottomSheetBehavior.from((View) mView.getParent());
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // visibleHeight subtracts the navigation bar and softKeyDiff adds it back, so the net is
        // screen height minus status bar minus 40dp. With size.y 1920, status 63, nav 126 and
        // density 3: 1920-126-63 = 1731, minus 120.5 gives 1610 after the cast, plus 126 gives
        // 1736.
        int peek = (int) (visibleHeight(size.y) - dpToPx(40f)) + softKeyDiff();

        View b = mView.findViewById(R.id.bottom_sheet);
        // The content gets exactly the peek height, so the collapsed sheet shows all of it.
        b.getLayoutParams().height = peek;
        b.requestLayout();

        bhv.setPeekHeight(peek);

        bhv.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) mListener.clearPadding();
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                mListener.offset(slideOffset);
                setDimAmount(slideOffset);
                // An offset of -1 means fully hidden, so the dialog is closed instead of staying
                // as an invisible window.
                if (slideOffset == -1.0) dismiss();

            }
        });

        ((View) mView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));

        changeImeKeyListener();
    }

    @Override
    public void onCancel(DialogInterface dialog) {

        mListener.clearPadding();

        super.onCancel(dialog);
    }

    private void changeImeKeyListener() {
        editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean handled = false;
                // Only the keyboard's search action is handled; other actions return false and
                // keep their default behaviour.
                if (i == EditorInfo.IME_ACTION_SEARCH) {

                    String username = editTextSearch.getText().toString().trim();

                    // A blank or whitespace-only entry sends no request and is still reported as
                    // handled.
                    if (username.equals("")) {

                        progressBar.setVisibility(View.GONE);
                        handled = true;

                    } else {

                        // Clears the previous result before the request so an old card or error is
                        // not left beside the spinner.
                        setupUI();

                        handled = sendRequestToServer(username);

                    }
                }
                return handled;
            }
        });
    }

    private void setupUI() {
        textViewNoResultFound.setVisibility(View.GONE);
        cardContact.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }


    /**
     * Always returns true, so the search action counts as handled even when the presenter throws.
     */
    private boolean sendRequestToServer(final String username) {

        try {

            UserRequestsPresenter userRequestsPresenter = new UserRequestsPresenter();
            String token = PreferenceUtils.getCurrentUserToken(null);
            final String blockList = PreferenceUtils.getBlockList("");
            userRequestsPresenter.getUserByUsername(token, username, new UserRequestsPresenter.ToGetProfile() {
                @Override
                public void onProfileReceived(ArrayList<UserProfile> userProfile) {
                    // Views are unbound once the sheet is dismissed, so a late response is ignored.
                    if (progressBar == null) return;
                    progressBar.setVisibility(View.GONE);

                    // When the match is the signed-in user, the method returns with the card
                    // hidden, so the user cannot open a chat with themselves.
                    if (!userProfile.get(0).getUsername().equals(PreferenceUtils.getCurrentUserUsername("")))
                        cardContact.setVisibility(View.VISIBLE);
                    else return;
                    final UserProfile profile = userProfile.get(0);

                    byte[] decodedString = null;
                    Bitmap decodedByte = null;
                    String imageThumb = profile.getThumb();

                    // The avatar comes from the first source available: the Base64 thumbnail, then
                    // a stored placeholder image keyed by the placeholder id, then the tinted
                    // drawable.
                    if (imageThumb != null && !imageThumb.equals("")) {
                        decodedString = Base64.decode(imageThumb, Base64.DEFAULT);
                        decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        avatar.clearColorFilter();
                        avatar.setImageBitmap(decodedByte);
                    } else if (profile.getPlaceHolderId() != 0) {
                        String placeholder = PreferenceUtils.getPlaceholder("" + profile.getPlaceHolderId(), "1");
                        decodedString = Base64.decode(placeholder, Base64.DEFAULT);
                        decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        avatar.setImageBitmap(decodedByte);
                    } else {
                        avatar.setImageResource(R.drawable.placeholder);
                        avatar.setColorFilter(Color.parseColor("#d2527f"));
                    }

                    cardContact.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // blockList was read when the request was sent, so changes to it made
                            // later are not seen here.
                            FloMember member = updateUserInDb(profile, blockList);
                            gotoConversation(view, member);

                        }
                    });

                }

                @Override
                public void onProfileError(String s) {

                    // The server's message is shown as the no-result text.
                    if (textViewNoResultFound != null) {
                        textViewNoResultFound.setVisibility(View.VISIBLE);
                        textViewNoResultFound.setText(s);
                    }
                    progressBar.setVisibility(View.GONE);

                }
            });


        } catch (JSONException e) {
            // A JSONException from building the request only hides the spinner; no message is
            // shown.
            progressBar.setVisibility(View.GONE);
            e.printStackTrace();
        }


        return true;
    }

    /**
     * getIdentifier returns 0 when a dimension is not defined, so that bar counts as 0 pixels. The
     * navigation bar is subtracted only when hasSoftKeys reports on-screen keys.
     */
    private int visibleHeight(int visibleHeightWithoutSoftKeys) {
        Resources resources = getResources();
        int softkeysId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int softkeysHeight = 0;

        if (softkeysId > 0) softkeysHeight = hasSoftKeys() ? resources.getDimensionPixelSize(softkeysId) : 0;

        int statusBarHeight = 0;
        int statusBarId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarId > 0) statusBarHeight = resources.getDimensionPixelSize(statusBarId);
        return visibleHeightWithoutSoftKeys - softkeysHeight - statusBarHeight;
    }

    // Detects on-screen navigation keys by comparing the real display size with the usable one.
    public boolean hasSoftKeys() {

        boolean hasSoftwareKeys = true;
        // From API 17 the usable area is compared with the real screen size; a gap on either axis
        // is taken to be the navigation bar. Older devices count as having soft keys only when
        // they report neither a permanent menu key nor a back key.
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

            hasSoftwareKeys = (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
        } else {
            boolean hasMenuKey = ViewConfiguration.get(getActivity()).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            hasSoftwareKeys = !hasMenuKey && !hasBackKey;
        }
        return hasSoftwareKeys;
    }

    /**
     * The added 0.5 makes later int casts round to the nearest pixel: 1dp at density 2.75 gives
     * 3.25, which casts to 3.
     */
    public float dpToPx(float dp) {
        float px = dp * getResources().getDisplayMetrics().density;
        return px + 0.5f;
    }

    private void setDimAmount(float slideOffset) {

        // Only offsets from -1 (hidden) to 0 (collapsed) change the dim; while expanding above 0
        // the dim stays where it is.
        if (slideOffset <= 0 && slideOffset >= -1) {
            if (slideOffset + 1 == 0) {

                windowParams.dimAmount = 0f;
                dialogWindow.setAttributes(windowParams);

            } else
                dialogWindow.setDimAmount((slideOffset + 1) / 2);
        }

    }

    /**
     * Side and top padding shrink from 8dp toward 0 as the sheet slides down and stay at 8dp for
     * positive offsets. At density 3 and slideOffset -0.5: pad is (int)(24.5 * -0.5) = -12, so the
     * result is 24 - 12 = 12.
     */
    public void offset(float slideOffset) {

        View s = mView.findViewById(R.id.bottom_sheet);
        int pad = (int) (dpToPx(8f) * slideOffset);
        int neg = 0;
        if (pad < 0) {
            neg = -pad;
        }
        pad = (int) dpToPx(8f) - neg;

        s.setPadding(pad, pad, pad, 0);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding sets the view fields to null, which the late-response checks in
        // sendRequestToServer rely on.
        unbinder.unbind();
    }

    /**
     * Returns a row that already exists for the profile id, or a new one. Both are overwritten
     * from the profile and saved.
     */
    @NonNull
    private FloMember updateUserInDb(UserProfile profile, String blockList) {
        FloMember floMember = SQLite.select()
                .from(FloMember.class).where(FloMember_Table.id.eq(profile.getId())).querySingle();
        if (floMember == null) {
            floMember = new FloMember();
            floMember.name = profile.getUsername();
        }

        // A name already stored for this member is kept; the username is used only when no name is
        // stored.
        if (floMember.name == null) {
            floMember.name = profile.getUsername();
        }


        floMember.thumb = profile.getProfilePic();
        floMember.id = profile.getId();
        floMember.username = profile.getUsername();
        floMember.status = profile.getStatus();
        floMember.placeholder = profile.getPlaceHolderId();
        // The id is matched against whole entries of the stored block list string.
        floMember.isBlocked = java.util.Arrays.asList(blockList.split(",")).contains(profile.getId());
        // Presence is stored as the OS type and build version joined by a colon.
        floMember.presence = profile.getOsType() + ":" + profile.getBuildVersion();
        floMember.save();

        return floMember;
    }

    private void gotoConversation(View view, FloMember floMember) {
        // The sheet is closed before the conversation opens; the clicked view's context is still
        // used to start it.
        dismiss();
        Intent intent = new Intent(view.getContext(), ActivityConversation.class);
        intent.putExtra("TITLE", floMember.username);
        intent.putExtra("SENDER_ID", floMember.id);
        intent.putExtra("IS_INITIATED", true);
        view.getContext().startActivity(intent);
    }


    public void setmListener(SlideOffset m) {
        mListener = m;
    }

    /**
     * Returns the navigation bar height in pixels, or 0 when the dimension is missing or no soft
     * keys are detected.
     */
    private int softKeyDiff() {
        int softkeysId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        int softkeysHeight = 0;

        if (softkeysId > 0 && hasSoftKeys()) softkeysHeight = getResources().getDimensionPixelSize(softkeysId);

        return softkeysHeight;
    }

}
