/*
 * Shows a detailed profile for the TeleportUser passed in the arguments and lets the viewer start
 * a chat, audio call, video call or teleport with that user. onCreateView fills the name, up to
 * three descriptions, the avatar and a staggered grid of submitted pictures, then binds the click
 * handlers through ButterKnife. Each contact action first records the user in the local FloMember
 * table or builds a launch Intent into the shared startIntent field. The call and teleport actions
 * then launch startIntent only after Dexter reports that all requested permissions are granted.
 */
package com.obrivia.app.features.landingpage;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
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
 * Displays the larger detailed profile of the user.
 */
public class FragmentDetailedProfile extends Fragment {

  @BindView(R.id.ll_audio) LinearLayout llAudio;
  @BindView(R.id.tag) TextView tvTag;
  @BindView(R.id.ll_chat) LinearLayout llChat;
  private ActivityLanding activity;
  @BindView(R.id.tv_teleport) TextViewVegur tvTeleport;
  @BindView(R.id.ll_video) LinearLayout llVideo;
  @BindView(R.id.ll_teleport) LinearLayout llTeleport;
  Unbinder unbinder;

  TeleportUser user;
  /**
   * Read once when the fragment object is created, not on each click; createFloMember splits it on
   * commas to decide whether the user is blocked.
   */
  final String blockList = PreferenceUtils.getBlockList("");

  String[] sampleUrls = { "http://s.huffpost.com/contributors/brian-glyn-williams/headshot.jpg",
      "http://img4.looper.com/img/gallery/the-untold-truth-of-the-alaskan-bush-people/matt-brown-went-to-rehab-to-cope-with-heavy-drinking-1496955913.jpg",
      "http://img1.looper.com/img/gallery/the-untold-truth-of-the-alaskan-bush-people/they-might-be-fraudsters-1496955913.jpg",
      "http://img2.looper.com/img/gallery/the-untold-truth-of-the-alaskan-bush-people/they-called-a-major-tourist-destination-home-for-years-1496955913.jpg" };

  /**
   * Shared by the video, audio and teleport cases, so one click in any of them blocks all three
   * for the next second.
   */
  private Long mLastClickTime = 0L;
  private String youtubeVideoUrl = "";

  /**
   * Inflates the detailed profile layout and fills it with the data of the {@link TeleportUser} passed in the
   * arguments.
   *
   * @param inflater LayoutInflater.
   * @param container Layout Container.
   * @param savedInstanceState Instance of the {@link Bundle} class.
   * @return View instance of the layout.
   */

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    View v = inflater.inflate(R.layout.profile_detailed, container, false);

    // Requires an arguments bundle with a Serializable under "USER"; a fragment created without
    // arguments fails here with a NullPointerException.
    user = (TeleportUser) getArguments().getSerializable("USER");
    // True only when the user has a non-empty video URL; it locks chat, video and audio behind the
    // alert and clears the tag text below.
    isDummy = user != null && user.getVideoUrl() != null && !user.getVideoUrl().equals("");


    if (user != null) {
      ((TextView) v.findViewById(R.id.profile_name)).setText(user.getUsername());
      // When the list is null or empty, none of the three description views is touched, so they
      // keep whatever visibility the layout gives them.
      if (user.getDescriptions() != null && user.getDescriptions().size() > 0) {

        // Each slot is filled only when its element exists and has non-whitespace text, otherwise
        // hidden; for ["Hi", " "] description_1 shows "Hi" while description_2 and description_3
        // are hidden.
        if (user.getDescriptions().size() > 0 && user.getDescriptions().get(0) !=
                                                 null && user.getDescriptions().get(0).trim().length() > 0) {
          ((TextView) v.findViewById(R.id.description_1)).setText(user.getDescriptions().get(0));
        }else{
          v.findViewById(R.id.description_1).setVisibility(View.GONE);
        }
        if (user.getDescriptions().size() > 1 && user.getDescriptions().get(1) !=
                                                 null && user.getDescriptions().get(1).trim().length() > 0) {
          ((TextView) v.findViewById(R.id.description_2)).setText(user.getDescriptions().get(1));
        }else{
          v.findViewById(R.id.description_2).setVisibility(View.GONE);
        }

        if (user.getDescriptions().size() > 2 && user.getDescriptions().get(2) !=
                                                 null && user.getDescriptions().get(2).trim().length() > 0) {
          ((TextView) v.findViewById(R.id.description_3)).setText(user.getDescriptions().get(2));
        }else{
          v.findViewById(R.id.description_3).setVisibility(View.GONE);
        }

      }
      // The thumbnail is held as a Base64 string and decoded to a bitmap in place.
      if (user.getThumb() != null && !user.getThumb().equals("")) {
        ((ImageView) v.findViewById(R.id.avatar)).setImageBitmap(Utility.getBitmapFromBase64(user.getThumb()));
      }

      ImageView lastUpload = (ImageView) v.findViewById(R.id.last_upload);

      // The first submission goes into the large last_upload image, and the whole array also feeds
      // the grid and the picture pager.
      if (user.getSubmissions() != null && user.getSubmissions().length > 0) {
        Glide.with(lastUpload.getContext()).load(user.getSubmissions()[0]).into(lastUpload);
        // The list is a field that outlives the view, so clearing it keeps a re-created view from
        // showing each picture twice.
        secondaryPictures.clear();
        secondaryPictures.addAll(Arrays.asList(user.getSubmissions()));
      }
    }

