/*
 * Shows a group's profile (name, picture, member list and shared-media grid) from the group's
 * local DBFlow row, and lets the user add members and edit the name and picture. onCreateView
 * first reads the current user's id, username and token from PreferenceUtils, because the later
 * server calls depend on them, and then populateGroup and fetchSharedFiles build the screen. An
 * edit starts in editGroup, a picked image lands in temp files through onActivityResult, and
 * saveGroup either sends the update directly or first uploads the image to S3 through
 * uploadProfilePic. Server updates go through GroupRequestsPresenter, whose onGroupUpdated
 * callback publishes the payload over the MQTT service and closes the screen. Member thumbnails
 * start from local records and are replaced row by row as server profile lookups return, through a
 * thumbs list shared with MemberAdapter.
 */
package com.obrivia.app.features.profile_2.groupprofile;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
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
import com.google.common.io.ByteStreams;
import com.google.common.io.Files;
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
import com.obrivia.app.features.conversation.ActivityConversation;
import com.obrivia.app.features.discover.ActivityDiscover;
import com.obrivia.app.features.profile_2.otherprofile.SharedFileAdapter;
import com.obrivia.app.key.StringSignature;
import com.obrivia.app.misc.ItemOffsetDecoration;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.GroupJoin;
import com.obrivia.app.models.mqtt.category.GroupUpdate;
import com.obrivia.app.models.profile.UserProfile;
import com.obrivia.app.models.userdetails.AiActiveModel;
import com.obrivia.app.mqtt.MqttConnectionManagerService;
import com.obrivia.app.presenter.GroupRequestsPresenter;
import com.obrivia.app.presenter.UserRequestsPresenter;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;
import com.obrivia.app.utils.Utility;
import com.obrivia.app.utils.WrapContentLinearLayoutManager;
import com.obrivia.app.widget.CropActivity;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * This fragment drives the screen and also receives presenter callbacks. ToGroupUpdated reports
 * the outcome of group update requests, while the ToGetAiActive methods are implemented with no
 * work.
 */
