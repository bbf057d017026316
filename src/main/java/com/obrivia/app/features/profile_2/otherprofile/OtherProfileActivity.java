/*
 * Shows another user's profile: the user is found in the local database by the id in the launching
 * intent, then refreshed from the server, and the screen also loads that user's teleport
 * submissions, streak and shared media. onCreate fills the header from the stored FloMember first.
 * fetchProfile then saves the server copy to the same row and calls populateProfile again, so
 * populateProfile has to tolerate repeated calls. One grid adapter is shared by the submission and
 * shared-media lists, and both loaders and both tab handlers swap its data. Blocking runs through
 * a confirmation dialog, the server, the stored block list, the plain and "secret"-prefixed
 * database rows, a local broadcast and the activity result.
 */
package com.obrivia.app.features.profile_2.otherprofile;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.db.Crud;
import com.obrivia.app.db.FloMember;
import com.obrivia.app.db.FloMember_Table;
import com.obrivia.app.features.chat.ProfilePicActivity;
import com.obrivia.app.features.food.ViewPagerActivity;
import com.obrivia.app.key.StringSignature;
import com.obrivia.app.misc.ItemOffsetDecoration;
import com.obrivia.app.models.profile.TeleportUserSubmission;
import com.obrivia.app.models.profile.UserProfile;
import com.obrivia.app.presenter.UserRequestsPresenter;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.Utility;
import com.obrivia.app.webview.WebViewActivity;
import com.obrivia.app.widget.TextViewVegur;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Registers itself as the adapter's submission listener in initRecyclerView, so the grid reports
 * submission taps back to this activity.
 */
public class OtherProfileActivity extends AppCompatActivity implements SharedFileAdapter.OnDeleteSubmissionClickListener {

    @BindView(R.id.imageview_icon)
    CircleImageView circularThumb;

    @BindView(R.id.phone)
    TextView textViewPhone;

    @BindView(R.id.username)
    TextView textViewUsername;

    @BindView(R.id.textView_block)
    TextView textViewBlock;

    @BindView(R.id.textView_status)
    TextView textViewStatus;

    @BindView(R.id.tv_submission_tab)
    TextViewVegur tvSubmission;

    @BindView(R.id.tv_shared_media_tab)
    TextViewVegur tvSharedMedia;

    @BindView(R.id.tv_empty_message)
    TextViewVegur tvEmptyMessage;

    @BindView(R.id.iv_crown)
    ImageView ivCrown;

    @BindView(R.id.recycler_view)
    RecyclerView commonRecyclerView;

    @BindView(R.id.profile_pic)
    ImageView profilePic;

    @BindView(R.id.block_wrapper)
    View blockWrapper;

    @BindView(R.id.shared_media)
    View sharedMedia;

    @BindView(R.id.textMedia)
    TextView textMedia;

    @BindView(R.id.tv_miles)
    TextViewVegur tvMiles;

    @BindView(R.id.textView_title1)
    TextViewVegur tvTitle1;

    @BindView(R.id.textView_heading)
    TextViewVegur tvHeading;

    @BindView(R.id.textview_description)
    TextViewVegur tvDiscription;

    @BindView(R.id.tv_faq)
    TextViewVegur tvFaq;


