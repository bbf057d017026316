/*
 * Shows a user's profile in a bottom sheet and offers chat, audio call, video call and teleport
 * actions for that user. setupDialog sizes the sheet, binds views with ButterKnife, reads a
 * TeleportUser from the "USER" argument, fills in the name, descriptions, images, a three-column
 * picture grid and the day, week and month streak icons. The click handlers check friendship and
 * whether the profile has a video URL before building an Intent into the shared startIntent field.
 * For calls and teleport, that Intent is started only after Dexter reports that the camera, audio
 * and storage permissions are all granted. createFloMember also saves or updates a local FloMember
 * row for the user through DBFlow before a chat or teleport starts.
 */
package com.obrivia.app.features.landingpage;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.obrivia.app.R;
import com.obrivia.app.db.FloMember;
import com.obrivia.app.db.FloMember_Table;
import com.obrivia.app.features.audiocalling.AudioConferenceCallingActivity;
import com.obrivia.app.features.conversation.ActivityConversation;
import com.obrivia.app.features.food.ViewPagerActivity;
import com.obrivia.app.features.videocalling.ConnectActivity;
import com.obrivia.app.features.videocalling.VideoConferenceCallingActivity;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;
import com.obrivia.app.utils.Utility;
import com.obrivia.app.widget.TextViewVegur;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

/**
 * The fragment's arguments must hold a serializable TeleportUser under "USER"; most handlers
 * dereference the user field that setupDialog fills from it.
 */
public class BottomSheetVipProfile extends BottomSheetDialogFragment {

    @BindView(R.id.tv_teleport)
    TextView textViewTeleport;
    @BindView(R.id.ll_chat)
    LinearLayout llChat;
    @BindView(R.id.ll_video)
    LinearLayout llVideo;
    @BindView(R.id.ll_audio)
    LinearLayout llAudio;
    @BindView(R.id.tv_faq)
    TextViewVegur tvFaq;
    View rootView;
    TeleportUser user;
    Unbinder unbinder;
    /**
     * The block list is read once, when the fragment instance is created, so later preference
     * changes are not seen by this instance.
     */
    final String blockList = PreferenceUtils.getBlockList("");
    String sampleImageUrls[] = {
            "http://images.example/contributors/sample-author/headshot.jpg",
            "http://img4.looper.com/img/gallery/the-untold-truth-of-the-alaskan-bush-people/matt-brown-went-to-rehab-to-cope-with-heavy-drinking-1496955913.jpg",
            "http://img1.looper.com/img/gallery/the-untold-truth-of-the-alaskan-bush-people/they-might-be-fraudsters-1496955913.jpg",
            "http://img2.looper.com/img/gallery/the-untold-truth-of-the-alaskan-bush-people/they-called-a-major-tourist-destination-home-for-years-1496955913.jpg"
    };
    /**
     * Filled from the user's submissions in setupDialog. The same list backs the picture grid and
     * is passed to the image viewer, so it stays empty when the user has no submissions.
     */
    ArrayList<String> imageUrls = new ArrayList<>();
    private Activity activity;
    /**
     * The last accepted call or teleport click time in milliseconds. Video, audio and teleport
     * share it, so any two of them less than 1000 ms apart count as a double tap.
     */
    private Long mLastClickTime = 0l;
    private String youtubeVideoUrl = "";
    /**
     * Built by makeVideoCall, makeAudioCall, startTeleportCall or startChat. The permission
     * listener reads it later, so it must be set before checkPermissionAndTeleport runs.
     */
    private Intent startIntent = null;


