/*
 * Shows another member's profile, first from the stored FloMember record and then refreshed from
 * the server, and lets the user block or unblock that member and browse files shared with them.
 * onCreateView resolves the member id from the arguments and loads the record. It then runs
 * populateProfile, fetchProfile and fetchSharedFiles in that order; a missing record pops the back
 * stack instead. The display strings and the blocked flag are fields that click listeners read
 * when clicked. Blocking goes from a confirmation dialog to blockUserToServer, and only after the
 * server accepts is the new list saved and blockUser run to update database rows and broadcast the
 * change.
 */
package com.obrivia.app.features.profile_2.otherprofile;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.db.Crud;
import com.obrivia.app.db.FloMember;
import com.obrivia.app.db.FloMember_Table;
import com.obrivia.app.features.chat.ProfilePicActivity;
import com.obrivia.app.features.conversation.ActivityConversation;
import com.obrivia.app.misc.ItemOffsetDecoration;
import com.obrivia.app.models.profile.UserProfile;
import com.obrivia.app.presenter.UserRequestsPresenter;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.Utility;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Needs arguments holding SENDER_ID, and when shared files exist its host activity must be an
 * ActivityConversation, because the permission callback casts getActivity() to that type.
 */
public class FragmentPublicProfile extends Fragment {
    private static final String TAG = "FragmentPublicProfile";

    String displayName = "";
    String username = "";
    String thumb = "";
    String phone = "";
    String status = "";

    @BindView(R.id.image_profile)
    ImageView imageProfile;
    @BindView(R.id.status)
    TextView statusView;
    @BindView(R.id.text_media)
    TextView textMedia;

    @BindView(R.id.block_wrapper)
    View blockWrapper;
    @BindView(R.id.block_user)
    TextView blockUser;
    @BindView(R.id.user_block)
    ImageView imageViewBlock;

    /**
     * True when the member's id is a whole entry of the stored block list; set by populateProfile
     * and by blockUser after the server confirms, and read by the block dialog at click time.
     */
    boolean blocked;

    @BindView(R.id.image_profile_cutout)
    ImageView imageViewCutOut;
    /**
     * Folder under the app-name directory on external storage; a member's cached picture is the
     * storage root, then the app name, then this folder, then the member id with ".jpg".
     */
    private String profilepic = "/Flochat profile pic";
    private File downloadingFile;
    @BindView(R.id.wrapper_phone_number)
    LinearLayout wrapperPhone;

    String senderId;

    UserRequestsPresenter presenter;

    View rootView;
    RecyclerView recyclerView;

    public FragmentPublicProfile() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        int layout= R.layout.fragment_other_profile;
        rootView = inflater.inflate(layout, container, false);
        ButterKnife.bind(this,rootView);
        presenter = new UserRequestsPresenter();

