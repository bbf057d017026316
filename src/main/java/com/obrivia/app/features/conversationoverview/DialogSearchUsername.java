/*
 * A full-screen, transparent dialog that looks up another user by exact username and shows the
 * first match as a tappable contact card. Tapping the card creates or updates that user's local
 * FloMember row and opens a conversation with them. Both the keyboard search action and the search
 * icon run the same lookup and switch between the search icon, progress bar, result card and error
 * text. A layout listener on the root wrapper also measures the soft keyboard's height and saves
 * it to preferences. The constructor does all wiring and ends by showing the dialog, so callers
 * need not call show().
 */
package com.obrivia.app.features.conversationoverview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrivia.app.R;
import com.obrivia.app.db.FloMember;
import com.obrivia.app.db.FloMember_Table;
import com.obrivia.app.features.conversation.ActivityConversation;
import com.obrivia.app.models.profile.UserProfile;
import com.obrivia.app.presenter.UserRequestsPresenter;
import com.obrivia.app.utils.PreferenceUtils;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.ArrayList;

import org.json.JSONException;

public class DialogSearchUsername extends Dialog {

    /**
     * Kept for the layout listener, hasSoftKeys and dpToPx; on API 17 and above hasSoftKeys casts
     * it to Activity, so the dialog must be built with an Activity context.
     */
    private Context context;
    /**
     * Largest keyboard height in pixels accepted so far by this dialog instance; 0 until the first
     * detection, and it only ever grows.
     */
    private int previousHeightDifference = 0;
    public static boolean needProceed = false;