    @Override
    public void setupDialog(Dialog dialog, int style) {
        // The view is inflated without a parent and then set as the dialog content. Only after
        // that does rootView have the parent that BottomSheetBehavior.from needs.
        rootView = View.inflate(getContext(), R.layout.profile_detailed, null);
        dialog.setContentView(rootView);
        BottomSheetBehavior behavior = BottomSheetBehavior.from((View) rootView.getParent());
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // visibleHeight removes the navigation bar when there are soft keys, and softKeyDiff adds
        // it back. The net result is the screen height minus the status bar. For example, 1920 −
        // 144 − 72 + 144 = 1848 px.
        int height = visibleHeight(size.y) + softKeyDiff();
        View bottomSheet = rootView.findViewById(R.id.bottom_sheet);
        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
        layoutParams.height = height;
        bottomSheet.requestLayout();
        // Giving the peek height the same value as the sheet's layout height makes the sheet open
        // at full size instead of stopping half way.
        behavior.setPeekHeight(height);
        // Binding happens after inflation so that the @BindView and @OnClick targets exist. The
        // returned Unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);
        Bundle bundle = getArguments();
        user = (TeleportUser) bundle.getSerializable("USER");
        if (user != null) {
            ((TextView) rootView.findViewById(R.id.profile_name)).setText(user.getUsername());
            if (user.getDescriptions() != null && user.getDescriptions().size() > 0) {
                // Only the first two descriptions are shown. A null or whitespace-only entry hides
                // its TextView instead of leaving a blank line.
                if (user.getDescriptions().size() > 0 && user.getDescriptions().get(0) != null && user.getDescriptions().get(0).trim().length() > 0) {
                    ((TextView) rootView.findViewById(R.id.description_1)).setText(user.getDescriptions().get(0));
                } else {
                    rootView.findViewById(R.id.description_1).setVisibility(View.GONE);
                }
                if (user.getDescriptions().size() > 1 && user.getDescriptions().get(1) != null && user.getDescriptions().get(1).trim().length() > 0) {
                    ((TextView) rootView.findViewById(R.id.description_2)).setText(user.getDescriptions().get(1));
                } else {
                    rootView.findViewById(R.id.description_2).setVisibility(View.GONE);
                }
            } else {
                ((TextView) rootView.findViewById(R.id.profile_name)).setText(user.getUsername());
                ((TextView) rootView.findViewById(R.id.description_1)).setText(user.getStatus());
            }
            ImageView lastUpload = (ImageView) rootView.findViewById(R.id.last_upload);
            // With submissions, the avatar is decoded from the Base64 thumb and the last-upload
            // tile shows the first submission. Without them, both images load the thumb file
            // through Glide.
            if (user.getSubmissions() != null && user.getSubmissions().length > 0) {
                ((ImageView) rootView.findViewById(R.id.avatar)).setImageBitmap(Utility.getBitmapFromBase64(user.getPlaceHolderId(), user.getThumb()));
                Glide.with(lastUpload.getContext()).load(user.getSubmissions()[0]).into(lastUpload);
                // Only this branch fills imageUrls. Without submissions the grid below has no
                // items, and openLastUploads returns early.
                imageUrls.addAll(Arrays.asList(user.getSubmissions()));
            } else {
                Glide.with(((ImageView) rootView.findViewById(R.id.avatar)).getContext()).load(user.getThumbFile()).into(((ImageView) rootView.findViewById(R.id.avatar)));
                Glide.with(lastUpload.getContext()).load(user.getThumbFile()).into(lastUpload);
            }
            final StaggeredGridLayoutManager swmanager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
            RecyclerView recyclerViewPictures = (RecyclerView) rootView.findViewById(R.id.recycler_secondary_pictures);
            recyclerViewPictures.setLayoutManager(swmanager);
            // Turning off nested scrolling lets the sheet's outer scrolling container handle
            // scrolling, so the grid does not scroll on its own.
            recyclerViewPictures.setNestedScrollingEnabled(false);
            recyclerViewPictures.setAdapter(new RecyclerSecondaryPicturesAdapter(imageUrls));
            populateStreak(user);
        }
    }