    if(isDummy){
      TextView tag = (TextView) v.findViewById(R.id.tag);
      tag.setText("");
    }

    StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2,
        StaggeredGridLayoutManager.VERTICAL);
    RecyclerView recyclerSecondaryPictures =
        (RecyclerView) v.findViewById(R.id.recycler_secondary_pictures);
    recyclerSecondaryPictures.setLayoutManager(staggeredGridLayoutManager);
    recyclerSecondaryPictures.setNestedScrollingEnabled(false);
    // The adapter wraps the same list object, and it is created after the list is filled, so no
    // change notification is needed.
    recyclerSecondaryPictures.setAdapter(new RecyclerSecondaryPicturesAdapter(secondaryPictures));

    // The @BindView fields and the click listeners exist only after this call; code above uses
    // findViewById because the bindings are not yet made.
    unbinder = ButterKnife.bind(this, v);

    return v;
  }

  @OnClick(R.id.last_upload) public void openLastUpload() {
    openLastUploads();
  }

  /**
   * Opens the pager with every submitted picture; it does nothing when there are no submissions or
   * the fragment is detached.
   */
  private void openLastUploads() {
    if (user.getSubmissions() != null && user.getSubmissions().length > 0 && FragmentDetailedProfile.this.getActivity() != null) {
      Intent intent = new Intent(FragmentDetailedProfile.this.getActivity(), ViewPagerActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      ArrayList<String> arrayList = new ArrayList<>();
      arrayList.add(user.getSubmissions()[0]);
      // The pager gets the full secondaryPictures list.
      intent.putStringArrayListExtra("IMAGE_URLS", secondaryPictures);
      startActivity(intent);
    }
  }

  /**
   * Built by makeVideoCall, makeAudioCall, startTeleportCall or startChat and launched either at
   * once (chat) or from the permission callback, so it must be set before
   * checkPermissionAndTeleport runs.
   */
  private Intent startIntent = null;

  /**
   * Handles clicks on the chat, video, audio and teleport buttons. Friends get the chosen action, otherwise an alert
   * asking for more FloMiles is shown.
   * @param v View instance, clicked view.
   */
  @OnClick({ R.id.ll_chat, R.id.ll_video, R.id.ll_audio, R.id.ll_teleport }) public void onViewClicked(View v) {
    Timber.wtf("onViewClicked");
    // Friends get the action only when isDummy is false; everyone else sees the currency alert.
    switch (v.getId()) {
      case R.id.ll_chat:
        if (user.isFriend() && !isDummy) {
          String title = createFloMember();
          startChat(title);
        } else {
          showAlertDialog("You need more FloMiles!\nTo get in touch with the FloStars you need some currency");
        }

        break;
      case R.id.ll_video:
        if (user.isFriend() && !isDummy) {
          // Drops a second click within 1000 ms: clicks at 5000 and 5600 give 600 < 1000, so the
          // second returns without building an intent.
          if (System.currentTimeMillis() - mLastClickTime  < 1000) return;
          mLastClickTime= System.currentTimeMillis();

          // The intent is built before the permission check because the check's callback launches
          // whatever startIntent holds at that moment.
          makeVideoCall();
          checkPermissionAndTeleport();
        } else {
          showAlertDialog("You need more FloMiles!\nTo get in touch with the FloStars you need some currency");
        }

        break;
      case R.id.ll_audio:

        if (user.isFriend() && !isDummy) {
          if (System.currentTimeMillis() - mLastClickTime  < 1000) return;
          mLastClickTime = System.currentTimeMillis();
          makeAudioCall();
          checkPermissionAndTeleport();
        } else {
          showAlertDialog("You need more FloMiles!\nTo get in touch with the FloStars you need some currency");
        }
        break;
      case R.id.ll_teleport:
        // Unlike the other three cases, this one shows the alert only for non-friends without a
        // video URL, so friends and any user with isDummy set go ahead to the teleport.
        if(!user.isFriend() && !isDummy){
          showAlertDialog("You need more FloMiles!\nTo get in touch with the FloStars you need some currency");
        } else {
          if (System.currentTimeMillis() - mLastClickTime < 1000) return;
          mLastClickTime = System.currentTimeMillis();
          String title = createFloMember();
          startTeleportCall(title);
          // The local contact is saved before the intent is built, so its stored name can become
          // the TITLE extra.
          checkPermissionAndTeleport();
        }

        break;
      // Reached only if a click handler registered for another id calls this method.
      default:
        Toast.makeText(activity, "You can't start chat with the person who is not in your contact", Toast.LENGTH_SHORT)
            .show();
        break;
    }
  }

  /**
   * A cancelable dialog whose single OK button just closes it.
   */
  private void showAlertDialog(String message) {
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
    dialogBuilder.setMessage(message);
    dialogBuilder.setCancelable(true);
    dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
      }
    });

    AlertDialog alertDialog = dialogBuilder.create();
    alertDialog.show();
  }

  /**
   * Looks up the user's local FloMember row by id, then inserts a new row or refreshes the
   * existing one, and returns the title to show: the stored contact name when non-empty, else the
   * username.
   */
  private String createFloMember() {
    FloMember contact =
        SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(user.getId())).querySingle();
    String title = user.getUsername();

    if (contact != null && contact.name != null && !contact.name.equals("")) {
      title = contact.name;
    }
    if (contact == null) {
      FloMember addContact = new FloMember();
      addContact.id = user.getId();
      addContact.username = user.getUsername();
      addContact.thumb = user.getThumb();
      addContact.name = user.getUsername();
      addContact.status = user.getStatus();
      addContact.placeholder = user.getPlaceHolderId();
      // Matches the id exactly against the comma-separated entries: a list "a,b" blocks id "b" but
      // not "ab".
      addContact.isBlocked = java.util.Arrays.asList(blockList.split(",")).contains(user.getId());

      // Presence is stored as OS type and build version joined by a colon.
      addContact.presence = user.getOsType() + ":" + user.getBuildVersion();

      addContact.save();
    } else {
      contact.id = user.getId();
      contact.username = user.getUsername();
      contact.thumb = user.getThumb();

      contact.status = user.getStatus();
      contact.placeholder = user.getPlaceHolderId();

      contact.isBlocked = java.util.Arrays.asList(blockList.split(",")).contains(user.getId());

      contact.presence = user.getOsType() + ":" + user.getBuildVersion();
      contact.save();
    }

    return title;
  }

  /**
   * Only builds the teleport intent; checkPermissionAndTeleport starts it.
   */
  private void startTeleportCall(String title) {
    startIntent = new Intent(FragmentDetailedProfile.this.getActivity(), ConnectActivity.class);
    startIntent.putExtra("TITLE", title);
    startIntent.putExtra("SENDER_ID", user.getId());
    startIntent.putExtra("THUMB", user.getThumb());

    // The burst time and modulus are added only when non-zero or positive, so the receiving
    // activity sees them missing otherwise.
    if (user.getBurstStartTime() != 0) {
      startIntent.putExtra("BURST", user.getBurstStartTime());
    }
    if(user.getModulus() > 0) {
      startIntent.putExtra("MODULUS", user.getModulus());
    }

    startIntent.putExtra("IS_FROM_LANDING", true);
    startIntent.putExtra("Type", "TELEPORT");
    // The YouTube id is derived from the user's video URL by Utility.getYoutubeVideoId.
    startIntent.putExtra("YOUTUBE_VIDEO_ID", Utility.getYoutubeVideoId(user.getVideoUrl()));
  }

  /**
   * Logs the click event and builds the audio call intent, which carries the whole user object as
   * well as the id and name.
   */
  private void makeAudioCall() {
    new SingletonCleverTap("Audio call", "Click");
    startIntent =
        new Intent(FragmentDetailedProfile.this.getActivity(), AudioConferenceCallingActivity.class);
    // Removes every occurrence of a fixed substring from the id before passing it as the callee.
    startIntent.putExtra("TO_ID", user.getId().replace("secret", ""));
    startIntent.putExtra("NAME", user.getName());
    startIntent.putExtra("USER", user);

  }

  /**
   * Logs the click event and builds a video call intent carrying only the callee id.
   */
  private void makeVideoCall() {
    new SingletonCleverTap("VIDEO CALL", "Click");
    startIntent =
        new Intent(FragmentDetailedProfile.this.getActivity(), VideoConferenceCallingActivity.class);
    startIntent.putExtra("TO_ID", user.getId().replace("secret", ""));
  }

  /**
   * Chat needs no permissions, so this launches the activity straight away instead of leaving
   * startIntent for the permission check.
   */
  private void startChat(String title) {
    startIntent =
        new Intent(FragmentDetailedProfile.this.getActivity(), ActivityConversation.class);
    startIntent.putExtra("TITLE", title);
    startIntent.putExtra("SENDER_ID", user.getId());
    startIntent.putExtra("THUMB", user.getThumb());
    startIntent.putExtra("IS_FROM_LANDING", true);
    startIntent.putExtra("Type", "CHAT");
    startActivity(startIntent);
  }

  /**
   * Requests microphone, camera and storage access together, and starts the prepared intent only
   * when all three are granted; any denial shows a toast and nothing is launched.
   */
  private void checkPermissionAndTeleport() {
    Dexter.withActivity(activity)
        .withPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        .withListener(new MultiplePermissionsListener() {
          @Override public void onPermissionsChecked(MultiplePermissionsReport report) {
            if (report.areAllPermissionsGranted()) {
              startActivity(startIntent);
            } else {
              Toast.makeText(FragmentDetailedProfile.this.activity,
                  "Permissions were denied. Please check them in settings.", Toast.LENGTH_LONG).show();
            }
          }

          @Override public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions,
              PermissionToken token) {
            // No rationale screen is shown; the request simply continues to the system dialog.
            token.continuePermissionRequest();
          }
        })
        .check();
  }

  private boolean isDummy = false;



  /**
   * The host must be ActivityLanding; any other host makes this cast throw ClassCastException.
   */
  @Override public void onAttach(Context context) {
    super.onAttach(context);
    activity = (ActivityLanding) context;
  }

  /**
   * Holds one grid cell; its image opens the same full picture pager as the large last-upload
   * image.
   */
  class SecondaryPicturesViewHolder extends RecyclerView.ViewHolder {
    ImageView imageView;
    View rootView;

    SecondaryPicturesViewHolder(View secondaryPicturesView) {
      super(secondaryPicturesView);
      imageView = (ImageView) secondaryPicturesView.findViewById(R.id.image_secondary_picture);
      rootView = secondaryPicturesView;
    }

    /**
     * Loads the URL through Glide; the click listener ignores which picture was tapped and opens
     * the whole list.
     */
    void bindPicture(String imageUrl) {

      Glide.with(imageView.getContext()).load(imageUrl).into(imageView);

      imageView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          openLastUploads();
        }
      });
    }
  }

  /**
   * Backs the grid with the fragment's list; items are not copied, so the adapter reflects
   * whatever the list holds.
   */
  class RecyclerSecondaryPicturesAdapter extends RecyclerView.Adapter<SecondaryPicturesViewHolder> {

    List<String> pictures;

    RecyclerSecondaryPicturesAdapter(List<String> pictures) {
      this.pictures = pictures;
    }

    @Override public FragmentDetailedProfile.SecondaryPicturesViewHolder onCreateViewHolder(ViewGroup parent,
        int viewType) {
      View picView = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.image_secondary_picture, parent, false);
      return new FragmentDetailedProfile.SecondaryPicturesViewHolder(picView);
    }

    @Override public void onBindViewHolder(FragmentDetailedProfile.SecondaryPicturesViewHolder holder, int position) {
      holder.bindPicture(pictures.get(position));
    }

    @Override public int getItemCount() {
      return pictures.size();
    }
  }

  /**
   * Filled in onCreateView and shared by the grid adapter and the pager intent.
   */
  ArrayList<String> secondaryPictures = new ArrayList<>();

  @Override public void onDestroyView() {
    super.onDestroyView();
    // Releases the bound views and listeners; unbinder is set only in onCreateView, and calling
    // unbind twice throws.
    unbinder.unbind();
  }

}