public class FragmentGroupProfile extends Fragment implements
        GroupRequestsPresenter.ToGroupUpdated, UserRequestsPresenter.ToGetAiActive {
    /**
     * Target size passed to Utility.getThumbnail when it shrinks the temp_thumb.jpeg copy of a
     * freshly picked picture.
     */
    public static final int THUMBNAIL_SIZE = 120;
    /**
     * Filled from PreferenceUtils in onCreateView. If that read throws, these stay null, and with
     * a null authToken addMember and updateGroup skip their server requests.
     */
    String authToken;
    String currentUserId;
    String currentUsername;
    /**
     * The group's own FloMember row, loaded by groupId in populateGroup. Its admin, member lists,
     * pictureUrl and thumb feed the display and the update payloads built here.
     */
    FloMember groupMember;
    /**
     * Taken from the "SENDER_ID" argument. It is the database key for the group, the name passed
     * to the S3 upload and download helpers, and the base of the local file name groupId + ".jpg".
     */
    String groupId;
    /**
     * Sends group update requests, and its success callback returns to this fragment.
     */
    GroupRequestsPresenter groupPresenter;

    /**
     * ButterKnife fills these view fields in onCreateView; they hold null until ButterKnife.bind
     * runs.
     */
    @BindView(R.id.buttonEdit)
    ImageView buttonEdit;

    @BindView(R.id.buttonSave)
    ImageView buttonSave;

    @BindView(R.id.buttonCancel)
    ImageView buttonCancel;

    @BindView(R.id.name)
    EditText editGroupName;

    @BindView(R.id.loading)
    View loading;

    @BindView(R.id.pic_load_wrapper)
    View picLoadWrapper;

    @BindView(R.id.image_profile)
    ImageView profileImage;

    @BindView(R.id.add_member)
    View addMember;

    @BindView(R.id.group_members)
    TextView textMembers;

    @BindView(R.id.group_media)
    TextView textMedia;
    /**
     * Stays null until fetchSharedFiles finds shared files and gets storage permission. groupMedia
     * treats null as "nothing shared" and shows a toast instead of the grid.
     */
    RecyclerView mediaGrid;
    /**
     * Created in setupGroupMembers during populateGroup; groupMembers expects it to exist.
     */
    RecyclerView membersList;
    /**
     * This is the same list object that MemberAdapter holds, so thumbs.set followed by a notify
     * call changes a row's picture without rebuilding the adapter.
     */
    private List<String> thumbs;
    /**
     * Runs parallel to names and thumbs in setupGroupMembers. Index i holds the local user id for
     * member i, or an empty string when no local row exists, and SaveThumbs maps profile ids back
     * to rows through it.
     */
    private List<String> userIdList;
    private MemberAdapter adapter;
    /**
     * Performs the per-member username lookups in getUserId.
     */
    private UserRequestsPresenter userRequestsPresenter;

    /**
     * Kept so fetchSharedFiles and setupGroupMembers can find their RecyclerViews after
     * onCreateView returns.
     */
    View rootView;

    /**
     * Request code that pairs the CropActivity launch with its result in onActivityResult.
     */
    private final int SELECT_PHOTO = 224;
    /**
     * A non-null value means a new picture was picked in this edit session. saveGroup then uploads
     * it before updating, and cancelEdit clears it to discard the choice.
     */
    private File targetFile = null;
    /**
     * Second temp copy of the picked image, shrunk in place by Utility.getThumbnail.
     */
    private File targetFileForThumb;
    /**
     * Appended straight after the app-name folder in uploadProfilePic; its leading slash supplies
     * the path separator there.
     */
    private String profilepic = "/Talkbox profile pic";

    /**
     * Row index whose username equals the group's adminUsername. If no member matches, it keeps
     * its previous value (0 at start), and MemberAdapter shows the admin label on that row.
     */
    private int adminPosition = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        rootView = inflater.inflate(R.layout.fragment_group_profile, container, false);

        // Binding must come first, because populateGroup and the click handlers touch the bound
        // views.
        ButterKnife.bind(this, rootView);
        // The fragment must be created with an arguments Bundle carrying "SENDER_ID";
        // getArguments() returns null otherwise.
        groupId = getArguments().getString("SENDER_ID");
        groupPresenter = new GroupRequestsPresenter();
        userRequestsPresenter = new UserRequestsPresenter();
        // A failing preference read is only logged, so the screen still builds with whichever
        // values were read before the failure.
        try {
            currentUserId = PreferenceUtils.getCurrentUserId("");
            currentUsername = PreferenceUtils.getCurrentUserUsername("");
            authToken = PreferenceUtils.getCurrentUserToken("");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // populateGroup may pop the back stack when the group row is missing, yet onCreateView
        // goes on to fetchSharedFiles and returns the view.
        populateGroup();
        fetchSharedFiles();
        // Loaded here for showLoader, which runs later from saveGroup.
        loadingAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading);
        loadingAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Restarting the animation on its end makes a loop that lasts while loaderVisible
                // is true. showLoader(false) clears the flag, so the next end stops the loop.
                if (loaderVisible) {
                    loading.startAnimation(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return rootView;
    }

    /**
     * Loads the group row and fills the header, picture, add-member control and member list. If
     * the row is missing, it pops the back stack and returns before touching any view.
     */
    private void populateGroup() {
        groupMember = SQLite.select().from(FloMember.class).where(FloMember_Table.id
                .eq(groupId)).querySingle();
        if (groupMember == null) {
            getActivity().getSupportFragmentManager().popBackStack();
            return;
        }

        // The add-member control is hidden unless the current user id equals the admin id. A null
        // currentUserId also hides it, because admin.equals(null) is false.
        if (groupMember.admin == null || groupMember.admin.equals("")
                || !groupMember.admin.equals(currentUserId))
            addMember.setVisibility(View.GONE);

        // The name field is left empty when the stored name is null or "".
        String nameToDisplay = "";
        if (groupMember.name != null && !groupMember.name.equals("")) {
            nameToDisplay = groupMember.name;
        }
        editGroupName.setText(nameToDisplay);
        // thumb holds a Base64 image. It is decoded here for an instant preview, and then the full
        // picture is fetched into the profile-pic folder to replace it.
        if (groupMember.thumb != null && !groupMember.thumb.equals("")) {
            byte[] decodedString = Base64.decode(groupMember.thumb, Base64.DEFAULT);
            final Bitmap profilePicBitmap =
                    BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            // The preview and download are skipped when the fragment is detached or its activity
            // is finishing.
            if (getActivity() != null && !getActivity().isFinishing()) {
                profileImage.setImageBitmap(profilePicBitmap);
                // Requests both storage permissions. The callback then rebuilds the path and
                // starts the download without reading the report.
                Dexter.withActivity(getActivity())
                        .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .withListener(new MultiplePermissionsListener() {
                            @Override public void onPermissionsChecked(MultiplePermissionsReport report) {
                                // Builds the same profile-pic path that createDirectories makes:
                                // <external storage>/<app_name>/Talkbox profile pic/<groupId>.jpg.
                                File mainFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                                        + File.separator
                                        + getString(R.string.app_name));

                                File profFolder = new File(mainFolder.getAbsolutePath()
                                        + File.separator
                                        + "Talkbox profile pic");
                                File fileToTest = new File(profFolder, groupId + ".jpg");
                                // Removes a stale copy so that createNewFile in downloadProfilePic
                                // starts a fresh, empty file for the new download.
                                if (fileToTest.exists())
                                    fileToTest.delete();

                                // Creates the folders before the download, because createNewFile
                                // fails when the parent directory is absent.
                                createDirectories();
                                downloadProfilePic(groupId, fileToTest);
                            }

                            @Override public void onPermissionRationaleShouldBeShown(
                                    List<PermissionRequest> permissions, PermissionToken token) {
                                // Continuing lets the system permission dialog appear without a
                                // custom rationale screen.
                                token.continuePermissionRequest();
                            }
                        })
                        .check();
            }

        } else {
            // With no thumb, placeholder 0 selects the group placeholder drawable; other values
            // leave the image view as the layout set it.
            if (groupMember.placeholder == 0) {
                profileImage.setImageResource(R.drawable.group_place_holder);
            } else if (nameToDisplay != null && !nameToDisplay.equals("")) {
            }
        }
        // membersUsernames is a comma-separated list. For example, "ann,bob" splits into ["ann",
        // "bob"], which gives two rows in that order.
        setupGroupMembers(groupMember.membersUsernames.split(","), groupMember.adminUsername);
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // buttonEdit is clickable outside edit mode, so its clickability decides whether a
                // tap views the picture or replaces it.
                if (buttonEdit.isClickable()) {
                    if (groupMember.thumb != null && !groupMember.thumb.equals("")) {
                        // Decodes again from the stored thumb. The bitmap is attached only when
                        // decoding succeeds; otherwise the viewer gets just the id and name.
                        byte[] zz = Base64.decode(groupMember.thumb, Base64.DEFAULT);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(zz, 0, zz.length);
                        Intent intent = new Intent(getActivity(), ProfilePicActivity.class);
                        intent.putExtra("user_id", groupMember.id);
                        intent.putExtra("user_name", groupMember.name);
                        if (bitmap != null)
                            intent.putExtra("profile_pic_bitmap", bitmap);
                        startActivity(intent);
                    } else {
                        // In view mode with no stored thumb there is nothing to enlarge, so a
                        // toast explains this instead.
                        Utility.showToast(getActivity(),
                                getResources().getString(R.string.profile_pic_no_image));
                    }
                } else {
                    // Edit mode needs write permission before the crop flow. The cast requires the
                    // host to be ActivityConversation, whose createDirectories prepares the
                    // folders, and the crop result returns through onActivityResult with
                    // SELECT_PHOTO.
                    Dexter.withActivity(getActivity())
                            .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .withListener(new PermissionListener() {
                                @Override
                                public void onPermissionGranted(PermissionGrantedResponse response) {
                                    ((ActivityConversation) getActivity()).createDirectories();
                                    Intent selectPhotoIntent = new Intent(getActivity(), CropActivity.class);
                                    startActivityForResult(selectPhotoIntent, SELECT_PHOTO);
                                }

                                @Override
                                public void onPermissionDenied(PermissionDeniedResponse response) {
                                }

                                @Override
                                public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                    token.continuePermissionRequest();
                                }
                            })
                            .check();
                }
            }
        });
    }

    /**
     * Binds to MqttConnectionManagerService, publishes the payload, and on a non-zero publish
     * result writes the change to the local database and broadcasts "GROUP_UPDATE" to the UI.
     * GroupJoin data goes to joinGroupInDb and GroupUpdate data goes to updateGroupInDb; other
     * data types are only published and broadcast. Flag 0 omits BIND_AUTO_CREATE, so the
     * connection is made only while the service is already running.
     */
    void sendGroupUpdate(final Payload payload) {
        getActivity().bindService(new Intent(getActivity(), MqttConnectionManagerService.class),
                new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        MqttConnectionManagerService mqttConnectionManagerService =
                                ((MqttConnectionManagerService.LocalBinder) service).getService();
                        int updateSend = mqttConnectionManagerService.publishUpdateGroup(payload);
                        if (updateSend != 0) {
                            if (payload.data instanceof GroupJoin) {
                                mqttConnectionManagerService.joinGroupInDb(payload);
                            } else if (payload.data instanceof GroupUpdate) {
                                mqttConnectionManagerService.updateGroupInDb(payload);
                            }
                            mqttConnectionManagerService.broadcastToUi(payload, "GROUP_UPDATE");
                        }
                        // Unbinding inside the callback makes the binding single-use. The fragment
                        // must still be attached here, because getActivity() supplies the context.
                        getActivity().unbindService(this);

                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                    }
                }
                , 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        // When the host is ActivityDiscover, this restores its navigation wrapper if a previous
        // screen hid it.
        if (activity instanceof ActivityDiscover) {
            if (activity.findViewById(R.id.nav_wrapper).getVisibility() == View.GONE)
                activity.findViewById(R.id.nav_wrapper).setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.buttonEdit)
    public void editGroup() {
        // Clearing buttonEdit's clickability is the edit-mode flag that the picture click listener
        // reads.
        buttonEdit.setClickable(false);
        buttonCancel.setVisibility(View.VISIBLE);
        buttonSave.setVisibility(View.VISIBLE);

        setEditable(editGroupName, true);
    }

    @OnClick(R.id.buttonSave)
    public void saveGroup() {
        // Rejects names that are empty after trimming, such as "   ". Without a new picture, the
        // current pictureUrl and thumb are resent with the new name. With one, the loader shows,
        // and uploadProfilePic sends the update once the upload completes.
        if (editGroupName.getText().toString().trim().length() != 0) {
            if (targetFile == null) {
                updateGroup(editGroupName.getText().toString(), groupMember.pictureUrl, groupMember.thumb);
            } else {
                showLoader(true);
                uploadProfilePic(targetFile);
            }
        } else {
            if (null != getActivity()) {
                Toast.makeText(getActivity(), "Cannot save without group name",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    @OnClick(R.id.buttonCancel)
    public void cancelEdit() {
        // Leaves edit mode and drops a picked picture by clearing targetFile. onGroupUpdated also
        // calls this after a successful update.
        buttonEdit.setClickable(true);
        buttonCancel.setVisibility(View.GONE);
        buttonSave.setVisibility(View.GONE);
        targetFile = null;
        setEditable(editGroupName, false);
    }

    @OnClick(R.id.add_member)
    public void addMember() {
        // The static flag is reset before each dialog, so an earlier confirmation cannot count for
        // this one.
        DialogContactPicker.selectionConfirmed = false;
        final List<String> selectedGroupIds = new ArrayList<>();
        final List<String> selectedGroupNames = new ArrayList<>();
        final List<String> selectedGroupUserNames = new ArrayList<>();
        final List<String> selectedGroupPhoneNumbers = new ArrayList<>();
        // No dialog opens when the fragment is detached or the activity is finishing.
        if (getActivity() == null || getActivity().isFinishing())
            return;
        // DialogContactPicker fills the four lists passed to it, and the dismiss listener turns
        // that selection into a GroupJoin request.
        new DialogContactPicker(getActivity(),
                selectedGroupIds,
                selectedGroupNames,
                selectedGroupUserNames,
                selectedGroupPhoneNumbers,
                groupId,
                groupMember.name)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // If nothing was picked and nothing was confirmed, the add counts as
                        // cancelled: it is recorded as "Unsuccessful" through SingletonCleverTap
                        // and no request is sent.
                        if (selectedGroupUserNames.size() == 0 && !DialogContactPicker.selectionConfirmed) {
                            new SingletonCleverTap("Group add member", "Unsuccessful");
                            return;
                        }
                        new SingletonCleverTap("Group add member", "Successful");
                        // The first selected id and name identify the joining member in GroupJoin,
                        // while the selected usernames and phone numbers travel as comma lists.
                        String memberId = selectedGroupIds.get(0);
                        String memberName = selectedGroupNames.get(0);
                        String memberNames = "";
                        String memberNumbers = "";
                        // Every entry gets a trailing comma, and then the last comma is cut off:
                        // ["ann", "bob"] becomes "ann,bob," and then "ann,bob". The phone list
                        // must be at least as long as the username list.
                        for (int i = 0; i < selectedGroupUserNames.size(); i++) {
                            memberNames = memberNames.concat(selectedGroupUserNames.get(i) + ",");
                            memberNumbers = memberNumbers.concat(selectedGroupPhoneNumbers.get(i) + ",");
                        }
                        memberNames = memberNames.substring(0,
                                memberNames.lastIndexOf(","));
                        memberNumbers = memberNumbers.substring(0,
                                memberNumbers.lastIndexOf(","));
                        GroupJoin groupJoin = new GroupJoin(groupId, groupMember.name,
                                memberId, memberName, memberNames, memberNumbers,
                                groupMember.pictureUrl, groupMember.thumb);
                        // Built with 4 alongside GroupJoin data, where updateGroup uses 6 with
                        // GroupUpdate data. The timestamp is the current time in milliseconds.
                        Payload payload = new Payload(4, groupId, currentUserId,
                                currentUsername, groupJoin, System.currentTimeMillis());

                        // Without a token, the join request is not sent.
                        if (authToken != null) {
                            try {
                                // The id and name are prefixed to the username and number lists;
                                // for example, memberId "u1" with memberNames "ann,bob" gives
                                // "u1,ann,bob". Success arrives in onGroupUpdated, which publishes
                                // the payload and leaves the screen.
                                groupPresenter.updateGroup(payload, false, authToken,
                                        groupId, groupMember.name, memberId + ","
                                                + memberNames, memberName + ","
                                                + memberNumbers, groupMember.pictureUrl,
                                        groupMember.thumb, groupMember.admin, groupMember.adminUsername,
                                        FragmentGroupProfile.this);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    @OnClick(R.id.group_media)
    public void groupMedia() {
        // Switches to the media tab by greying the Members label, darkening Media and swapping the
        // lists. With mediaGrid null (no shared files or no permission), it shows a toast and
        // stays on the members tab.
        if (mediaGrid != null) {
            textMembers.setTextColor(Color.parseColor("#FF999999"));
            textMedia.setTextColor(Color.parseColor("#000000"));
            mediaGrid.setVisibility(View.VISIBLE);
            membersList.setVisibility(View.GONE);
        } else {
            if (getActivity() != null)
                Utility.showToast(getActivity(),
                        MainApplication.mContext.getString(R.string.you_guys_need_to_share_more_no_media_shared_here));
        }
    }

    @OnClick(R.id.group_members)
    public void groupMembers() {
        // mediaGrid may be null here, whereas membersList was created in setupGroupMembers.
        if (mediaGrid != null) {
            mediaGrid.setVisibility(View.GONE);
        }
        textMedia.setTextColor(Color.parseColor("#FF999999"));
        textMembers.setTextColor(Color.parseColor("#000000"));
        membersList.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.back)
    public void backButton() {
        // popBackStackImmediate performs the pop before returning instead of scheduling it.
        getActivity().getSupportFragmentManager().popBackStackImmediate();
    }

    /**
     * Handles the CropActivity result. The picked image's bytes are written to two files in
     * <app>/temp: temp.jpeg for upload, and temp_thumb.jpeg, which is shrunk to THUMBNAIL_SIZE.
     * The full copy is then previewed. Other request codes and non-OK results change nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        switch (requestCode) {
            case SELECT_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    InputStream imageStream = null;

                    try {
                        Uri selectedImage = imageReturnedIntent.getData();
                        imageStream = getContext().getContentResolver().openInputStream(selectedImage);
                        byte[] bytes;
                        // The whole image is read into memory once and then written to both files.
                        bytes = ByteStreams.toByteArray(imageStream);
                        targetFile = new File(
                                Environment.getExternalStorageDirectory().getAbsolutePath()
                                        + File.separator
                                        + MainApplication.mContext.getString(R.string.app_name)
                                        + File.separator + "temp"
                                        + File.separator + "temp.jpeg");
                        targetFileForThumb = new File(
                                Environment.getExternalStorageDirectory().getAbsolutePath()
                                        + File.separator
                                        + MainApplication.mContext.getString(R.string.app_name)
                                        + File.separator + "temp"
                                        + File.separator + "temp_thumb.jpeg");
                        Utility.deleteOldThumbFile();
                        // Deleting and then creating each file ensures it holds only the new
                        // bytes. createNewFile needs the temp folder, which the pick flow made
                        // earlier through createDirectories.
                        if (targetFile.exists())
                            targetFile.delete();
                        targetFile.createNewFile();
                        if (targetFileForThumb.exists())
                            targetFileForThumb.delete();
                        targetFileForThumb.createNewFile();
                        Files.write(bytes, targetFileForThumb);
                        Files.write(bytes, targetFile);
                        // Shrinks the thumb copy in place; the full temp.jpeg stays as picked for
                        // the upload.
                        Utility.getThumbnail(targetFileForThumb.getAbsolutePath(), THUMBNAIL_SIZE);
                        // A zero-length file means no bytes were stored, so a toast and the
                        // placeholder replace the preview, while targetFile stays set.
                        if (targetFile.length() > 0) {
                            // Both Glide caches are skipped and the request is signed with
                            // lastModified, so Glide does not reuse an older image stored under
                            // the same path.
                            Glide
                                    .with(getActivity())
                                    .load(targetFile)
                                    .apply(new RequestOptions()
                                            .skipMemoryCache(true)
                                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                                            .signature(new StringSignature(targetFile.lastModified())))
                                    .into(profileImage);
                        } else {
                            Activity activity = getActivity();
                            if (activity != null) {
                                Utility.showToast(activity, MainApplication.getAppContext().getString(R.string.error_msg_uber));
                            }
                            profileImage.setImageDrawable(getResources().getDrawable(R.drawable.placeholder));
                        }
                    } catch (IOException e) {
                        // On an I/O failure, both temp files are removed if they exist.
                        e.printStackTrace();
                        if (targetFile != null && targetFile.exists())
                            targetFile.delete();
                        if (targetFileForThumb != null && targetFileForThumb.exists())
                            targetFileForThumb.delete();
                    } finally {
                        // The stream is closed in finally after success or failure; close errors
                        // are only logged.
                        if (imageStream != null) {
                            try {
                                imageStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
        }
    }

    @Override
    public void onGroupUpdated(Payload payload, boolean isCreate) {
        sendGroupUpdate(payload);
        cancelEdit();
        getActivity().getFragmentManager().popBackStack();
    }


    @Override
    public void onGroupUpdateFailed() {

    }

    @Override
    public void onSuccess(AiActiveModel aiActiveModel) {

    }

    @Override
    public void onErrorOc() {

    }

    /**
     * Uploads the picked file through Utility.uploadCompressedToAmazon1280 under groupId and
     * reacts to the transfer. On COMPLETED, it copies the file into the profile-pic folder as
     * groupId.jpg, previews it, builds a Base64 thumbnail, sends the group update and saves the
     * thumb locally. On error, it hides the loader and shows a timeout toast.
     */
    void uploadProfilePic(final File imageFile) {
        final File localFile = new File(imageFile.getPath());
        try {
            TransferObserver observer = Utility.uploadCompressedToAmazon1280(getContext(), localFile, groupId);
            observer.setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {
                    // Only the COMPLETED state triggers work in this callback.
                    if (state.equals(TransferState.COMPLETED)) {
                        try {
                            Dexter.withActivity(getActivity())
                                    .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    .withListener(new PermissionListener() {
                                        @Override
                                        public void onPermissionGranted(PermissionGrantedResponse response) {
                                            // Builds <external storage>/<app_name>/Talkbox profile
                                            // pic, the same folder that downloadProfilePic
                                            // targets.
                                            File f2 = new File(Environment.
                                                    getExternalStorageDirectory().
                                                    getAbsolutePath()
                                                    + "/"
                                                    + getString(R.string.app_name)
                                                    + profilepic);
                                            // File.mkdir creates one level only, so this step
                                            // relies on the app folder already existing.
                                            if (!f2.exists()) {
                                                f2.mkdir();
                                            }

                                            // For profile pic
                                            File userProfilePic = new File(f2.getAbsolutePath()
                                                    + "/"
                                                    + groupId
                                                    + ".jpg");
                                            try {
                                                // The copy runs first so that Glide loads the stored
                                                // groupId.jpg rather than the temp file.
                                                copy(localFile, userProfilePic);

                                                // Uses the application context and signs the request
                                                // with the temp file's lastModified, so the preview
                                                // refreshes even though groupId.jpg keeps the same
                                                // path.
                                                Glide
                                                        .with(MainApplication.getAppContext())
                                                        .load(userProfilePic.getAbsolutePath())
                                                        .apply(new RequestOptions()
                                                                .skipMemoryCache(true)
                                                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                                                .signature(new StringSignature(localFile.lastModified())))
                                                        .into(profileImage);

                                                // Compresses the original picked file with 14 * 14 =
                                                // 196 as the size argument and Base64-encodes the
                                                // result without line breaks. This gives the thumb
                                                // string sent to the server and stored in the row.
                                                File compressed = Utility.getCompressedBitmap(getContext(), imageFile, 14 * 14);
                                                String compressedString = Base64.encodeToString(Files.toByteArray(compressed), Base64.NO_WRAP);
                                                // A blank field falls back to the stored group name;
                                                // for example, "  " keeps groupMember.name.
                                                String nameToSave = editGroupName.getText().toString().trim().length() > 0 ?
                                                        editGroupName.getText().toString() : groupMember.name;
                                                // groupId is passed as groupImagePath, the same name
                                                // used for this upload and for later downloads.
                                                updateGroup(nameToSave, groupId, compressedString);
                                                // Saving the thumb in the local row lets the next
                                                // populateGroup show the new picture from its Base64
                                                // preview.
                                                groupMember.thumb = compressedString;
                                                groupMember.save();
                                                Toast.makeText(profileImage.getContext(), "Done",
                                                        Toast.LENGTH_SHORT).show();
                                                buttonEdit.setClickable(true);
                                                showLoader(false);
                                                buttonCancel.setVisibility(View.GONE);
                                                buttonSave.setVisibility(View.GONE);

                                            } catch (IOException e) {
                                                // An I/O failure hides the loader but leaves Save
                                                // and Cancel visible.
                                                showLoader(false);
                                                e.printStackTrace();
                                            } finally {

                                                // Runs after both success and failure, removing
                                                // Pictures/temp.jpeg and <app>/temp/temp.jpg if they
                                                // exist.
                                                File imageFile1 = new File(
                                                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                                                                .getAbsolutePath(), "temp.jpeg");
                                                if (imageFile1.exists())
                                                    imageFile1.delete();


                                                File tempFile = new File(
                                                        Environment.getExternalStorageDirectory().getAbsolutePath()
                                                                + File.separator
                                                                + MainApplication.mContext.getString(R.string.app_name)
                                                                + File.separator + "temp"
                                                                + File.separator + "temp.jpg");
                                                if (tempFile.exists())
                                                    tempFile.delete();

                                            }
                                        }

                                        @Override
                                        public void onPermissionDenied(PermissionDeniedResponse response) {

                                        }

                                        @Override
                                        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                            token.continuePermissionRequest();
                                        }
                                    })
                                    .check();
                        } catch (Exception e) {
                            // Any exception thrown while starting the permission check restores
                            // the view-mode controls and hides the loader.
                            buttonEdit.setClickable(true);
                            showLoader(false);
                            buttonCancel.setVisibility(View.GONE);
                            buttonSave.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                    // Transfer progress is logged at error level under the tag "GifHeaderParser".
                    Log.e("GifHeaderParser", "onProgressChanged() called with: id = [" + id + "], bytesCurrent = [" + bytesCurrent + "], bytesTotal = [" + bytesTotal + "]");
                }

                @Override
                public void onError(int id, Exception ex) {
                    // The loader is hidden first; the temp-file cleanup and timeout toast need an
                    // attached activity and are skipped without one.
                    showLoader(false);
                    if (getActivity() != null) {
                        File imageFile = new File(
                                Environment.getExternalStorageDirectory().getAbsolutePath()
                                        + File.separator
                                        + getActivity().getString(R.string.app_name)
                                        + File.separator + "temp"
                                        + File.separator + "temp.jpg");
                        if (imageFile.exists())
                            imageFile.delete();
                        Toast.makeText(getActivity(),
                                getString(R.string.connection_timed_out),
                                Toast.LENGTH_SHORT).
                                show();
                    }
                }

            });
        } catch (FileNotFoundException e) {
            // A FileNotFoundException from the upload helper is only logged.
            e.printStackTrace();
        }
    }

    /**
     * Copies src into dst with a single FileChannel.transferTo call. FileOutputStream creates or
     * truncates dst, and IOExceptions reach the caller.
     */
    public static void copy(File src, File dst) throws IOException {
        FileInputStream inStream = new FileInputStream(src);
        FileOutputStream outStream = new FileOutputStream(dst);
        FileChannel inChannel = inStream.getChannel();
        FileChannel outChannel = outStream.getChannel();
        inChannel.transferTo(0, inChannel.size(), outChannel);
        inStream.close();
        outStream.close();
    }

    /**
     * Builds a GroupUpdate payload (6) with the given name, image path and thumb. It sends the
     * payload with the group's stored members, usernames, admin and admin username, and success
     * returns through onGroupUpdated. No request is made when authToken or groupMember is null,
     * and JSON errors are only logged.
     */
    public void updateGroup(String groupName, String groupImagePath, String
            groupImageThumb) {
        GroupUpdate groupUpdate = new GroupUpdate(groupId, groupName, groupImagePath, groupImageThumb);
        Payload payload = new Payload(6, groupId, currentUserId, currentUsername,
                groupUpdate, System.currentTimeMillis());

        if (authToken != null && groupMember != null) {
            try {
                groupPresenter.updateGroup(payload, false,
                        authToken, groupMember.id, groupName,
                        groupMember.members, groupMember.membersUsernames,
                        groupImagePath, groupImageThumb, groupMember.admin,
                        groupMember.adminUsername, this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the files shared in this group from Crud. When there are some and the fragment is
     * attached, it asks for write permission and then builds a two-column vertical grid backed by
     * SharedFileAdapter. If permission is denied, mediaGrid stays null, which groupMedia treats as
     * no media.
     */
    private void fetchSharedFiles() {
        // Crud's result is cast to a raw ArrayList and handed to SharedFileAdapter unchanged.
        final ArrayList sharedFiles = (ArrayList) Crud.getSharedFiles(groupId);
        if (sharedFiles != null && sharedFiles.size() != 0) {
            if (getActivity() != null) {
                Dexter.withActivity(getActivity())
                        .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .withListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                ((ActivityConversation) getActivity()).createDirectories();
                                GridLayoutManager lLayout =
                                        new GridLayoutManager(getActivity(), 2);
                                lLayout.setOrientation(RecyclerView.VERTICAL);
                                // Spacing between grid cells comes from R.dimen.gridview_padding.
                                ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(getContext(), R.dimen.gridview_padding);
                                mediaGrid = (RecyclerView) rootView.findViewById(R.id.recycler_view);
                                mediaGrid.setLayoutManager(lLayout);
                                // With nested scrolling off, the grid does not take part in a
                                // parent's nested scroll.
                                mediaGrid.setNestedScrollingEnabled(false);
                                mediaGrid.addItemDecoration(itemDecoration);
                                SharedFileAdapter imageAdapter =
                                        new SharedFileAdapter(sharedFiles, getActivity());
                                mediaGrid.setAdapter(imageAdapter);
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
    }

    /**
     * Builds the members list. For each username, it reads the local FloMember row, starts a
     * server lookup for that index, and fills four parallel lists (names, thumbs, placeholders,
     * userIdList) at the same index. For example, with ["ann", "bob"], admin "bob" and no local
     * row for ann, index 0 gets "ann", "", 0 and "", and adminPosition becomes 1.
     */
    private void setupGroupMembers(String[] members, String groupAdmin) {
        WrapContentLinearLayoutManager lLayout =
                new WrapContentLinearLayoutManager(getActivity());
        lLayout.setOrientation(RecyclerView.VERTICAL);
        membersList = (RecyclerView) rootView.findViewById(R.id.recycler_view_members);
        membersList.setLayoutManager(lLayout);
        membersList.setNestedScrollingEnabled(false);

        List<String> names = new ArrayList<>();
        thumbs = new ArrayList<>();
        List<Integer> placeholders = new ArrayList<>();
        userIdList = new ArrayList<>();
        int i = 0;
        for (String member : members) {
            FloMember floMember = SQLite.select().from(FloMember.class).where(FloMember_Table
                    .username.eq(member)).querySingle();
            // The lookup's callback writes thumbs[pos] and notifies adapter; both are assigned by
            // the end of this method, and pos is i before it is incremented.
            getUserId(member, i);
            // A username repeated in the list moves adminPosition to its last matching index.
            if (member.equals(groupAdmin)) adminPosition = i;
            if (floMember == null) {
                // Without a local row, the username stands in for the name, and placeholder 0
                // tells bind not to use a placeholder picture.
                names.add(member);
                thumbs.add("");
                placeholders.add(0);
                // Inserting at i appends, because i equals the list's size at this point.
                userIdList.add(i, "");
                i++;
                continue;
            } else {
                userIdList.add(i, floMember.id);
                placeholders.add(floMember.placeholder);
                // The display name falls back to the username when the stored name is blank.
                if (floMember.name != null && !floMember.name.equals("")) {
                    names.add(floMember.name);
                } else {
                    names.add(member);
                }

                if (floMember.thumb != null && !floMember.thumb.equals("")) {
                    thumbs.add(floMember.thumb);
                } else {
                    thumbs.add("");
                }
            }
            i++;
        }

        // The adapter receives these lists by reference, so later thumbs.set calls show up after a
        // notify.
        adapter = new MemberAdapter(names, thumbs, placeholders);
        membersList.setAdapter(adapter);
    }

    /**
     * Toggles clickability, cursor and both focus modes together, so the name field takes input
     * only in edit mode. Clearing focus when locking drops the focus left over from editing.
     */
    private void setEditable(EditText editText, boolean editable) {
        editText.setClickable(editable);
        editText.setCursorVisible(editable);
        editText.setFocusable(editable);
        editText.setFocusableInTouchMode(editable);
        if (!editable) editText.clearFocus();
    }

    /**
     * Looks up one member by username and, when the first returned profile has a thumb, puts it at
     * thumbs[pos] and refreshes that row. The token is re-read from preferences here. Empty
     * results, profile errors and JSON failures leave the row as it was.
     */
    private void getUserId(String username, final int pos) {
        String authToken = PreferenceUtils.getCurrentUserToken("");
        try {
            userRequestsPresenter.getUserByUsername(authToken, username,
                    new UserRequestsPresenter.ToGetProfile() {

                        @Override
                        public void onProfileReceived(ArrayList<UserProfile> userProfileList) {
                            if (userProfileList != null && userProfileList.size() > 0) {
                                UserProfile userProfile = userProfileList.get(0);
                                if (userProfile.getThumb() != null) {
                                    thumbs.set(pos, userProfile.getThumb());
                                    adapter.notifyItemChanged(pos);
                                }
                            }
                        }

                        @Override
                        public void onProfileError(String message) {
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loaded in onCreateView. showLoader starts it, and the listener set there repeats it.
     */
    private Animation loadingAnimation;

    /**
     * Starts as true. showLoader sets it, and the animation listener checks it to decide whether
     * to run again.
     */
    boolean loaderVisible = true;

    /**
     * Shows or hides picLoadWrapper. Hiding clears loaderVisible, so the animation loop stops at
     * its next end rather than being cancelled.
     */
    private void showLoader(boolean status) {
        if (status) {
            loaderVisible = true;
            picLoadWrapper.setVisibility(View.VISIBLE);
            loading.startAnimation(loadingAnimation);
        } else {
            loaderVisible = false;
            picLoadWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * Creates dstFile, asks Utility.downloadCompressedToAmazon1280 to fill it from the object
     * named fileName, and on COMPLETED loads it into profileImage. Caches are skipped and the
     * request is signed with the file's lastModified, so Glide decodes the newly written file even
     * at a path it has seen before. Exceptions, including a missing parent folder for
     * createNewFile, are only logged.
     */
    private void downloadProfilePic(final String fileName, final File dstFile) {
        try {
            dstFile.createNewFile();
            TransferObserver transferObserver = Utility.downloadCompressedToAmazon1280(MainApplication.mContext, dstFile, fileName);

            if (transferObserver != null && transferObserver != null) {
                transferObserver.setTransferListener(new TransferListener() {
                    @Override
                    public void onStateChanged(int i, TransferState transferState) {
                        if (transferState.equals(TransferState.FAILED)) {

                        }
                        if (transferState.equals(TransferState.COMPLETED)) {
                            // Loading is skipped when the fragment is no longer attached.
                            if (getActivity() != null) {
                                Glide
                                        .with(getActivity())
                                        .load(dstFile.getAbsolutePath())
                                        .apply(new RequestOptions()
                                                .fitCenter()
                                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                                .skipMemoryCache(true)
                                                .signature(new StringSignature(dstFile.lastModified())))
                                        .into(profileImage);

                            }
                        }
                    }

                    @Override
                    public void onProgressChanged(int i, long l, long l1) {

                    }

                    @Override
                    public void onError(int i, Exception e) {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Creates the app folder on external storage and its subfolders (Talkbox Images, profile pic,
     * File, Documents, Audio, Video, sent and temp), then places .nomedia markers in the
     * profile-pic and sent folders. These markers tell Android's media scanner to keep those
     * folders' contents out of galleries. Existing folders and files are left alone.
     */
    public void createDirectories() {
        File mainFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator
                + getString(R.string.app_name));

        File imageFolder = new File(mainFolder.getAbsolutePath()
                + File.separator
                + "Talkbox Images");

        File profFolder = new File(mainFolder.getAbsolutePath()
                + File.separator
                + "Talkbox profile pic");

        File fileFolder = new File(mainFolder.getAbsolutePath()
                + File.separator
                + "Talkbox File");

        File docsFolder = new File(mainFolder.getAbsolutePath()
                + File.separator
                + "Talkbox Documents");

        File audioFolder = new File(mainFolder.getAbsolutePath()
                + File.separator
                + "Talkbox Audio");

        File videoFolder = new File(mainFolder.getAbsolutePath()
                + File.separator
                + "Talkbox Video");

        File sentFiles = new File(mainFolder.getAbsolutePath()
                + File.separator
                + "sent");

        File tempFiles = new File(mainFolder.getAbsolutePath()
                + File.separator
                + "temp");

        File nomedia_a = new File(profFolder.getAbsolutePath() + File.separator + ".nomedia");
        File nomedia_b = new File(sentFiles.getAbsolutePath() + File.separator + ".nomedia");

        File nomedia_b_copy_one = new File(sentFiles.getAbsolutePath() + File.separator + ".nomedia");


        // File.mkdir creates one level, so mainFolder must be created before the subfolders
        // beneath it.
        if (!mainFolder.exists()) {
            mainFolder.mkdir();
        }
        if (!imageFolder.exists()) {
            imageFolder.mkdir();
        }
        if (!fileFolder.exists()) {
            fileFolder.mkdir();
        }
        if (!sentFiles.exists()) {
            sentFiles.mkdir();
        }
        if (!docsFolder.exists()) {
            docsFolder.mkdir();
        }
        if (!audioFolder.exists()) {
            audioFolder.mkdir();
        }
        if (!videoFolder.exists()) {
            videoFolder.mkdir();
        }
        if (!profFolder.exists()) {
            profFolder.mkdir();
        }
        if (!tempFiles.exists()) {
            tempFiles.mkdir();
        }
        // A failure to create a marker is only logged; the folders made above remain.
        if (!nomedia_a.exists()) {
            try {
                nomedia_a.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (!nomedia_b.exists()) {
            try {
                nomedia_b.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (!nomedia_b_copy_one.exists()) {
            try {
                nomedia_b_copy_one.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Row view for one member: bind shows the name, an admin label, and a picture taken from the
     * Base64 thumb or, failing that, from a stored placeholder.
     */
    private static class MemberViewHolder extends RecyclerView.ViewHolder {
        ImageView picView;
        TextView nameView;
        TextView adminView;

        MemberViewHolder(View itemView) {
            super(itemView);
            picView = (ImageView) itemView.findViewById(R.id.member_pic);
            nameView = (TextView) itemView.findViewById(R.id.member_name);
            adminView = (TextView) itemView.findViewById(R.id.admin);
        }

        void bind(int pos, String name, String thumb, int placeholder, boolean isAdmin) {
            nameView.setText(name);
            // INVISIBLE rather than GONE keeps the label's space, so rows line up whether or not
            // they show it.
            adminView.setVisibility(isAdmin ? View.VISIBLE : View.INVISIBLE);
            if (thumb != null && !thumb.equals("")) {
                try {
                    // Decoding errors are caught and logged, and the image view keeps its previous
                    // content.
                    picView.setImageBitmap(Utility.getBitmapFromBase64(thumb));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (placeholder != 0) {
                // The placeholder number becomes the preference key (placeholder 3 gives key "3"),
                // with "1" as the default. With an empty thumb and placeholder 0, neither branch
                // runs.
                String thumbString =
                        PreferenceUtils.getPlaceholder(placeholder + "", "1");
                picView.setImageBitmap(Utility.getBitmapFromBase64(thumbString));
            }
        }
    }

    /**
     * Adapter over the three lists from setupGroupMembers. It keeps the references, so changes to
     * the fragment's thumbs list appear after a notify. The lists must stay the same length,
     * because getItemCount reads names while binding indexes all three.
     */
    public class MemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<String> names;
        List<String> thumbs;
        List<Integer> placeholderIds;

        MemberAdapter(List<String> names, List<String> thumbs, List<Integer> placeholders) {
            this.names = names;
            this.thumbs = thumbs;
            placeholderIds = placeholders;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_member, parent, false);
            return new MemberViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // A row shows the admin label when its adapter position equals adminPosition.
            boolean isAdmin = holder.getAdapterPosition() == adminPosition;
            ((MemberViewHolder) holder).bind(position, names.get(position), thumbs.get(position), placeholderIds.get(position), isAdmin);
        }

        @Override
        public int getItemCount() {
            return names.size();
        }
    }

    /**
     * AsyncTask that writes server profile thumbs into owner's thumbs list off the main thread,
     * then refreshes the whole member list on the main thread. owner and profiles must be set
     * before execute, because collectThumbs and refreshMembers read them.
     */
    private class SaveThumbs extends AsyncTask<String, Void, String> {
        FragmentGroupProfile owner;
        ArrayList<UserProfile> profiles;

        @Override
        protected String doInBackground(String... params) {
            return collectThumbs(params);
        }

        @Override
        protected void onPostExecute(String result) {
            refreshMembers(result);
        }

        protected String collectThumbs(String... params) {

            for (UserProfile profile : profiles) {
                String userId = profile.getId();
                String thumb = profile.getThumb();
                String status = profile.getStatus();
                int placeHolderId = profile.getPlaceHolderId();
                String userName = profile.getUsername();
                // Profiles with a null id are skipped.
                if (userId != null) {
                    saveProfile(userId, thumb, status, placeHolderId, userName);
                    // Each profile is matched twice, by its id and by "secret" + id, so a row
                    // stored under either form gets the thumb.
                    saveProfile("secret" + userId, thumb, status, placeHolderId, userName);
                }
            }
            return "";
        }

        private void saveProfile(String id, String thumb, String status, int placeholderId, String username) {
            // Finds the row by id in userIdList; no match (-1) skips the update, and errors thrown
            // by set are swallowed.
            int pos = owner.userIdList.indexOf(id);
            if (pos != -1) {
                try {
                    owner.thumbs.set(pos, thumb);
                } catch (Exception e) {
                }
            }
        }

        protected void refreshMembers(String result) {
            // notifyDataSetChanged rebinds every row, because several thumbs may have changed.
            owner.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Holder for a card_image row; it shares the adapter's path list and loads the file at the
     * bound position.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        List<String> paths;
        ImageView imageView;

        public ViewHolder(View view, List<String> paths) {
            super(view);
            this.paths = paths;
            imageView = (ImageView) view.findViewById(R.id.imageView);

        }

        /**
         * Loads paths[position] as a bitmap with fitCenter; the fragment's getContext() must be
         * non-null when this runs.
         */
        public void bindItem(final int position) {
            Glide.with(getContext())
                    .asBitmap()
                    .load(new File(paths.get(position)))
                    .apply(new RequestOptions().fitCenter())
                    .into(imageView);
        }
    }

    /**
     * Adapter over a list of file paths; each holder gets the same list, and the count equals its
     * size.
     */
    class RecyclerImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        List<String> paths;

        public RecyclerImageAdapter(List<String> paths) {
            this.paths = paths;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(
                    parent.getContext()).
                    inflate(R.layout.card_image,
                            parent, false);
            return new ViewHolder(view, paths);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ViewHolder) holder).bindItem(position);
        }

        @Override
        public int getItemCount() {
            return paths.size();
        }
    }

}