    /**
     * Block state of the shown member. populateProfile sets it from the stored block list, the
     * block dialog reads it when the row is tapped, and blockUser replaces it once the server
     * accepts a change.
     */
    private boolean isBlocked;
    /**
     * The row found in onCreate. When no row exists the activity finishes before any loader runs,
     * so every later use of this field sees a non-null member.
     */
    private FloMember senderMember;
    private String username;
    /**
     * Display text for the status line. An empty or null stored status is replaced by fixed
     * placeholder text.
     */
    private String status;
    /**
     * Holds the raw number or a placeholder, never null after populateProfile. The dial listener
     * in fetchProfile reads it at tap time and refuses the placeholder texts.
     */
    private String phone;
    private String senderId;
    /**
     * Base64 thumbnail of the member. It is decoded as the fallback picture whenever no submission
     * image or downloaded file is available.
     */
    private String thumb;
    /**
     * These two lists are the data the grid can show. The tab handlers and loaders decide which
     * one the adapter currently holds.
     */
    private ArrayList<String> sharedImageList = new ArrayList<>();
    private ArrayList<String> submissionImageList = new ArrayList<>();
    private SharedFileAdapter adapter;
    /**
     * Only assigned in fetchProfile. There it names the cached full-size picture that is deleted
     * when the server thumbnail differs from the stored one.
     */
    private File downloadingFile;
    private UserRequestsPresenter presenter;
    /**
     * Null until the submission request answers. The FAQ and streak-help clicks do nothing while
     * it is null.
     */
    private TeleportUserSubmission mTeleportUserSubmission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_profile_new);
        // Views must be bound before any of the calls below touch them.
        ButterKnife.bind(this);
        presenter = new UserRequestsPresenter();

        // The id may carry a "secret" marker. String.replace removes every occurrence, so
        // "secret42" becomes "42" and the plain row is looked up.
        senderId = getIntent().getStringExtra("SENDER_ID");
        if (senderId != null) {
            if (senderId.startsWith("secret")) {
                senderId = senderId.replace("secret", "");
            }
        }


        // Everything below depends on a local row. Without one the screen closes instead of
        // showing an empty profile.
        senderMember = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(senderId)).querySingle();
        if (senderMember == null) {
            finish();
        } else {
            // The stored row is shown first, so the header is filled before any network reply
            // arrives. initRecyclerView must run before the loaders because their callbacks write
            // into the adapter.
            populateProfile(senderMember);
            initRecyclerView();
            fetchProfile(senderMember);
            fetchTeleportSubmissionDetails();
            fetchSharedFiles();
        }
    }

    private void initRecyclerView() {
        // Two-column vertical grid with padding between cells. The same adapter instance serves
        // both tabs.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        RecyclerView.ItemDecoration itemDecoration = new ItemOffsetDecoration(this, R.dimen.gridview_padding);
        commonRecyclerView.setLayoutManager(gridLayoutManager);
        commonRecyclerView.setNestedScrollingEnabled(false);
        commonRecyclerView.addItemDecoration(itemDecoration);
        adapter = new SharedFileAdapter(this);
        adapter.setOnDeleteSubmissionClickListener(this);
        commonRecyclerView.setAdapter(adapter);
    }

    private void fetchTeleportSubmissionDetails() {
        // The current user's token, with null as the default when none is stored, authorizes the
        // request.
        String usertoken = PreferenceUtils.getCurrentUserToken(null);
        presenter.getTeleportSubmissionProfile(usertoken, senderId, new UserRequestsPresenter.ToGetTeleportSubmissionProfile() {
            @Override
            public void onTeleportProfileReceive(TeleportUserSubmission teleportUserSubmission) {
                // Kept for the FAQ and streak-help clicks. The null check below covers a reply
                // with no body.
                mTeleportUserSubmission = teleportUserSubmission;
                if (mTeleportUserSubmission != null) {
                    tvMiles.setText(String.valueOf(mTeleportUserSubmission.getMiles()));
                    Glide.with(OtherProfileActivity.this).load(mTeleportUserSubmission.getCrownImage()).thumbnail(0.1f).into(ivCrown);
                    // Replaces the submission list even while the shared-media tab is highlighted.
                    // A non-empty list also switches the adapter to submissions.
                    submissionImageList = mTeleportUserSubmission.getSubmissionList();
                    // With no submissions, the large picture falls back to the decoded Base64
                    // thumbnail and the grid gives way to the empty message.
                    if (submissionImageList == null || submissionImageList.size() == 0) {
                        commonRecyclerView.setVisibility(View.GONE);
                        tvEmptyMessage.setVisibility(View.VISIBLE);
                        tvEmptyMessage.setText("No submissions available yet");
                        profilePic.setImageBitmap(Utility.getBitmapFromBase64(thumb));
                    } else {
                        commonRecyclerView.setVisibility(View.VISIBLE);
                        tvEmptyMessage.setVisibility(View.GONE);
                        adapter.setDataChanged(submissionImageList, SharedFileAdapter.AdapterType.TELEPORT_SUBMISSION, SharedFileAdapter.ProfileType.OTHER_PROFILE);
                        // The first submission becomes the large picture. Tapping it later opens
                        // the pager with the whole list.
                        Glide.with(OtherProfileActivity.this).load(submissionImageList.get(0)).thumbnail(0.1f).into(profilePic);
                    }
                    // Entries 0, 1 and 2 feed the title, heading and description. A missing, null
                    // or blank entry hides its view, while a null or empty list leaves all three
                    // untouched. For example, ["Paris", " ", null] shows only the title.
                    if (teleportUserSubmission.getDescriptions() != null && teleportUserSubmission.getDescriptions().size() > 0) {
                        if (teleportUserSubmission.getDescriptions().size() > 0 && teleportUserSubmission.getDescriptions().get(0) != null && teleportUserSubmission.getDescriptions().get(0).trim().length() > 0) {
                            tvTitle1.setText(teleportUserSubmission.getDescriptions().get(0));
                        } else
                            tvTitle1.setVisibility(View.GONE);
                        if (teleportUserSubmission.getDescriptions().size() > 1 && teleportUserSubmission.getDescriptions().get(1) != null && teleportUserSubmission.getDescriptions().get(1).trim().length() > 0) {
                            tvHeading.setText(teleportUserSubmission.getDescriptions().get(1));
                        } else
                            tvHeading.setVisibility(View.GONE);
                        if (teleportUserSubmission.getDescriptions().size() > 2 && teleportUserSubmission.getDescriptions().get(2) != null && teleportUserSubmission.getDescriptions().get(2).trim().length() > 0) {
                            tvDiscription.setText(teleportUserSubmission.getDescriptions().get(2));
                        } else
                            tvDiscription.setVisibility(View.GONE);
                    }

                }
                // The streak block is shown only when the reply carries a streak. Otherwise,
                // including a null reply, it is hidden.
                if (teleportUserSubmission != null && teleportUserSubmission.getStreak() != null) {
                    findViewById(R.id.include_3).setVisibility(View.VISIBLE);

                    // Each streak count is a bit mask. Day value 5 is "101", padded to "0000101"
                    // and reversed to "1010000", so index 0 is the lowest bit: Monday and
                    // Wednesday show as complete and the other five days as incomplete.
                    String daySequence = submissionSequence(teleportUserSubmission.getStreak().getDay(), 7);
                    daySequence = new StringBuilder(daySequence).reverse().toString();

                    // Four places for weeks. Value 3 is "11", padded to "0011" and reversed to
                    // "1100", so weeks 1 and 2 are complete.
                    String weekSequence = submissionSequence(teleportUserSubmission.getStreak().getWeek(), 4);
                    weekSequence = new StringBuilder(weekSequence).reverse().toString();

                    // A single place for the month. Only the first character after reversal, which
                    // is the lowest bit, is read below.
                    String monthSequence = submissionSequence(teleportUserSubmission.getStreak().getMonth(), 1);
                    monthSequence = new StringBuilder(monthSequence).reverse().toString();


                    // dayViews, dayNames and both day icon arrays are indexed by the same i, so
                    // this string must not be longer than seven characters. Each reply sets the
                    // icon and replaces the listener of every day view.
                    for (int i = 0; i < daySequence.length(); i++) {

                        char c = daySequence.toString().charAt(i);
                        if (c == '1') {
                            ((ImageView) findViewById(dayViews[i])).setImageResource(daySelectedIcons[i]);
                            // Final copy of i so the anonymous listener reports the day it was
                            // created for.
                            final int position = i;
                            findViewById(dayViews[i]).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // streakToast is shared by all day, week and month views.
                                    // Cancelling the previous toast stops rapid taps from queueing
                                    // a chain of messages.
                                    if(streakToast != null){
                                        streakToast.cancel();
                                    }
                                    streakToast = Toast.makeText(view.getContext(), dayNames[position] + " complete", Toast.LENGTH_SHORT);
                                    streakToast.show();
                                }
                            });

                        } else {
                            ((ImageView) findViewById(dayViews[i])).setImageResource(dayUnselectedIcons[i]);
                            final int position = i;
                            findViewById(dayViews[i]).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if(streakToast != null){
                                        streakToast.cancel();
                                    }
                                    streakToast = Toast.makeText(view.getContext(), dayNames[position] + " incomplete", Toast.LENGTH_SHORT);
                                    streakToast.show();
                                }
                            });

                        }
                    }


                    // Same scheme for the four week views. The toast counts from one, so index 0
                    // reads "Week 1".
                    for (int i = 0; i < weekSequence.length(); i++) {

                        char c = weekSequence.toString().charAt(i);
                        if (c == '1') {
                            ((ImageView) findViewById(weekViews[i])).setImageResource(weekSelectedIcons[i]);
                            final int position = i;
                            findViewById(weekViews[i]).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if(streakToast != null){
                                        streakToast.cancel();
                                    }
                                    streakToast = Toast.makeText(view.getContext(), "Week " + (position + 1) + " complete", Toast.LENGTH_SHORT);
                                    streakToast.show();
                                }
                            });


                        } else {
                            ((ImageView) findViewById(weekViews[i])).setImageResource(weekUnselectedIcons[i]);
                            final int position = i;
                            findViewById(weekViews[i]).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if(streakToast != null){
                                        streakToast.cancel();
                                    }
                                    streakToast = Toast.makeText(view.getContext(), "Week " + (position + 1) + " incomplete", Toast.LENGTH_SHORT);
                                    streakToast.show();
                                }
                            });

                        }
                    }


                    // The single month view is decided by the lowest bit of the month value alone.
                    if (monthSequence.charAt(0) == '1') {
                        ((ImageView) findViewById(monthViews[0])).setImageResource(monthSelectedIcons[0]);
                        findViewById(monthViews[0]).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(streakToast != null){
                                    streakToast.cancel();
                                }
                                streakToast = Toast.makeText(view.getContext(), "Month complete", Toast.LENGTH_SHORT);
                                streakToast.show();
                            }
                        });


                    } else {
                        ((ImageView) findViewById(monthViews[0])).setImageResource(monthUnselectedIcons[0]);
                        findViewById(monthViews[0]).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(streakToast != null){
                                    streakToast.cancel();
                                }
                                streakToast = Toast.makeText(view.getContext(), "Month incomplete", Toast.LENGTH_SHORT);
                                streakToast.show();
                            }
                        });

                    }
                } else {
                    // Hiding the whole include keeps an old or empty streak from showing.
                    findViewById(R.id.include_3).setVisibility(View.GONE);
                }
            }

            @Override
            public void onTeleportProfileError() {
                // On failure the three texts are cleared and the large picture falls back to the
                // Base64 thumbnail. The streak block and grid are left as they were.
                tvTitle1.setText("");
                tvHeading.setText("");
                tvDiscription.setText("");
                profilePic.setImageBitmap(Utility.getBitmapFromBase64(thumb));
            }
        });
    }


    @OnClick(R.id.profile_pic)
    public void profilePicClicked() {
        // With no submissions, the tap opens the thumbnail viewer. Otherwise the pager receives
        // the whole list, with the first URL also passed on its own.
        if (submissionImageList == null || submissionImageList.size() == 0) {
            openProfilePic();
        } else {
            Intent intent = new Intent(this, ViewPagerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("WEB_VIEW_URL", submissionImageList.get(0));
            intent.putStringArrayListExtra("IMAGE_URLS", submissionImageList);
            startActivity(intent);
        }
    }

    /**
     * Called from onCreate with the stored row and again from fetchProfile with the server-updated
     * row. Each call resets texts, listeners and the block state, and for non-bot members restarts
     * the picture download.
     */
    private void populateProfile(final FloMember member) {
        //username
        username = member.username.equals("") ? "" : member.username;
        //status
        status = (member.status == null || member.status.equals("")) ? "Active on Flochat" : member.status;

        //phone
        phone = (member.phone == null || member.phone.equals("")) ? "Not shared with you" : member.phone;

        //thumb or avatar
        thumb = member.thumb;
        // Without a thumbnail, a nonzero placeholder id picks a stored Base64 avatar, read with
        // "1" as the default. Placeholder 0 leaves the current image unchanged.
        if (thumb == null || thumb.equals("")) {

            if (member.placeholder != 0) {
                String avatarValue = PreferenceUtils.getPlaceholder(member.placeholder + "", "1");
                Bitmap bitmap = Utility.getBitmapFromBase64(avatarValue);
                circularThumb.setImageBitmap(bitmap);
            }
        } else {
            try {
                // The "bot" member gets neither the thumbnail bitmap nor a download.
                if (!member.id.equals("bot")) {
                    Bitmap bitmap = Utility.getBitmapFromBase64(thumb);
                    circularThumb.setImageBitmap(bitmap);
                    // Storage permissions are requested before the full-size picture is written
                    // under the app's folder on external storage.
                    Dexter.withActivity(this).withPermissions(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ).withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport multipleReport) {
                            // The path matches the one fetchProfile deletes. Removing the old copy
                            // first means downloadProfilePic always writes a fresh file at the
                            // path it later loads.
                            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name));
                            File profilePicDir = new File(file.getAbsolutePath() + File.separator + "Flochat profile pic");
                            File downloadingFile = new File(profilePicDir, member.id + ".jpg");
                            if (downloadingFile.exists()) {
                                downloadingFile.delete();
                            }
                            // Must run before the download, because createNewFile fails when the
                            // profile-pic folder does not exist yet.
                            createDirectories();
                            downloadProfilePic(member.id, downloadingFile);
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                            // Continuing without showing a rationale sends the user straight to
                            // the system prompt.
                            token.continuePermissionRequest();
                        }
                    }).check();
                }
            } catch (Exception e) {
                // Any failure while decoding or starting the permission check is logged and
                // reported with a short toast. The texts below are still filled.
                e.printStackTrace();
                Toast.makeText(MainApplication.mContext, "Image is too large....", Toast.LENGTH_SHORT).show();
            }
        }

        // The header shows the username with an "@" prefix, so "alice" appears as "@alice".
        textViewUsername.setText("@".concat(username));
        textViewStatus.setText(status);
        textViewPhone.setText(phone);

        //show the number in international format
        if (phone.startsWith("+")) {
            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
            try {
                Phonenumber.PhoneNumber number = phoneNumberUtil.parse(phone, PreferenceUtils.getCountryShortCode("IN"));
                String internationalFormat = phoneNumberUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                textViewPhone.setText(internationalFormat);
            } catch (NumberParseException e1) {
                e1.printStackTrace();
            }
        }

        // The bot cannot be blocked, so its block row is hidden and no listeners are attached.
        if (member.id.equals("bot")) {
            textViewBlock.setVisibility(View.GONE);
        } else {
            // For example, with the list "12,345", id "345" counts as blocked but "34" does not.
            final String blockList = PreferenceUtils.getBlockList("");
            // Blocked state depends on whether the id is a whole entry of the stored comma-separated
            // block list.
            isBlocked = java.util.Arrays.asList(blockList.split(",")).contains(member.id);
            if (isBlocked) {
                textViewBlock.setText("UNBLOCK THIS CONTACT");
            } else {
                textViewBlock.setText("BLOCK THIS CONTACT");
            }
            // The small avatar opens the thumbnail viewer. This listener is set only for non-bot
            // members.
            circularThumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openProfilePic();
                }
            });
            blockWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isBlocked is read when the row is tapped, so the prompt follows the latest
                    // state. For username alice it reads "Block @alice?" or "Unblock alice?".
                    String blockUrl;
                    if (isBlocked) {
                        blockUrl = "Unblock ";
                    } else {
                        blockUrl = "Block @";
                    }
                    new AlertDialog.Builder(view.getContext())
                            .setMessage("" + blockUrl + username + "?")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The new list is built from the block-list string stored
                                    // at the time of this confirmation.
                                    String newBlockList = Utility.getNewBlockList(PreferenceUtils.getBlockList(""), member.id);
                                    // isBlocked here is the state before the change.
                                    // blockUserToServer sends its inverse.
                                    blockUserToServer(newBlockList, member.id, isBlocked);
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setIcon(R.mipmap.ic_launcher)
                            .show();
                }
            });
        }

    }


    private void openProfilePic() {
        // Decodes the member row's Base64 thumbnail. The bitmap extra is added only when decoding
        // produces an image, and the viewer opens either way.
        String thumb = senderMember.thumb;
        if (thumb != null && !thumb.equals("")) {
            byte[] decodedString = Base64.decode(thumb, Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            Intent profilePic = new Intent(this, ProfilePicActivity.class);
            profilePic.putExtra("user_id", senderMember.id);
            profilePic.putExtra("user_name", senderMember.name);
            if (decodedByte != null) {
                profilePic.putExtra("profile_pic_bitmap", decodedByte);
            }
            startActivity(profilePic);
        } else
            Utility.showToast(OtherProfileActivity.this, getResources().getString(R.string.profile_pic_no_image));
    }

    /**
     * For an empty id, shows the Base64 thumbnail instead. Otherwise it creates the target file
     * and starts the transfer through Utility.
     */
    private void downloadProfilePic(String itemId, final File file) {
        try {

            if (itemId == null || itemId.equals("")) {
                Bitmap bitmap = Utility.getBitmapFromBase64(thumb);
                circularThumb.setImageBitmap(bitmap);
            } else {
                file.createNewFile();
                TransferObserver observer = Utility.downloadCompressedToAmazon1280(MainApplication.mContext, file, itemId);
                // When Utility returns no observer, no listener is attached and the avatar keeps
                // the decoded thumbnail.
                if (observer != null)
                    observer.setTransferListener(new TransferListener() {
                        @Override
                        public void onStateChanged(int id, TransferState state) {
                            if (state.equals(TransferState.FAILED)) {

                            }
                            // Completion can arrive after the user has left the screen, so a
                            // finishing activity is skipped.
                            if (state.equals(TransferState.COMPLETED)) {
                                if (!OtherProfileActivity.this.isFinishing()) {
                                    // Memory and disk caches are bypassed and the file's
                                    // modification time is used as the signature. This stops a new
                                    // download at the same path from being served as an older
                                    // cached image.
                                    Glide.with(OtherProfileActivity.this).load(file.getAbsolutePath())
                                            .apply(new RequestOptions()
                                                    .fitCenter().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                                                    .signature(new StringSignature(file.lastModified()))).into(circularThumb);
                                }
                            }
                        }

                        @Override
                        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

                        }

                        @Override
                        public void onError(int id, Exception ex) {

                        }
                    });
            }

        } catch (Exception e) {
            // Failures in creating the file or starting the transfer are only logged, and the
            // thumbnail stays in place.
            e.printStackTrace();
        }

    }


    /**
     * Sends the new list together with the inverted state; for example, isBlocked false sends
     * true, meaning block. A non-cancelable progress dialog holds the screen until one of the
     * callbacks dismisses it.
     */
    private void blockUserToServer(final String blockList, final String userId, final boolean isBlocked) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Processing request");
        progressDialog.setCancelable(false);
        progressDialog.show();
        String usertoken = PreferenceUtils.getCurrentUserToken(null);
        try {
            presenter.postUserBlock(usertoken, blockList, userId, !isBlocked, new UserRequestsPresenter.ToBlockUser() {
                @Override
                public void onBlockSuccess() {
                    progressDialog.dismiss();
                    // Both the plain id and its "secret" form are updated, matching the prefix
                    // that onCreate strips.
                    ArrayList<String> ids = new ArrayList<String>();
                    ids.add(userId);
                    ids.add("secret" + userId);
                    // The list is stored only after the server accepts the change, so a failed
                    // request leaves the local list, rows and label unchanged.
                    PreferenceUtils.setBlockList(blockList);
                    blockUser(ids, !isBlocked, userId);
                }

                @Override
                public void onBlockError() {
                    // isBlocked is the old state, so a failed unblock attempt reads "Unblock
                    // failed".
                    Toast.makeText(OtherProfileActivity.this, isBlocked ? "Unblock failed" : "Block failed", Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Applies a confirmed change. It updates the label, sets the activity result so the caller
     * receives the new state and user id, saves each matching row, and broadcasts the ids with
     * IS_BLOCKED as the string "true" or "false".
     */
    public void blockUser(ArrayList<String> ids, final boolean isBlocked, String userId) {

        this.isBlocked = isBlocked;
        textViewBlock.setText(isBlocked ? "UNBLOCK THIS CONTACT" : "BLOCK THIS CONTACT");

        Intent returnIntent = new Intent();
        returnIntent.putExtra("isBlocked", isBlocked);
        returnIntent.putExtra("userId", userId);
        // Each call replaces the earlier result, so the caller sees only the last change made on
        // this screen.
        setResult(RESULT_OK, returnIntent);

        for (String id : ids) {
            FloMember member = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(id)).querySingle();
            // A missing row is skipped; the remaining ids are still updated and the broadcast is
            // sent.
            if (member == null) continue;
            member.isBlocked = isBlocked;
            member.save();
        }
        final Intent intent = new Intent("INTENT_BLOCK_USER");
        intent.putStringArrayListExtra("USER_ID", ids);
        intent.putExtra("IS_BLOCKED", "" + isBlocked);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Refreshes the stored row from the server, then applies the phone and username texts and the
     * dial listener.
     */
    private void fetchProfile(final FloMember member) {
        try {
            String usertoken = PreferenceUtils.getCurrentUserToken(null);

            presenter.getUserProfile(usertoken, senderId, new UserRequestsPresenter.ToGetProfiles() {
                @Override
                public void onProfileReceived(ArrayList<UserProfile> profileArrayList) {
                    //update variables
                    UserProfile profile = profileArrayList.get(0);

                    assert member != null;
                    member.username = profile.getUsername();
                    member.pictureUrl = profile.getProfilePic();
                    // A changed or newly set thumbnail makes the cached full-size picture stale,
                    // so it is deleted. An unchanged thumbnail keeps the file.
                    if (member.thumb == null || !member.thumb.equals(profile.getThumb())) {
                        downloadingFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name) + File.separator + "Flochat profile pic/" + member.id + ".jpg");
                        if (downloadingFile.exists()) {
                            downloadingFile.delete();
                        }
                    }
                    member.thumb = profile.getThumb();
                    member.status = profile.getStatus();
                    member.placeholder = profile.getPlaceHolderId();
                    // Stored as "os:build"; for example, os "A" and build "7" give "A:7".
                    member.presence = profile.getOsType() + ":" + profile.getBuildVersion();

                    // The row is saved before repainting, so the database and the screen show the
                    // same values.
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


        // These lines run as soon as the request is issued, not when the reply arrives. The
        // username they set has no "@" prefix, unlike populateProfile's text, until
        // populateProfile runs again.
        if (username != null) {
            textViewUsername.setText(username);
        }
        if (phone != null) {
            textViewPhone.setText(phone.equals("") ? "Phone number not shared with you" : phone);
        }

        // Reads the phone field at tap time, so it uses the value from the latest populateProfile,
        // which is the raw number rather than the formatted text shown. ACTION_DIAL only opens the
        // dialer with the number filled in; it places no call.
        textViewPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!phone.equals("") && !phone.equalsIgnoreCase("Phone number not shared with you") && !phone.equalsIgnoreCase("Not shared with you")) {
                    try {
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:" + phone));
                        startActivity(callIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }


    private void fetchSharedFiles() {
        // Shared files come from the local database. The cast requires the returned list to be an
        // ArrayList.
        sharedImageList = (ArrayList<String>) Crud.getSharedFiles(senderId);

        // With nothing shared, only the media label changes. The grid and its adapter are not
        // touched.
        if (sharedImageList == null || sharedImageList.size() == 0) {
            textMedia.setText("NO SHARED MEDIA");
        } else {
            // The adapter is filled only after write permission is granted. A denial leaves the
            // grid showing whatever it held.
            Dexter.withActivity(this)
                    .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            OtherProfileActivity.this.createDirectories();
                            // Whichever of this call and the submission reply runs last decides
                            // what the grid shows. The tab colours are not changed here.
                            adapter.setDataChanged(sharedImageList, SharedFileAdapter.AdapterType.SHARED_MEDIA, SharedFileAdapter.ProfileType.OTHER_PROFILE);
                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                            token.continuePermissionRequest();
                        }
                    }).check();
        }
    }

    @Override
    public void onSubmissionImageClick(String filePath, int position) {

    }


    /**
     * Creates the app folder on external storage and its subfolders. mkdir makes one level only,
     * so the app folder must be created first, and mkdir results are not checked.
     */
    public void createDirectories() {

        File sdCard = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name));
        File picturesdir = new File(sdCard.getAbsolutePath() + File.separator + "Flochat Images");
        File avatarDir = new File(sdCard.getAbsolutePath() + File.separator + "Flochat profile pic");
        File filesDir = new File(sdCard.getAbsolutePath() + File.separator + "Flochat File");
        File documentsDir = new File(sdCard.getAbsolutePath() + File.separator + "Flochat Documents");
        File musicDir = new File(sdCard.getAbsolutePath() + File.separator + "Flochat Audio");
        File videoDir = new File(sdCard.getAbsolutePath() + File.separator + "Flochat Video");
        File sentDir = new File(sdCard.getAbsolutePath() + File.separator + "sent");
        File tempDir = new File(sdCard.getAbsolutePath() + File.separator + "temp");

        // Empty .nomedia files keep the media scanner out of the profile-pic and sent folders.
        File nomediaAvatar = new File(avatarDir.getAbsolutePath() + File.separator + ".nomedia");
        File nomediaSent = new File(sentDir.getAbsolutePath() + File.separator + ".nomedia");
        File nomediaVideo = new File(sentDir.getAbsolutePath() + File.separator + ".nomedia");


        // The parent folder comes first, because every mkdir below needs it to exist.
        if (!sdCard.exists()) {
            sdCard.mkdir();
        }
        if (!picturesdir.exists()) {
            picturesdir.mkdir();
        }
        if (!filesDir.exists()) {
            filesDir.mkdir();
        }
        if (!sentDir.exists()) {
            sentDir.mkdir();
        }
        if (!documentsDir.exists()) {
            documentsDir.mkdir();
        }
        if (!musicDir.exists()) {
            musicDir.mkdir();
        }
        if (!videoDir.exists()) {
            videoDir.mkdir();
        }
        if (!avatarDir.exists()) {
            avatarDir.mkdir();
        }
        if (!tempDir.exists()) {
            tempDir.mkdir();
        }

        // A failed marker file is only logged. The remaining markers are still attempted.
        if (!nomediaAvatar.exists()) {
            try {
                nomediaAvatar.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (!nomediaSent.exists()) {
            try {
                nomediaSent.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (!nomediaVideo.exists()) {
            try {
                nomediaVideo.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Opens the URL in the in-app web view. If the activity cannot be started, a toast is shown
     * instead.
     */
    private void showWebview(String url) {
        try {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("WEB_VIEW_URL", url);
            startActivity(intent);
        } catch (Exception e) {
            Utility.showToast(this, getResources().getString(R.string.You_need_a_legit_browser_to_read_the_long_ass_terms_and_conditions));
            e.printStackTrace();
        }
    }

    @OnClick(R.id.tv_faq)
    public void onKnowHowClick() {
        // Does nothing until the submission reply has arrived.
        if (mTeleportUserSubmission != null)
            showWebview(mTeleportUserSubmission.getHelpURL());
    }


    @OnClick(R.id.ivBack)
    public void backButton() {
        finish();
    }


    @OnClick(R.id.tv_submission_tab)
    public void onSubmissionTabClick() {
        // Highlights the submission tab and greys out the other tab.
        tvSubmission.setTextColor(Color.parseColor("#722FF2"));
        tvSharedMedia.setTextColor(Color.parseColor("#FF999999"));

        // Shows the empty message for a null or empty submission list. Otherwise it switches the
        // adapter back to submissions.
        if (submissionImageList == null || submissionImageList.size() == 0) {
            commonRecyclerView.setVisibility(View.GONE);
            tvEmptyMessage.setVisibility(View.VISIBLE);
            tvEmptyMessage.setText("No submissions available yet");
        } else {
            commonRecyclerView.setVisibility(View.VISIBLE);
            adapter.setDataChanged(submissionImageList, SharedFileAdapter.AdapterType.TELEPORT_SUBMISSION, SharedFileAdapter.ProfileType.OTHER_PROFILE);
            tvEmptyMessage.setVisibility(View.GONE);
        }
    }


    @OnClick(R.id.tv_shared_media_tab)
    public void onSharedMediaTabClick() {

        // Highlights the shared-media tab and greys out the submission tab.
        tvSubmission.setTextColor(Color.parseColor("#FF999999"));
        tvSharedMedia.setTextColor(Color.parseColor("#722FF2"));
        // Shows the empty message for a null or empty shared list. Otherwise it switches the
        // adapter to shared media.
        if (sharedImageList == null || sharedImageList.size() == 0) {
            commonRecyclerView.setVisibility(View.GONE);
            tvEmptyMessage.setVisibility(View.VISIBLE);
            tvEmptyMessage.setText("No shared media");
        } else {
            commonRecyclerView.setVisibility(View.VISIBLE);
            adapter.setDataChanged(sharedImageList, SharedFileAdapter.AdapterType.SHARED_MEDIA, SharedFileAdapter.ProfileType.OTHER_PROFILE);
            tvEmptyMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the last streak toast so the next tap can cancel it.
     */
    private Toast streakToast;
    /**
     * Index i in dayViews, dayNames and both day icon arrays refers to the same day. Index 0,
     * Monday, is read from the lowest streak bit.
     */
    int[] dayViews = {R.id.day1, R.id.day2, R.id.day3, R.id.day4, R.id.day5, R.id.day6, R.id.day7};
    String[] dayNames = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
    int[] dayUnselectedIcons = {R.drawable.streak_day_unselected_1, R.drawable.streak_day_unselected_2, R.drawable.streak_day_unselected_3, R.drawable.streak_day_unselected_4, R.drawable.streak_day_unselected_5, R.drawable.streak_day_unselected_6, R.drawable.streak_day_unselected_7};
    int[] daySelectedIcons = {R.drawable.streak_day_selected_1, R.drawable.streak_day_selected_2, R.drawable.streak_day_selected_3, R.drawable.streak_day_selected_4, R.drawable.streak_day_selected_5, R.drawable.streak_day_selected_6, R.drawable.streak_day_selected_7};

    /**
     * Week views and icons, aligned by index, with index 0 read from the lowest bit of the week
     * value.
     */
    int[] weekViews = {R.id.week1, R.id.week2, R.id.week3, R.id.week4};
    int[] weekUnselectedIcons = {R.drawable.streak_week_unselected_1, R.drawable.streak_week_unselected_2, R.drawable.streak_week_unselected_3, R.drawable.streak_week_unselected_4};
    int[] weekSelectedIcons = {R.drawable.streak_week_selected_1, R.drawable.streak_week_selected_2, R.drawable.streak_week_selected_3, R.drawable.streak_week_selected_4};

    /**
     * A single month view; only index 0 of these arrays is used.
     */
    int[] monthViews = {R.id.month};
    int[] monthUnselectedIcons = {R.drawable.streak_month_unselected_1};
    int[] monthSelectedIcons = {R.drawable.streak_month_selected_1};


    // Binary form of value, left-padded with zeros to maxPlaces digits
    private String submissionSequence(int value, int maxPlaces) {
        // maxPlaces is a minimum width. Value 5 with 7 places gives "0000101", while a value
        // needing more bits, or a negative one with 32 bits, comes back unpadded and unshortened.
        String binary = Integer.toBinaryString(value);
        int deficit = maxPlaces - binary.length();
        // Prepends one zero per missing digit. A deficit of zero or less skips the loop.
        for (int i = 1; i <= deficit; i++) {
            binary = "0" + binary;
        }
        return binary;
    }

    @OnClick(R.id.imageView)
    public void onViewClicked() {
        // Opens the streak help page only after a reply that carries a streak.
        if (mTeleportUserSubmission != null && mTeleportUserSubmission.getStreak() != null)
            Utility.showWebview(OtherProfileActivity.this, mTeleportUserSubmission.getStreak().getHelp());
    }
}