    public DialogSearchUsername(Context ctx){
        super(ctx);
        context = ctx;

        // Window features must be requested before setContentView, so this runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window's attributes object is a WindowManager.LayoutParams, which is why it can be
        // cast back when passed to setAttributes; MATCH_PARENT on both axes stretches the dialog
        // over the whole screen.
        ViewGroup.LayoutParams params = getWindow().getAttributes();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes((WindowManager.LayoutParams) params);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setContentView(R.layout.dialog_username);

        final View cardContact = findViewById(R.id.card_contact);
        final View progressBar = findViewById(R.id.progressBar);
        final UserRequestsPresenter presenter = new UserRequestsPresenter();
        // Token, own username and block list are read once here; preference changes made while the
        // dialog is open are not seen by the handlers below.
        final String userToken = PreferenceUtils.getCurrentUserToken(null);
        final String currentUsername = PreferenceUtils.getCurrentUserUsername(null);
        final String blockList = PreferenceUtils.getBlockList("");

        final EditText etSearch = (EditText)findViewById(R.id.edittext_search);
        final ImageView ivSearch = (ImageView)findViewById(R.id.imageview_search);
        final TextView noResultText = (TextView)findViewById(R.id.textView_no_result_found);
        final Resources resources = context.getResources();

        final View parentWrapper = findViewById(R.id.parent_wrapper);
        // Runs on every layout pass of the wrapper, including when the soft keyboard opens or
        // closes and resizes the visible area.
        parentWrapper.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout(){
                Rect rect = new Rect();
                // The visible display frame excludes the area covered by the keyboard and system
                // bars, so its height shrinks when the keyboard shows.
                parentWrapper.getWindowVisibleDisplayFrame(rect);

                int screenHeight = parentWrapper.getRootView().getHeight();

                // check if there is a software navigation bar.
                int navigationBarHeight = 0;
                // Looks up the framework dimension by name; getIdentifier returns 0 when it does
                // not exist, which skips the size lookup.
                int navBarResourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                if(navBarResourceId > 0){
                    // The bar height is only subtracted when on-screen navigation keys take
                    // display space; hardware keys take none.
                    if(hasSoftKeys(context)){
                        navigationBarHeight = resources.getDimensionPixelSize(navBarResourceId);
                    }
                }

                // check if there is a status bar.
                int statusBarHeight = 0;
                int statusBarResourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
                if(statusBarResourceId > 0){
                    statusBarHeight = resources.getDimensionPixelSize(statusBarResourceId);
                }

                // calculate keyboard height.
                int keyboardHeight = screenHeight - (rect.bottom - rect.top) - navigationBarHeight - statusBarHeight;

                // consider 200 pixels difference between screen height and bottom of view rect as a keyboard view switch.
                if (keyboardHeight > 200) {
                    // if this is a new keyboard with a different height to that saved, save new value.
                    if (previousHeightDifference < keyboardHeight) {
                        // accept the height only if there was no previous height or the new height is no more than 60dp taller than the previous one
                        if(previousHeightDifference == 0 || keyboardHeight - previousHeightDifference <= dpToPx(60, context)) {
                            //save new height.
                            PreferenceUtils.setKeyboardHeight("" + keyboardHeight);
                            // Later, smaller heights are ignored because of the less-than check
                            // above, so the saved value tracks the tallest accepted keyboard.
                            previousHeightDifference = keyboardHeight;
                        }
                    }
                }
            }
        });
        // Handles only the IME search action; returning false for any other action leaves it to
        // the default handling.
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if(noResultText.getVisibility() == View.VISIBLE)
                        noResultText.setVisibility(View.GONE);
                    ivSearch.setVisibility(View.GONE);
                    // Whitespace is trimmed, so a query of spaces counts as empty and just brings
                    // the search icon back without a request.
                    String query = etSearch.getText().toString().trim();
                    if(query.equals(""))
                        ivSearch.setVisibility(View.VISIBLE);
                    else {
                        // INVISIBLE hides the previous result while keeping its space in the
                        // layout.
                        cardContact.setVisibility(View.INVISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        try {
                            // The presenter may throw JSONException synchronously while building
                            // the request; success and failure otherwise arrive through the two
                            // callbacks below.
                            presenter.getUserByUsername(userToken, query, new UserRequestsPresenter.ToGetProfile() {
                                @Override
                                public void onProfileReceived(final ArrayList<UserProfile> result) {
                                    progressBar.setVisibility(View.GONE);
                                    ivSearch.setVisibility(View.VISIBLE);
                                    // Only the first profile in the result is used; if it is the
                                    // current user the card stays hidden and no message is shown,
                                    // while the icon and progress bar are already reset.
                                    if(!result.get(0).getUsername().equals(currentUsername)) {
                                        cardContact.setVisibility(View.VISIBLE);
                                        final UserProfile profile = result.get(0);

                                        TextView contactUsername = (TextView)findViewById(R.id.contact_username);
                                        contactUsername.setText(profile.getUsername());
                                        ImageView avatar = (ImageView)findViewById(R.id.avatar);

                                        // Avatar is chosen in order: the profile's Base64
                                        // thumbnail, then a stored placeholder image looked up by
                                        // its id (defaulting to "1"), then the bundled placeholder
                                        // drawable tinted pink. The first branch clears any tint
                                        // left on the reused view by an earlier result.
                                        if (profile.getThumb() != null && !profile.getThumb().equals("")) {
                                            // Flag 0 is Base64.DEFAULT.
                                            byte[] recievedByte = Base64.decode(profile.getThumb(), 0);
                                            Bitmap thumbBitmap = BitmapFactory.decodeByteArray(recievedByte, 0, recievedByte.length);
                                            avatar.clearColorFilter();
                                            avatar.setImageBitmap(thumbBitmap);
                                        } else if (profile.getPlaceHolderId() != 0) {
                                            String avatarthumb = PreferenceUtils.getPlaceholder("" + profile.getPlaceHolderId(), "1");
                                            byte[] recievedByte = Base64.decode(avatarthumb, 0);
                                            Bitmap thumbBitmap = BitmapFactory.decodeByteArray(recievedByte, 0, recievedByte.length);
                                            avatar.setImageBitmap(thumbBitmap);
                                        } else {
                                            avatar.setImageResource(R.drawable.placeholder);
                                            avatar.setColorFilter(Color.parseColor("#d2527f"));
                                        }

                                        // Replaced on every successful search so a tap always acts
                                        // on the most recently shown profile.
                                        cardContact.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                // querySingle returns null when no member with this
                                                // id is stored, which the next branch handles.
                                                FloMember member = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(profile.getId())).querySingle();
                                                // the display name is only set for newly created members
                                                if(member == null) {
                                                    member = new FloMember();
                                                    member.name = profile.getUsername();
                                                }

                                                member.id = profile.getId();
                                                member.username = profile.getUsername();
                                                member.thumb = profile.getProfilePic();
                                                member.status = profile.getStatus();
                                                member.placeholder = profile.getPlaceHolderId();
                                                // Marks the member blocked when its id appears among
                                                // the comma-separated entries of the block list read
                                                // at construction.
                                                member.isBlocked = java.util.Arrays.asList(blockList.split(",")).contains(profile.getId());
                                                // Stored as "osType:buildVersion".
                                                member.presence = profile.getOsType() + ":" + profile.getBuildVersion();
                                                // Inserts a new row or updates the existing one with
                                                // the same id.
                                                member.save();

                                                // The dialog is dismissed before the conversation
                                                // starts so it does not stay on top when the user
                                                // returns.
                                                dismiss();
                                                // The conversation is started with the username as
                                                // title, the member id as sender and IS_INITIATED
                                                // set to true.
                                                Intent intent = new Intent(v.getContext(), ActivityConversation.class);
                                                intent.putExtra("TITLE", member.username);
                                                intent.putExtra("SENDER_ID", member.id);
                                                intent.putExtra("IS_INITIATED", true);
                                                v.getContext().startActivity(intent);
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onProfileError(String error) {
                                    // Shows the presenter's error text and restores the idle state
                                    // of the icon and progress bar.
                                    noResultText.setVisibility(View.VISIBLE);
                                    noResultText.setText(error);
                                    ivSearch.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                }
                            });
                        } catch (JSONException e) {
                            // On a request-building failure the idle state is restored, but no
                            // message is shown to the user.
                            ivSearch.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                    handled = true;
                }
                return handled;
            }
        });
        // Same lookup flow as the keyboard search action, except that the progress bar is shown
        // before the empty check and the stored display name is rewritten on every tap.
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(noResultText.getVisibility() == View.VISIBLE)
                    noResultText.setVisibility(View.GONE);
                ivSearch.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                String query = etSearch.getText().toString().trim();
                // For an empty query, the progress bar shown just above is hidden again at once
                // and the icon comes back.
                if(query.equals("")) {
                    ivSearch.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
                else {
                    cardContact.setVisibility(View.INVISIBLE);
                    try {
                        presenter.getUserByUsername(userToken, query, new UserRequestsPresenter.ToGetProfile() {
                            @Override
                            public void onProfileReceived(final ArrayList<UserProfile> result) {
                                progressBar.setVisibility(View.GONE);
                                ivSearch.setVisibility(View.VISIBLE);
                                if(!result.get(0).getUsername().equals(currentUsername)) {
                                    cardContact.setVisibility(View.VISIBLE);
                                    final UserProfile profile = result.get(0);

                                    TextView contactUsername = (TextView) findViewById(R.id.contact_username);
                                    contactUsername.setText(profile.getUsername());
                                    ImageView avatar = (ImageView) findViewById(R.id.avatar);

                                    if (profile.getThumb() != null && !profile.getThumb().equals("")) {
                                        byte[] recievedByte = Base64.decode(profile.getThumb(), 0);
                                        Bitmap thumbBitmap = BitmapFactory.decodeByteArray(recievedByte, 0, recievedByte.length);
                                        avatar.clearColorFilter();
                                        avatar.setImageBitmap(thumbBitmap);
                                    } else if (profile.getPlaceHolderId() != 0) {
                                        String avatarthumb = PreferenceUtils.getPlaceholder("" + profile.getPlaceHolderId(), "1");
                                        byte[] recievedByte = Base64.decode(avatarthumb, 0);
                                        Bitmap thumbBitmap = BitmapFactory.decodeByteArray(recievedByte, 0, recievedByte.length);
                                        avatar.setImageBitmap(thumbBitmap);
                                    } else {
                                        avatar.setImageResource(R.drawable.placeholder);
                                        avatar.setColorFilter(Color.parseColor("#d2527f"));
                                    }

                                    cardContact.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            FloMember member = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(profile.getId())).querySingle();
                                            if (member == null)
                                                member = new FloMember();

                                            member.id = profile.getId();
                                            member.username = profile.getUsername();
                                            member.thumb = profile.getProfilePic();
                                            // Unlike the keyboard-action path, this overwrites any
                                            // existing display name with the username each time
                                            // the card is tapped.
                                            member.name = profile.getUsername();
                                            member.status = profile.getStatus();
                                            member.placeholder = profile.getPlaceHolderId();
                                            member.isBlocked = java.util.Arrays.asList(blockList.split(",")).contains(profile.getId());
                                            member.presence = profile.getOsType() + ":" + profile.getBuildVersion();
                                            member.save();

                                            dismiss();
                                            Intent intent = new Intent(v.getContext(), ActivityConversation.class);
                                            intent.putExtra("TITLE", member.username);
                                            intent.putExtra("SENDER_ID", member.id);
                                            intent.putExtra("IS_INITIATED", true);
                                            v.getContext().startActivity(intent);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onProfileError(String error) {
                                noResultText.setVisibility(View.VISIBLE);
                                noResultText.setText(error);
                                ivSearch.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    } catch (JSONException e) {
                        ivSearch.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            }
        });
        // Showing from the constructor means building the dialog is enough to display it.
        show();
    }

    /**
     * On API 17 and above compares the full physical display size with the size available to apps;
     * any gap is taken as on-screen navigation keys, e.g. real height 1920 against usable 1794
     * returns true. Older versions assume soft keys only when the device reports neither a
     * permanent menu key nor a back key.
     */
    private boolean hasSoftKeys(final Context context){
        boolean hasSoftwareKeys = true;

        if(Build.VERSION.SDK_INT >= 17){
            Display d = ((Activity)context).getWindowManager().getDefaultDisplay();

            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            d.getRealMetrics(realDisplayMetrics);

            int realHeight = realDisplayMetrics.heightPixels;
            int realWidth = realDisplayMetrics.widthPixels;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            d.getMetrics(displayMetrics);

            int displayHeight = displayMetrics.heightPixels;
            int displayWidth = displayMetrics.widthPixels;

            hasSoftwareKeys =  (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
        }else{
            boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

            hasSoftwareKeys = !hasMenuKey && !hasBackKey;
        }

        return hasSoftwareKeys;
    }

    /**
     * Scales by the horizontal physical pixel density against the 160 dpi baseline and rounds,
     * e.g. 60 dp on a screen with xdpi 320 gives 60 * 2 = 120 px; this is the step limit the
     * layout listener allows between accepted keyboard heights.
     */
    public int dpToPx(final int dp, final Context context){
        return Math.round(dp * (context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }
}