    /**
     * Shows the streak block only when the user has a streak. Each day, week or month icon gets
     * its selected or unselected drawable and a click listener that shows a toast.
     */
    private void populateStreak(TeleportUser user) {
        if (user.getStreak() != null) {
            rootView.findViewById(R.id.include_3).setVisibility(View.VISIBLE);
            String dayString = submissionSequence(user.getStreak().getDay(), 7);
            // The bits are reversed so that the least significant bit maps to index 0. For
            // example, day 5 becomes "0000101", then "1010000", so Monday (index 0) and Wednesday
            // (index 2) are shown as complete.
            String day = new StringBuilder(dayString).reverse().toString();
            String weekString = submissionSequence(user.getStreak().getWeek(), 4);
            // Week 3 becomes "0011", which reverses to "1100", so weeks 1 and 2 are marked
            // complete and weeks 3 and 4 incomplete.
            String week = new StringBuilder(weekString).reverse().toString();
            String monthString = submissionSequence(user.getStreak().getMonth(), 1);
            String month = new StringBuilder(monthString).reverse().toString();
            // The loop runs over the string's length and indexes arrays of seven entries. Only
            // values from 0 to 127 produce exactly seven characters.
            for (int i = 0; i < day.length(); i++) {
                if (day.charAt(i) == '1') {
                    ((ImageView) rootView.findViewById(dayViewIds[i])).setImageResource(daySelectedIcons[i]);
                    final int position = i;
                    rootView.findViewById(dayViewIds[i]).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Cancelling the previous toast stored in the shared streakToast field
                            // makes quick taps replace the message rather than queue several
                            // toasts.
                            if (streakToast != null) {
                                streakToast.cancel();
                            }
                            streakToast = Toast.makeText(view.getContext(), dayNames[position] + " complete", Toast.LENGTH_SHORT);
                            streakToast.show();
                        }
                    });
                } else {
                    ((ImageView) rootView.findViewById(dayViewIds[i])).setImageResource(dayUnselectedIcons[i]);
                    final int position = i;
                    rootView.findViewById(dayViewIds[i]).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (streakToast != null) {
                                streakToast.cancel();
                            }
                            streakToast = Toast.makeText(view.getContext(), dayNames[position] + " incomplete", Toast.LENGTH_SHORT);
                            streakToast.show();
                        }
                    });
                }
            }
            for (int i = 0; i < week.length(); i++) {
                if (week.charAt(i) == '1') {
                    ((ImageView) rootView.findViewById(weekViewIds[i])).setImageResource(weekSelectedIcons[i]);
                    final int position = i;
                    rootView.findViewById(weekViewIds[i]).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (streakToast != null) {
                                streakToast.cancel();
                            }
                            streakToast = Toast.makeText(view.getContext(), "Week " + (position + 1) + " complete", Toast.LENGTH_SHORT);
                            streakToast.show();
                        }
                    });
                } else {
                    ((ImageView) rootView.findViewById(weekViewIds[i])).setImageResource(weekUnselectedIcons[i]);
                    final int position = i;
                    rootView.findViewById(weekViewIds[i]).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (streakToast != null) {
                                streakToast.cancel();
                            }
                            streakToast = Toast.makeText(view.getContext(), "Week " + (position + 1) + " incomplete", Toast.LENGTH_SHORT);
                            streakToast.show();
                        }
                    });
                }
            }

            // The month is padded to a single bit. A value of 0 gives "0" and shows the unselected
            // icon, and 1 gives "1" and shows the selected one.
            if (month.charAt(0) == '1') {
                ((ImageView) rootView.findViewById(monthViewIds[0])).setImageResource(monthSelectedIcons[0]);
                rootView.findViewById(monthViewIds[0]).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (streakToast != null) {
                            streakToast.cancel();
                        }
                        streakToast = Toast.makeText(view.getContext(), "Month complete", Toast.LENGTH_SHORT);
                        streakToast.show();
                    }
                });
            } else {
                ((ImageView) rootView.findViewById(monthViewIds[0])).setImageResource(monthUnselectedIcons[0]);
                rootView.findViewById(monthViewIds[0]).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (streakToast != null) {
                            streakToast.cancel();
                        }
                        streakToast = Toast.makeText(view.getContext(), "Month incomplete", Toast.LENGTH_SHORT);
                        streakToast.show();
                    }
                });
            }
        } else {
            // Without a streak the whole block is hidden, so none of the streak views get
            // listeners.
            rootView.findViewById(R.id.include_3).setVisibility(View.GONE);
        }
    }

    // Binary form of the streak value, left-padded with zeros to the required length
    private String submissionSequence(int streak, int reqLen) {
        String s = Integer.toBinaryString(streak);
        int n = reqLen - s.length();
        // For streak 5 and reqLen 7, the binary "101" gives n = 4, so four zeros are added to make
        // "0000101". If the binary form is already longer than reqLen, n is negative and the
        // string is returned unchanged.
        for (int i = 1; i <= n; i++)
            s = "0" + s;
        return s;
    }

    @OnClick(R.id.last_upload)
    public void openLastUpload() {
        // Passing null makes openLastUploads open the viewer at the first submission.
        openLastUploads(null);
    }

    private void openLastUploads(String selectedUrl) {
        // There is nothing to show without submissions. The check on getActivity() avoids building
        // an Intent once the fragment is detached.
        if (user.getSubmissions() == null || user.getSubmissions().length <= 0) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), ViewPagerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The selected URL, or else the first submission, becomes the starting page. The full
        // imageUrls list is sent with it so the viewer can page through all of them.
        if (selectedUrl == null)
            intent.putExtra("WEB_VIEW_URL", user.getSubmissions()[0]);
        else
            intent.putExtra("WEB_VIEW_URL", selectedUrl);
        intent.putStringArrayListExtra("IMAGE_URLS", imageUrls);
        startActivity(intent);
    }

    /**
     * Displays each URL in the list it was given, which setupDialog passes as imageUrls.
     * getItemCount follows the list's current size.
     */
    class RecyclerSecondaryPicturesAdapter extends RecyclerView.Adapter<SecondaryPicturesViewHolder> {

        List<String> pictures;

        RecyclerSecondaryPicturesAdapter(List<String> pictures) {
            this.pictures = pictures;
        }

        @Override
        public SecondaryPicturesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_secondary_picture, parent, false);
            return new SecondaryPicturesViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SecondaryPicturesViewHolder holder, int position) {
            // Each bind loads the image and also replaces the click listener, so a recycled holder
            // always opens the URL it shows now.
            holder.loadImage(pictures.get(position));
        }

        @Override
        public int getItemCount() {
            return pictures.size();
        }
    }

    /**
     * Holds the single ImageView of image_secondary_picture. Its rootView field is the item view,
     * not the fragment's rootView.
     */
    class SecondaryPicturesViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        View rootView;

        SecondaryPicturesViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image_secondary_picture);
            this.rootView = itemView;
        }

        void loadImage(final String url) {
            // thumbnail(0.1f) first shows a copy at one tenth of the size while the full image
            // loads.
            Glide.with(imageView.getContext()).load(url).thumbnail(0.1f).into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The viewer opens at the tapped image and receives the whole imageUrls list.
                    openLastUploads(url);
                }
            });
        }

    }

    @OnClick({R.id.ll_chat, R.id.ll_video, R.id.ll_audio, R.id.ll_teleport})
    public void onViewClicked(View view) {
        Timber.wtf("onViewClicked");
        // A profile with a non-empty video URL counts as external. Chat, video and audio need a
        // friend profile that is not external, while teleport accepts either a friend or an
        // external profile.
        boolean isExternalProfile = user.getVideoUrl() != null && !user.getVideoUrl().equals("");
        switch (view.getId()) {
            case R.id.ll_chat:
                // Chat goes to createFloMember first so that the local row exists and the title
                // can use a stored name. startChat then launches at once, without the permission
                // check.
                if (user.isFriend() && !isExternalProfile) {
                    startChat(createFloMember());
                } else {
                    showAlertDialog("You need more FloMiles!\nTo get in touch with the FloStars you need some currency");
                }
                break;
            case R.id.ll_video:
                if (user.isFriend() && !isExternalProfile) {
                    // A tap within 1000 ms of the last accepted call or teleport click does
                    // nothing and does not update the timestamp.
                    if (System.currentTimeMillis() - mLastClickTime >= 1000) {
                        mLastClickTime = System.currentTimeMillis();
                        if (isExternalProfile) {
                            new SingletonCleverTap(" Called influencer/VIP", " Type of call", "Video", "Profile type", "VIP Profile");
                        } else if (!user.isFriend()) {
                            new SingletonCleverTap(" Called influencer/VIP", " Type of call", "Video", "Profile type", " Influencer");
                        }
                        // The order matters: makeVideoCall must fill startIntent before
                        // checkPermissionAndTeleport, because the permission listener starts
                        // whatever startIntent holds when the result arrives.
                        makeVideoCall();
                        checkPermissionAndTeleport();
                    }
                } else{
                    showAlertDialog("You need more FloMiles!\nTo get in touch with the FloStars you need some currency");
                }
                break;
            case R.id.ll_audio:
                if (user.isFriend() && !isExternalProfile) {
                    if (System.currentTimeMillis() - mLastClickTime >= 1000) {
                        mLastClickTime = System.currentTimeMillis();
                        if (isExternalProfile) {
                            new SingletonCleverTap(" Called influencer/VIP", " Type of call", "Audio", "Profile type", "VIP Profile");
                        } else if (!user.isFriend()) {
                            new SingletonCleverTap(" Called influencer/VIP", " Type of call", "Audio", "Profile type", " Influencer");
                        }
                        // As with video, the audio Intent is built first and launched only after
                        // all three permissions are granted.
                        makeAudioCall();
                        checkPermissionAndTeleport();
                    }
                } else{
                    showAlertDialog("You need more FloMiles!\nTo get in touch with the FloStars you need some currency");
                }
                break;
            case R.id.ll_teleport:
                // Any user who is not a friend must have a video URL to reach this branch.
                // Everyone else gets the FloMiles dialog.
                if (user.isFriend() || isExternalProfile) {
                    if (isExternalProfile) {
                        new SingletonCleverTap("Teleported with influencer or VIP", "TYPE", "VIP Profile", "Profile Name", user.getUsername());
                    } else if (!user.isFriend()) {
                        new SingletonCleverTap("Teleported with influencer or VIP", "TYPE", "VIP Profile", "Profile Name", user.getUsername());
                    }
                    if (System.currentTimeMillis() - mLastClickTime >= 1000) {
                        mLastClickTime = System.currentTimeMillis();
                        // createFloMember saves or updates the local row and returns the title for
                        // the teleport Intent, which is started after the permission check.
                        startTeleportCall(createFloMember());
                        checkPermissionAndTeleport();
                    }
                } else{
                    showAlertDialog("You need more FloMiles!\nTo get in touch with the FloStars you need some currency");
                }
                break;
            default:
                Toast.makeText(activity, "You can't start chat with the person who is not in your contact", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void showAlertDialog(String message) {
        // The dialog is built on getActivity(), so it needs the fragment to be attached. Its only
        // button simply cancels it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    private String createFloMember() {
        // Looks up the locally stored member whose id equals the user's id, returning at most one
        // row or null.
        FloMember floMember = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(user.getId())).querySingle();
        String title = user.getUsername();
        // A stored non-empty name wins over the username as the title, and it is computed before
        // any row is changed. For a new row the name is set to the username, so the title is the
        // username either way.
        if (floMember != null && (floMember.name != null && !floMember.name.equals(""))) {
            title = floMember.name;
        }
        // A new row copies every profile field and takes the username as its name. The
        // existing-row branch below refreshes the same fields but keeps the stored name.
        if (floMember == null) {
            floMember = new FloMember();
            floMember.id = user.getId();
            floMember.username = user.getUsername();
            floMember.thumb = user.getThumb();
            floMember.name = user.getUsername();
            floMember.status = user.getStatus();
            floMember.placeholder = user.getPlaceHolderId();
            // This is a lookup of a whole entry of the block-list string.
            floMember.isBlocked = java.util.Arrays.asList(blockList.split(",")).contains(user.getId());
            String presence = user.getOsType() + ":" + user.getBuildVersion();
            floMember.presence = presence;
            floMember.save();
        } else {
            floMember.id = user.getId();
            floMember.username = user.getUsername();
            floMember.thumb = user.getThumb();
            floMember.status = user.getStatus();
            floMember.placeholder = user.getPlaceHolderId();
            // The user's id is blocked only when it equals one whole comma-separated entry. For
            // example, with "a,b", the id "b" is blocked but "ab" is not.
            floMember.isBlocked = java.util.Arrays.asList(blockList.split(",")).contains(user.getId());
            // Presence is stored as the OS type and build version joined by a colon, for example
            // "android:42".
            String presence = user.getOsType() + ":" + user.getBuildVersion();
            floMember.presence = presence;
            floMember.save();
        }
        return title;
    }

    private void startTeleportCall(String title) {
        // Builds the teleport Intent but does not start it. checkPermissionAndTeleport launches it
        // after the permission check.
        startIntent = new Intent(getActivity(), ConnectActivity.class);
        startIntent.putExtra("TITLE", title);
        startIntent.putExtra("SENDER_ID", user.getId());
        startIntent.putExtra("THUMB", user.getThumb());
        // BURST is added only for a non-zero start time and MODULUS only for a positive value, so
        // the receiver can treat a missing extra as unset.
        if (user.getBurstStartTime() != 0)
            startIntent.putExtra("BURST", user.getBurstStartTime());
        if (user.getModulus() > 0)
            startIntent.putExtra("MODULUS", user.getModulus());
        startIntent.putExtra("IS_FROM_LANDING", true);
        startIntent.putExtra("Type", "TELEPORT");
        // The YouTube video id is taken from the user's video URL with Utility.getYoutubeVideoId
        // and passed even when that URL is empty.
        startIntent.putExtra("YOUTUBE_VIDEO_ID", Utility.getYoutubeVideoId(user.getVideoUrl()));
    }

    private void makeAudioCall() {
        new SingletonCleverTap("Audio call", "Click");
        startIntent = new Intent(getActivity(), AudioConferenceCallingActivity.class);
        // TO_ID is the user id with every "secret" substring removed. The same rule is used for
        // video calls.
        startIntent.putExtra("TO_ID", user.getId().replace("secret", ""));
        startIntent.putExtra("NAME", user.getName());
        startIntent.putExtra("USER", user);
    }

    private void makeVideoCall() {
        new SingletonCleverTap("VIDEO CALL", "Click");
        startIntent = new Intent(getActivity(), VideoConferenceCallingActivity.class);
        // Only TO_ID is passed to the video call screen, while the audio screen also receives NAME
        // and the whole serialized user.
        startIntent.putExtra("TO_ID", user.getId().replace("secret", ""));
    }

    private void startChat(String title) {
        startIntent = new Intent(getActivity(), ActivityConversation.class);
        startIntent.putExtra("TITLE", title);
        startIntent.putExtra("SENDER_ID", user.getId());
        startIntent.putExtra("THUMB", user.getThumb());
        startIntent.putExtra("IS_FROM_LANDING", true);
        startIntent.putExtra("Type", "CHAT");
        // Unlike calls and teleport, chat is launched here at once, with no permission request.
        startActivity(startIntent);
    }

    private void checkPermissionAndTeleport() {
        // Nothing happens when the host activity is missing or finishing, so a stale click leaves
        // startIntent built but never started.
        if (activity != null && !activity.isFinishing())
            Dexter.withActivity(activity)
                    .withPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            // Even one denied permission out of the three stops the launch and
                            // shows a long toast pointing to the settings.
                            if (report.areAllPermissionsGranted()) {
                                startActivity(startIntent);
                            } else {
                                Toast.makeText(activity, "Permissions were denied. Please check them in settings.", Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken token) {
                            // The request goes on without showing any rationale, so the system
                            // prompt appears again right away.
                            token.continuePermissionRequest();
                        }
                    }).check();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the host context is an Activity. That activity is later used by Dexter
        // and for the toasts.
        activity = (Activity) context;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings created in setupDialog so the bound views are not held
        // after the view is destroyed.
        unbinder.unbind();
    }

    /**
     * Subtracts the navigation bar height, only when hasSoftKeys is true, and the status bar
     * height, each read from the system dimen resources. A missing resource counts as 0 px.
     */
    private int visibleHeight(int screenHeight) {
        Resources resources = getResources();
        int softHeight;
        int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            if (hasSoftKeys())
                softHeight = resources.getDimensionPixelSize(resourceId);
            else
                softHeight = 0;
        } else {
            softHeight = 0;
        }
        int statusHeight;
        resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusHeight = resources.getDimensionPixelSize(resourceId);
        } else
            statusHeight = 0;
        // With a 1920 px screen, a 144 px soft bar and a 72 px status bar, this returns 1704.
        return screenHeight - softHeight - statusHeight;
    }

    public boolean hasSoftKeys() {
        // On API 17 and later, the full physical size is compared with the size available to the
        // app. Any difference in width or height is taken to mean a software navigation bar is
        // present.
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
            return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
        } else {
            // Before API 17, soft keys are assumed when the device has neither a permanent menu
            // key nor a back key.
            boolean hasMenuKey = ViewConfiguration.get(getActivity()).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            return !hasMenuKey && !hasBackKey;
        }
    }

    public float dpToPx(float valueInDp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Multiplies by the screen density and adds 0.5 so that a later cast to int rounds to the
        // nearest pixel. For example, 16 dp at density 3 gives 48.5, which casts to 48.
        return metrics.density * valueInDp + 0.5f;
    }

    /**
     * Returns the navigation bar height only when there are soft keys, otherwise 0. setupDialog
     * adds this back to the result of visibleHeight.
     */
    private int softKeyDiff() {
        int softHeight = 0;
        int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            if (hasSoftKeys())
                softHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return softHeight;
    }

    /**
     * The entries of these arrays line up by index with the reversed streak strings. Index 0 is
     * Monday, and the arrays hold seven day entries, four week entries and one month entry.
     */
    int[] dayViewIds = {R.id.day1, R.id.day2, R.id.day3, R.id.day4, R.id.day5, R.id.day6, R.id.day7};
    String[] dayNames = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
    int[] dayUnselectedIcons = {
            R.drawable.streak_day_unselected_1,
            R.drawable.streak_day_unselected_2,
            R.drawable.streak_day_unselected_3,
            R.drawable.streak_day_unselected_4,
            R.drawable.streak_day_unselected_5,
            R.drawable.streak_day_unselected_6,
            R.drawable.streak_day_unselected_7
    };
    int[] daySelectedIcons = {
            R.drawable.streak_day_selected_1,
            R.drawable.streak_day_selected_2,
            R.drawable.streak_day_selected_3,
            R.drawable.streak_day_selected_4,
            R.drawable.streak_day_selected_5,
            R.drawable.streak_day_selected_6,
            R.drawable.streak_day_selected_7
    };
    int[] weekViewIds = {R.id.week1, R.id.week2, R.id.week3, R.id.week4};
    int[] weekUnselectedIcons = {
            R.drawable.streak_week_unselected_1,
            R.drawable.streak_week_unselected_2,
            R.drawable.streak_week_unselected_3,
            R.drawable.streak_week_unselected_4
    };
    int[] weekSelectedIcons = {
            R.drawable.streak_week_selected_1,
            R.drawable.streak_week_selected_2,
            R.drawable.streak_week_selected_3,
            R.drawable.streak_week_selected_4
    };
    int[] monthViewIds = {R.id.month};
    int[] monthUnselectedIcons = {
            R.drawable.streak_month_unselected_1
    };
    int[] monthSelectedIcons = {
            R.drawable.streak_month_selected_1
    };
    /**
     * Shared by all the streak listeners so that each tap can cancel the toast shown by the one
     * before.
     */
    private Toast streakToast;

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        try {
            @SuppressLint("CommitTransaction")
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(this, tag);
            // commitAllowingStateLoss lets the sheet be added even after the host has saved its
            // state. Any IllegalStateException is still caught and sent to Crashlytics instead of
            // crashing.
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException ex) {
            Crashlytics.logException(ex);
        }
    }


    @OnClick(R.id.tv_faq)
    public void onViewClicked() {
        // The help page opens in a web view only when the user and its help link are present.
        if (user != null && user.getStreak().getHelp() != null)
            Utility.showWebview(getActivity(), user.getStreak().getHelp());

    }
}