        // The fragment must be created with arguments; without them getArguments() returns null
        // and the next line throws.
        Bundle arg = getArguments();
        senderId = arg.getString("SENDER_ID");
        // secret-chat ids carry a "secret" prefix on top of the member id
        if(senderId != null && senderId.startsWith("secret")){
            // For example "secret42" becomes "42", so a secret chat opens the same member record
            // as the plain one.
            senderId = senderId.replace("secret","");
        }
        FloMember selected = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(senderId)).querySingle();
        // No stored record means nothing to show, so the fragment removes itself; the inflated
        // view is still returned.
        if(selected == null)
            getActivity().getSupportFragmentManager().popBackStack();
        else {
            // populateProfile runs first so cached data appears at once and the display fields are
            // filled before fetchProfile reads them.
            populateProfile(selected);
            fetchProfile(selected);
            fetchSharedFiles();
        }
        return rootView;
    }

    /**
     * Requests the profile from the server; the callback copies the reply into the record, saves
     * it and repopulates the views. The code after the request runs at once, before any reply,
     * using the values populateProfile just set. Server errors are ignored and leave the cached
     * data on screen.
     */
    private void fetchProfile(final FloMember member) {
        try {
            String tokenId = PreferenceUtils.getCurrentUserToken(null);
            presenter.getUserProfile(tokenId, senderId, new UserRequestsPresenter.ToGetProfiles() {
                @Override
                public void onProfileReceived(ArrayList<UserProfile> responseBody) {
                    // Only the first profile in the reply is used.
                    UserProfile profile = responseBody.get(0);
                    assert member != null;
                    member.username = profile.getUsername();
                    member.pictureUrl = profile.getProfilePic();
                    // Null-safe comparison of old and new thumbnail: when they differ, including
                    // null against a value, the picture file cached under this member's id is
                    // deleted so it no longer holds the old image.
                    if(member.thumb == null ? profile.getThumb() != null : !member.thumb.equals(profile.getThumb())){
                        downloadingFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ "/"+getContext().getString(R.string.app_name) + profilepic + "/"+ member.id + ".jpg");
                        if(downloadingFile.exists()){
                            downloadingFile.delete();
                        }
                    }
                    member.thumb = profile.getThumb();
                    member.status = profile.getStatus();
                    member.placeholder = profile.getPlaceHolderId();
                    // Stored as os type and build version joined by a colon, for example "android"
                    // and "27" give "android:27".
                    member.presence = profile.getOsType() + ":" + profile.getBuildVersion();
                    member.save();
                    populateProfile(member);
                }

                @Override
                public void onProfileError() {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(displayName != null) {
            TextView name = (TextView) rootView.findViewById(R.id.name);
            name.setText(displayName);
        }
        if(username != null) {
            TextView name = (TextView) rootView.findViewById(R.id.username);
            name.setText(username);
        }
        if(phone != null) {
            TextView name = (TextView) rootView.findViewById(R.id.phone);
            if (phone.equals(""))
                name.setText("Not shared with you");
            else
                name.setText(phone);
        }
        // The listener reads the phone field when clicked, so a number refreshed by the server
        // reply is the one dialled.
        wrapperPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialling is offered only for a real number; the fallback text populateProfile
                // stores when none is shared is excluded, compared case-insensitively.
                if(!phone.equals("")&&!phone.equalsIgnoreCase("Not shared with you")){
                    if(getActivity()!=null)
                        try{
                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                            callIntent.setData(Uri.parse("tel:" + phone));
                            getActivity().startActivity(callIntent);
                        }catch (Exception a){
                            a.printStackTrace();
                        }
                }
            }
        });
        // Hides the name line when it would repeat the username.
        if(displayName != null && username != null) {
            if (displayName.equals(username)) {
                TextView name = (TextView) rootView.findViewById(R.id.name);
                name.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Copies the record into the display fields with fallbacks, picks the picture source, fills
     * the text views and wires the picture and block listeners. It runs once from cached data and
     * again after the server reply, each time replacing the earlier listeners.
     */
    private void populateProfile(final FloMember member) {
        imageViewCutOut.setVisibility(View.VISIBLE);
        if (member.name != null && !member.name.equals(""))
            displayName = member.name;
        else
            displayName = "";

        if(member.username.equals(""))
            username = "";
        else
            username = member.username;
        // An empty or null status falls back to a default line, and an empty or null phone to "Not
        // shared with you", the text the phone click listener checks for.
        if (member.status != null && !member.status.equals(""))
            status = member.status;
        else
            status = "Active on Flochat";

        if (member.phone != null && !member.phone.equals(""))
            phone = member.phone;
        else
            phone = "Not shared with you";
        this.thumb = member.thumb;
        // Variant key for the placeholder lookup, sent as the string "1".
        int second = 1;
        // Picture precedence: a base64 thumbnail first, then the placeholder image for a non-zero
        // placeholder id, otherwise the image view is left as it is.
        if (thumb != null && !thumb.equals("")) {
            try {
                if(member.id.equals("bot")){
                    imageViewCutOut.setVisibility(View.GONE);
                }
                imageProfile.setImageBitmap(Utility.getBitmapFromBase64(member.thumb));
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(MainApplication.mContext, "Image is too large....", Toast.LENGTH_SHORT).show();
            }
        }

        else if(member.placeholder != 0) {
            // PreferenceUtils returns the placeholder as base64, looked up by placeholder id and
            // variant, for example id 3 and variant "1".
            String pic = PreferenceUtils.getPlaceholder(member.placeholder + "", "" + second);
            imageViewCutOut.setVisibility(View.GONE);
            imageProfile.setImageBitmap(Utility.getBitmapFromBase64(pic));
        }
        else {
            if(displayName.equals("")){
                if(!username.equals("")){
                    char letterIcon = username.toUpperCase().charAt(0);
                }
            }else{
                char letterIcon = displayName.toUpperCase().charAt(0);
            }
        }
        TextView name = (TextView) rootView.findViewById(R.id.name);
        name.setText(displayName);
        if(displayName.equals(username)) {
            TextView usernameField = (TextView) rootView.findViewById(R.id.name);
            usernameField.setVisibility(View.GONE);
        }

        TextView usernameField = (TextView) rootView.findViewById(R.id.username);
        usernameField.setText(username);

        TextView statusView = (TextView) rootView.findViewById(R.id.status);
        statusView.setText(status);

        TextView phoneView = (TextView) rootView.findViewById(R.id.phone);
        phoneView.setText(phone);

        // Only numbers starting with "+" are reformatted into grouped international form; on a
        // parse error the raw text already set stays.
        if(phone.startsWith("+")){
            com.google.i18n.phonenumbers.PhoneNumberUtil phoneUtil = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance();
            try {
                Phonenumber.PhoneNumber phoneNumber1 = phoneUtil.parse(phone, PreferenceUtils.getCountryShortCode("IN"));
                phoneView.setText(phoneUtil.format(phoneNumber1, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL));
            } catch (NumberParseException e) {
                e.printStackTrace();
            }
        }
        // The bot account gets no block option, and its picture click listener is not set either.
        if (member.id.equals("bot")){
            blockUser.setVisibility(View.GONE);
        }else {
            final String blockList = PreferenceUtils.getBlockList("");
            // Whole entries of the comma-separated list, so a longer id holding this one does not count.
            blocked = java.util.Arrays.asList(blockList.split(",")).contains(member.id);
            // With a stored list "12,345", member 34 is not blocked while member 345 is.
            if (blocked) {
                blockUser.setText(getString(R.string.unblock_this_ex_creep_));
                imageViewBlock.setImageResource(R.drawable.unblock);
            } else {
                blockUser.setText(getString(R.string.block_this_weirdo));
                imageViewBlock.setImageResource(R.drawable.block);
            }
            // Opening the full picture needs a thumbnail; it is decoded here so the viewer gets a
            // bitmap with the member's id and name, and a thumbnail that fails to decode is left
            // out of the intent.
            imageProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (member.thumb != null && !member.thumb.equals("")) {
                        byte[] byteArray = Base64.decode(member.thumb, Base64.DEFAULT);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                        Intent intent = new Intent(getActivity(), ProfilePicActivity.class);
                        intent.putExtra("user_id", member.id);
                        intent.putExtra("user_name", member.name);
                        if (bitmap != null) {
                            intent.putExtra("profile_pic_bitmap", bitmap);
                        }
                        startActivity(intent);
                    } else {
                        Utility.showToast(getActivity(), getResources().getString(R.string.profile_pic_no_image));
                    }
                }
            });

            // The display name, or the username when no display name is set.
            final String shownName = displayName.equals("")?username:displayName;

            blockWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The wording comes from blocked at click time, so after a successful toggle
                    // the next click offers the opposite action.
                    new AlertDialog.Builder(v.getContext())
                            .setMessage((blocked ? "Unblock " : "Block ") + shownName + "?")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The new list is derived from the block list stored now, so
                                    // earlier changes in this visit are kept.
                                    final String newBlockList = Utility.getNewBlockList(PreferenceUtils.getBlockList(""), member.id);
                                    // The current blocked value is passed on; blockUserToServer
                                    // sends its inverse as the requested new state.
                                    blockUserToServer(newBlockList, member.id, blocked);
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            })
                            .setIcon(R.mipmap.ic_launcher).show();
                }
            });
        }

    }

    /**
     * Sends the new list and requested state behind a non-cancelable progress dialog. A failed
     * request leaves the stored list and the screen as they were.
     */
    private void blockUserToServer(final String newBlockList, final String id, final boolean blocked) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Processing request");
        progressDialog.setCancelable(false);
        progressDialog.show();
        try {
            String token = PreferenceUtils.getCurrentUserToken(null);
            presenter.postUserBlock(token, newBlockList, id, !blocked, new UserRequestsPresenter.ToBlockUser() {
                @Override
                public void onBlockSuccess() {
                    progressDialog.dismiss();
                    ArrayList<String> ids = new ArrayList<>();
                    ids.add(id);
                    // Both the plain id and its secret-chat form are updated, matching the prefix
                    // onCreateView strips.
                    ids.add("secret" + id);
                    PreferenceUtils.setBlockList(newBlockList);
                    blockUser(ids, !blocked);
                }

                @Override
                public void onBlockError() {
                    Toast.makeText(getActivity(), blocked?"Unblock failed":"Block failed", Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a confirmed block state: sets the flag and label, marks the stored row for each id,
     * skipping ids with no row, and announces the change by local broadcast. IS_BLOCKED is sent as
     * the string "true" or "false", not a boolean extra.
     */
    public void blockUser(ArrayList<String> ids, boolean blocked) {
        this.blocked = blocked;
        if (blocked) {
            blockUser.setText(getString(R.string.unblock_this_ex_creep_));
            imageViewBlock.setImageResource(R.drawable.unblock);
        } else {
            blockUser.setText(getString(R.string.block_this_weirdo));
            imageViewBlock.setImageResource(R.drawable.block);
        }

        for (String id:ids) {
            FloMember member = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(id)).querySingle();
            if (member == null)
                continue;
            member.isBlocked = blocked;
            member.save();
        }
        Intent intent = new Intent("INTENT_BLOCK_USER");
        intent.putStringArrayListExtra("USER_ID", ids);
        intent.putExtra("IS_BLOCKED", blocked + "");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * Lists media shared with this member in a four-column grid. An empty or missing list only
     * sets the no-media text; otherwise the grid is built after write-storage permission is
     * granted, following a call to the host activity's createDirectories. A denial leaves the grid
     * empty.
     */
    private void fetchSharedFiles() {

        ArrayList sharedFiles = (ArrayList) Crud.getSharedFiles(senderId);
        if(sharedFiles == null || sharedFiles.size() == 0){
            textMedia.setText("No shared media");
        }else {
            final ArrayList finalSharedFiles = sharedFiles;
            Dexter.withActivity(getActivity())
                    .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            ((ActivityConversation) getActivity()).createDirectories();
                            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
                            layoutManager.setOrientation(GridLayoutManager.VERTICAL);
                            ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(getContext(), R.dimen.gridview_padding);
                            recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.setNestedScrollingEnabled(false);
                            recyclerView.addItemDecoration(itemDecoration);
                            SharedFileAdapter adapter = new SharedFileAdapter(finalSharedFiles, getActivity());
                            recyclerView.setAdapter(adapter);
                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {

                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                            // No rationale is shown; the request continues straight to the system
                            // prompt.
                            token.continuePermissionRequest();
                        }
                    }).check();
        }
    }

    /**
     * Changes only the label and icon; the blocked flag and stored rows are left alone, unlike
     * blockUser.
     */
    public void unblockUserOnUi() {
        blockUser.setText(getString(R.string.block_this_weirdo));
        imageViewBlock.setImageResource(R.drawable.block);
    }

    public void blockUserOnUi() {
        blockUser.setText(getString(R.string.unblock_this_ex_creep_));
        imageViewBlock.setImageResource(R.drawable.unblock);
    }

}
