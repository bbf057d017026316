/*
 * Shows one group's profile, loaded from the local DBFlow table by the group id passed as the
 * "SENDER_ID" intent extra: its name, its picture decoded from a base64 thumb, its member list and
 * a four-column grid of shared files. Only the group's admin sees the add-members control, which
 * opens DialogContactPicker and sends a join payload when the dialog is dismissed. Changing the
 * picture is a chain of steps: changePicture starts CropActivity, onActivityResult writes the
 * picked image to temp files and shows the save and cancel buttons, and saveGroup either sends an
 * update at once or uploads the picture first and sends the update when the upload completes. The
 * loader shown during a save is hidden by the presenter callbacks or by the upload listener.
 */
package com.obrivia.app.features.profile_2.groupprofile;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.obrivia.app.features.profile_2.otherprofile.SharedFileAdapter;
import com.obrivia.app.key.StringSignature;
import com.obrivia.app.misc.ItemOffsetDecoration;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.GroupJoin;
import com.obrivia.app.models.mqtt.category.GroupUpdate;
import com.obrivia.app.models.profile.UserProfile;
import com.obrivia.app.models.userdetails.AiActiveModel;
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

public class GroupProfileActivity extends AppCompatActivity
        implements GroupRequestsPresenter.ToGroupUpdated, UserRequestsPresenter.ToGetAiActive
{

    /**
     * Size passed to Utility.getThumbnail when building the preview of a freshly picked image.
     */
    public static final int THUMBNAIL_SIZE = 120;
    /**
     * Request code for CropActivity; onActivityResult only handles results that carry this code.
     */
    private final int SELECT_PHOTO = 224;
    /**
     * Base64 member thumbs, index-aligned with the names and placeholders. MemberAdapter is given
     * this same list object, so the later set() calls from getUserId appear in the rows once
     * notifyItemChanged runs.
     */
    private List<String> thumbs;
    /**
     * Row index of the admin within membersUsernames, set in setupGroupMembers. It stays 0 when no
     * username matches adminUsername, and in that case row 0 gets the badge.
     */
    private int adminPosition = 0;
    /**
     * Non-null only after onActivityResult has written a picked image. saveGroup uses it to choose
     * between uploading and a name-only update, and cancelEdit sets it back to null.
     */
    private File targetFile = null;
    /**
     * Second copy of the picked image, read only to build the preview thumbnail.
     */
    private File targetFileForThumb;
    private MemberAdapter adapter;
    /**
     * Member ids index-aligned with the member rows, holding "" for usernames that have no local
     * database row.
     */
    private List<String> userIdList;

    /**
     * senderId is the group id. It is used for the database lookup, as the upload key and in every
     * payload. The three current-user values come from preferences.
     */
    String senderId, currentUserId, currentUserUsername, currentUserToken;
    GroupRequestsPresenter groupRequestsPresenter;
    UserRequestsPresenter userRequestsPresenter;
    /**
     * Read by the animation listener on every cycle: while true the loading animation restarts
     * itself, and showLoader(false) clears it so the loop ends after the current cycle.
     */
    boolean loaderActive = true;
    Animation loadingAnimation;
    /**
     * Local database row for this group. populateGroup reloads it, and after a successful upload
     * its thumb is overwritten and saved.
     */
    FloMember group;


    @BindView(R.id.member_list_wrapper)
    View memberListWrapper;
    @BindView(R.id.pic_load_wrapper)
    View picLoadWrapper;
    @BindView(R.id.save_picture)
    ImageView savePicture;
    @BindView(R.id.cancel_picture)
    ImageView cancelPicture;
    @BindView(R.id.recycler_media_list)
    RecyclerView recyclerMediaList;
    @BindView(R.id.recycler_member_list)
    RecyclerView recyclerMemberList;
    @BindView(R.id.profile_pic)
    ImageView profilePicture;
    @BindView(R.id.textView_group_name)
    TextView textViewGroupName;
    @BindView(R.id.loading)
    View loading;
    @BindView(R.id.add_members)
    TextView addMember;

    /**
     * Subfolder of the app's external-storage directory that receives the uploaded picture as
     * <senderId>.jpg. createDirectories creates the same folder name.
     */
    private String profilePictureDirectory = "/Flochat profile pic";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_profile);
        ButterKnife.bind(this);
        // The group id must be present: populateGroup closes the activity when no row matches it.
        senderId = getIntent().getStringExtra("SENDER_ID");
        groupRequestsPresenter = new GroupRequestsPresenter();
        userRequestsPresenter = new UserRequestsPresenter();
        // If reading preferences throws, the fields stay null. updateGroup and addMember then send
        // nothing, because both require a non-null token.
        try
        {
            currentUserId = PreferenceUtils.getCurrentUserId("");
            currentUserUsername = PreferenceUtils.getCurrentUserUsername("");
            currentUserToken = PreferenceUtils.getCurrentUserToken("");
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        // populateGroup may call finish() when the group is missing, but onCreate still runs
        // fetchSharedFiles and sets up the animation afterwards.
        populateGroup();
        fetchSharedFiles();
        // The animation must exist before any showLoader(true). That call comes only from click
        // handlers, so this ordering is enough.
        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading);
        loadingAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Restarting on end makes a loop that lasts until showLoader(false) clears
                // loaderActive.
                if (loaderActive) loading.startAnimation(animation);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });
    }

    private void populateGroup()
    {
        // querySingle returns null when no row has this id, and that is handled just below.
        group = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(senderId)).querySingle();

        if (group == null)
        {
            finish();
            return;
        }

        // Add-members is shown only when the stored admin id equals the current user id. A null or
        // empty admin hides it.
        if (group.admin != null && !group.admin.equals("") && (group.admin.equals(currentUserId)))
        {
            addMember.setVisibility(View.VISIBLE);
        } else
        {
            addMember.setVisibility(View.GONE);
        }

        String groupName = (group.name != null && !group.name.equals("")) ? group.name : "";
        textViewGroupName.setText((groupName));

        // The stored thumb is base64 image bytes. When decodeByteArray cannot decode them it
        // returns null, and the picture is left as it was.
        if (group.thumb != null && !group.thumb.equals(""))
        {
            byte[] decodedString = Base64.decode(group.thumb, Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            if (decodedByte != null)
            {
                Glide.with(this).asBitmap().load(decodedByte).into(profilePicture);
            }
        } else
        {
            if (group.placeholder != 0)
            {
                if (groupName != null && !groupName.equals(""))
                {
                }
            } else
            {
                // The default group drawable is used only when there is no thumb and the
                // placeholder number is 0.
                profilePicture.setImageResource(R.drawable.group_place_holder);
            }
        }

        // The comma-separated usernames set the row order. For example, "amy,raj" gives two rows
        // in that order, and adminPosition is looked up against it.
        String[] membersUsernames = group.membersUsernames.split(",");
        setupGroupMembers(membersUsernames, group.adminUsername);

    }

    @OnClick(R.id.change_picture)
    public void changePicture()
    {

        // The picture flow first gets write access to external storage, then makes sure the app
        // folders, including temp, exist, and only then starts CropActivity. If permission is
        // denied, nothing happens.
        Dexter.withActivity(this).withPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(new PermissionListener()
        {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse)
            {
                createDirectories();
                Intent intentPhoto = new Intent(GroupProfileActivity.this, CropActivity.class);
                startActivityForResult(intentPhoto, SELECT_PHOTO);
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse)
            {

            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken)
            {
                // Continuing the token lets Dexter go on to the system permission dialog after its
                // rationale callback.
                permissionToken.continuePermissionRequest();
            }
        }).check();

    }

    @OnClick(R.id.checkout_picture)
    public void checkoutPicture()
    {
        // Opens the full-picture screen with the decoded bitmap as an extra. If decoding fails,
        // the screen still opens, just without the bitmap extra.
        if (group.thumb != null && !group.thumb.equals(""))
        {
            byte[] decodedString = Base64.decode(group.thumb, Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            Intent intent = new Intent(GroupProfileActivity.this, ProfilePicActivity.class);
            intent.putExtra("user_id", group.id);
            intent.putExtra("user_name", group.name);
            if (decodedByte != null) intent.putExtra("profile_pic_bitmap", decodedByte);
            startActivity(intent);
        } else
        {
            Utility.showToast(MainApplication.mContext, getResources().getString(R.string.profile_pic_no_image));
        }
    }

    @OnClick(R.id.save_picture)
    public void saveGroup()
    {
        // The loader is shown before the name check.
        showLoader(true);
        if (textViewGroupName.getText().toString().trim().length() != 0)
        {
            // With no new picture, the trimmed name is sent with the existing pictureUrl and
            // thumb. With a picture, the update is sent only after the upload completes.
            if (targetFile == null)
            {
                //No profile pic selected
                updateGroup(textViewGroupName.getText().toString().trim(), group.pictureUrl, group.thumb);
            } else
            {
                //Picture also selected
                uploadGroupPicture(targetFile);
            }
        }
    }

    @OnClick(R.id.cancel_picture)
    public void cancelEdit()
    {
        // Reloading from the database restores the stored name and picture in place of the unsaved
        // preview. Clearing targetFile makes the next save a name-only update.
        showLoader(false);
        showSaveAndCancel(false);
        populateGroup();
        targetFile = null;
    }

    @OnClick(R.id.add_members)
    public void addMember()
    {
        // Skips opening the dialog while the activity is finishing, when a dialog could no longer
        // be attached to its window.
        if (!isFinishing())
        {
            // Static flag that the dialog sets when the user confirms. It is reset before each
            // dialog so an earlier confirmation does not carry over.
            DialogContactPicker.selectionConfirmed = false;
            List<String> ids = new ArrayList<>();
            List<String> profilePics = new ArrayList<>();
            List<String> idsOnly = new ArrayList<>();
            List<String> usernamesOnly = new ArrayList<>();
            // All four lists are passed empty and filled in by the dialog. The dismiss listener
            // reads them afterwards.
            DialogContactPicker dialogMultipleSelect = new DialogContactPicker(GroupProfileActivity.this, ids, profilePics,
                    idsOnly, usernamesOnly, senderId, group.name);
            dialogMultipleSelect.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialogInterface)
                {
                    // Counts as cancelled only when the dialog added no ids and the confirmation
                    // flag is unset. Either condition alone lets the send path run.
                    if (idsOnly.size() == 0 && !DialogContactPicker.selectionConfirmed)
                    {
                        new SingletonCleverTap("Group add member", "Unsuccessful");
                        return;
                    }

                    new SingletonCleverTap("Group add member", "Successful");
                    // Takes the first entry of the lists the dialog filled. These are passed
                    // separately from the idsOnly and usernamesOnly lists.
                    String ids1 = ids.get(0);
                    String profilePics1 = profilePics.get(0);
                    String secondLine = "";
                    String secondLineUsernames = "";
                    // Joins the ids and usernames with a trailing comma, and the substring below
                    // removes it. For example, ["a","b"] becomes "a,b," and then "a,b". This needs
                    // at least one id, because with none lastIndexOf returns -1 and substring
                    // throws.
                    for (int index = 0; index < idsOnly.size(); index++)
                    {
                        secondLine = secondLine.concat(idsOnly.get(index) + ",");
                        secondLineUsernames = secondLineUsernames.concat(usernamesOnly.get(index) + ",");
                    }
                    secondLine = secondLine.substring(0, secondLine.lastIndexOf(","));
                    secondLineUsernames = secondLineUsernames.substring(0, secondLineUsernames.lastIndexOf(","));

                    // A join payload with type code 4, carrying the group's current picture URL
                    // and thumb.
                    GroupJoin groupJoin = new GroupJoin(senderId, group.name, ids1, profilePics1,
                            secondLine, secondLineUsernames, group.pictureUrl, group.thumb);
                    Payload groupJoinPayload = new Payload(4, senderId, currentUserId, currentUserUsername,
                            groupJoin, System.currentTimeMillis());
                    if (currentUserToken != null)
                    {
                        try
                        {
                            // The presenter receives the first entries joined in front of the new
                            // ids and usernames, and the current activity as the callback.
                            // onGroupUpdated and onGroupUpdateFailed only hide the loader.
                            groupRequestsPresenter.updateGroup(groupJoinPayload, false, currentUserToken, senderId, group.name,
                                    ids1 + "," + secondLine, profilePics1 + "," + secondLineUsernames, group.pictureUrl, group.thumb,
                                    group.admin, group.adminUsername, GroupProfileActivity.this);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    @OnClick(R.id.members)
    public void groupMembers()
    {
        // The members and media tabs toggle two views. Each shows one list and hides the other.
        recyclerMediaList.setVisibility(View.GONE);
        memberListWrapper.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.media)
    public void groupMedia()
    {
        recyclerMediaList.setVisibility(View.VISIBLE);
        memberListWrapper.setVisibility(View.GONE);
    }

    /**
     * Uploads a compressed copy of the picked image through the helper, keyed by the group id. All
     * later work happens in the transfer listener's callbacks, on state changes.
     */
    void uploadGroupPicture(File file)
    {
        final String filePath = file.getPath();
        File f1 = null;
        try
        {
            f1 = new File(filePath);
            TransferObserver utilObs = Utility.uploadCompressedToAmazon1280(this, f1, senderId);
            final File finalF = f1;
            utilObs.setTransferListener(new TransferListener()
            {

                @Override
                public void onStateChanged(int id, TransferState state)
                {
                    // On completion the loader is hidden first. Then, with storage permission, the
                    // file is copied into the profile folder, displayed, turned into a thumb, sent
                    // to the server and saved locally.
                    if (state.equals(TransferState.COMPLETED))
                    {
                        showLoader(false);
                        try
                        {
                            Dexter.withActivity(GroupProfileActivity.this).withPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(new PermissionListener()
                            {
                                @Override
                                public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse)
                                {

                                    // The folder is made with a single-level mkdir, which works
                                    // because createDirectories has already created the app's
                                    // parent folder.
                                    File discFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name) + profilePictureDirectory);
                                    if (!discFile.exists())
                                    {
                                        discFile.mkdir();
                                    }
                                    File f = new File(discFile.getAbsolutePath() + File.separator + senderId + ".jpg");
                                    try
                                    {
                                        // Glide loads the copy only if it succeeded. It skips both
                                        // caches and signs the request with lastModified, so a
                                        // reused path such as <senderId>.jpg still shows the new
                                        // picture.
                                        if (copy(finalF, f))
                                            Glide.with(MainApplication.getAppContext())
                                                    .load(f.getAbsolutePath())
                                                    .apply(new RequestOptions()
                                                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                                                            .skipMemoryCache(true)
                                                            .signature(new StringSignature(f.lastModified())))
                                                    .into(profilePicture);

                                        // The thumb is built by compressing the original picked
                                        // file with a size argument of 196. NO_WRAP encoding keeps
                                        // the base64 string free of line breaks.
                                        File bitmapThumb = Utility.getCompressedBitmap(GroupProfileActivity.this, file, 196);
                                        byte[] allBytes = Files.toByteArray(bitmapThumb);
                                        String base64String = Base64.encodeToString(allBytes, Base64.NO_WRAP);

                                        // Falls back to the stored group name when the name field
                                        // is blank.
                                        String groupName = textViewGroupName.getText().toString().trim().length() > 0 ? textViewGroupName.getText().toString().trim() : group.name;
                                        // The pictureUrl argument here is senderId, the same key
                                        // that was given to the upload helper.
                                        updateGroup(groupName, senderId, base64String);

                                        // Saving the new thumb to the local row lets
                                        // populateGroup, cancelEdit and checkoutPicture show the
                                        // uploaded picture.
                                        group.thumb = base64String;
                                        group.save();
                                    } catch (IOException e)
                                    {
                                        e.printStackTrace();
                                    } finally
                                    {
                                        // The finally block runs even after an IOException. It
                                        // removes the temp images from both the public Pictures
                                        // folder and the app's temp folder.
                                        File tempFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath(), "temp.jpeg");
                                        if (tempFile.exists())
                                            tempFile.delete();

                                        tempFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                                                + MainApplication.mContext.getString(R.string.app_name) + File.separator + "temp"
                                                + File.separator + "temp.jpg");

                                        if (tempFile.exists())
                                            tempFile.delete();
                                    }
                                }

                                @Override
                                public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse)
                                {

                                }

                                @Override
                                public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken)
                                {
                                    permissionToken.continuePermissionRequest();
                                }
                            }).check();
                        } catch (Exception e)
                        {
                            // Any exception thrown while setting up the permission check makes
                            // this call show the loader again.
                            showLoader(true);
                            e.printStackTrace();
                        }
                    }

                    // A failed transfer only hides the loader. Temp-file cleanup happens in
                    // onError.
                    if (state.equals(TransferState.FAILED))
                        showLoader(false);
                }

                @Override
                public void onProgressChanged(int id, long current, long total)
                {
                }

                @Override
                public void onError(int id, Exception ex)
                {
                    // IF ERROR
                    showLoader(false);
                    // On a transfer error the temp image in the app's temp folder is deleted.
                    File tempFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                            + MainApplication.mContext.getString(R.string.app_name) + File.separator + "temp"
                            + File.separator + "temp.jpg");

                    if (tempFile.exists())
                        tempFile.delete();
                }
            });
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Copies the whole file in one FileChannel.transferTo call, starting at position 0. It returns
     * true only when opening, transferring and closing all completed. Those exceptions are caught
     * and printed, so they give false, but the close calls in finally can still throw IOException
     * to the caller.
     */
    public static boolean copy(File src, File dst) throws IOException
    {

        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        boolean isCopied = false;

        try
        {
            inStream = new FileInputStream(src);
            outStream = new FileOutputStream(dst);
            FileChannel inChannel = inStream.getChannel();
            FileChannel outChannel = outStream.getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
            inStream.close();
            outStream.close();
            isCopied = true;

        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if (inStream != null)
                inStream.close();
            if (outStream != null)
                outStream.close();
        }

        return isCopied;
    }

    /**
     * Sends a group update payload with type code 6, using the given name, picture URL and thumb
     * plus the group's stored members, usernames and admin. Without a token or a group row nothing
     * is sent and the loader is hidden. When the request is sent, the presenter callbacks hide the
     * loader.
     */
    public void updateGroup(String name, String pictureUrl, String thumb)
    {
        GroupUpdate groupUpdate = new GroupUpdate(senderId, name, pictureUrl, thumb);

        Payload groupUpdatePayload = new Payload(6, senderId, currentUserId, currentUserUsername,
                groupUpdate, System.currentTimeMillis());
        if (currentUserToken != null && group != null)
        {
            try
            {
                groupRequestsPresenter.updateGroup(groupUpdatePayload, false, currentUserToken, group.id, name,
                        group.members, group.membersUsernames, pictureUrl, thumb, group.admin, group.adminUsername, this);
            } catch (JSONException e)
            {
                showLoader(false);
                e.printStackTrace();
            }
        } else
        {
            showLoader(false);
        }

    }

    /**
     * The media grid is built only when this group has shared files and storage permission is
     * granted. Otherwise recyclerMediaList never gets an adapter and stays empty.
     */
    private void fetchSharedFiles()
    {
        final ArrayList sharedFiles = (ArrayList) Crud.getSharedFiles(senderId);

        if (sharedFiles == null || sharedFiles.size() == 0) return;

        Dexter.withActivity(this)
                .withPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener()
                {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse)
                    {
                        createDirectories();
                        // Four columns in a vertical grid. Nested scrolling is turned off so the
                        // list scrolls with its parent.
                        GridLayoutManager mLayoutManager = new GridLayoutManager(GroupProfileActivity.this, 4);
                        mLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
                        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(GroupProfileActivity.this, R.dimen.gridview_padding);
                        recyclerMediaList.setLayoutManager(mLayoutManager);
                        recyclerMediaList.setNestedScrollingEnabled(false);
                        recyclerMediaList.addItemDecoration(itemDecoration);
                        SharedFileAdapter adapter = new SharedFileAdapter(sharedFiles, GroupProfileActivity.this);
                        recyclerMediaList.setAdapter(adapter);
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse)
                    {

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken)
                    {
                        permissionToken.continuePermissionRequest();
                    }
                })
                .check();
    }

    /**
     * Builds three parallel lists, one entry per username, from the local database, and starts a
     * network profile fetch for each username. For a username with no local row, the username
     * itself is the name, the thumb is "" and the placeholder is 0.
     */
    private void setupGroupMembers(String[] usernames, String adminUsername)
    {
        WrapContentLinearLayoutManager mLayoutManager = new WrapContentLinearLayoutManager(GroupProfileActivity.this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerMemberList.setLayoutManager(mLayoutManager);
        recyclerMemberList.setNestedScrollingEnabled(false);

        List<String> memberNames = new ArrayList<>();
        thumbs = new ArrayList<>();
        List<Integer> placeholders = new ArrayList<>();
        userIdList = new ArrayList<>();


        int index = 0;
        for (String username : usernames)
        {
            FloMember user = SQLite.select().from(FloMember.class).where(FloMember_Table.username.eq(username)).querySingle();
            // The fetch callback writes into thumbs at this index with set(). That needs the entry
            // below to have been added already and the adapter to be assigned, so the callback
            // must arrive after this loop ends.
            getUserId(username, index);
            if (username.equals(adminUsername))
                adminPosition = index;

            if (user == null)
            {
                memberNames.add(username);
                thumbs.add("");
                placeholders.add(0);
                // index always equals the list's size here, so add(index, ...) simply appends.
                userIdList.add(index, "");
            } else
            {
                userIdList.add(index, user.id);
                placeholders.add(user.placeholder);

                // Shows the stored display name when it is present, and falls back to the
                // username.
                if (user.name != null && !user.name.equals(""))
                {
                    memberNames.add(user.name);
                } else
                {
                    memberNames.add(username);
                }

                if (user.thumb != null && !user.thumb.equals(""))
                {
                    thumbs.add(user.thumb);
                } else
                {
                    thumbs.add("");
                }
            }
            index++;
        }

        // The adapter keeps references to these lists. Later edits to thumbs show up after
        // notifyItemChanged.
        adapter = new MemberAdapter(memberNames, thumbs, placeholders);
        recyclerMemberList.setAdapter(adapter);

    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data)
    {
        super.onActivityResult(reqCode, resultCode, data);
        switch (reqCode)
        {
            case (SELECT_PHOTO):
                if (resultCode == Activity.RESULT_OK)
                {
                    // Reads the whole picked image into memory and writes it twice into the app's
                    // temp folder, which changePicture created. One copy is for upload and one is
                    // for the preview thumbnail.
                    Uri selectedImage = data.getData();
                    InputStream image_stream = null;
                    try
                    {
                        image_stream = getContentResolver().openInputStream(selectedImage);
                        byte[] bytes = ByteStreams.toByteArray(image_stream);
                        targetFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                                + MainApplication.mContext.getString(R.string.app_name) + File.separator + "temp"
                                + File.separator + "temp.jpeg");

                        targetFileForThumb = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                                + MainApplication.mContext.getString(R.string.app_name) + File.separator + "temp"
                                + File.separator + "temp_thumb.jpeg");

                        Utility.deleteOldThumbFile();

                        // Any old file is deleted and an empty one created, so Files.write starts
                        // from a fresh file.
                        if (targetFile.exists())
                            targetFile.delete();

                        targetFile.createNewFile();

                        if (targetFileForThumb.exists())
                            targetFileForThumb.delete();
                        targetFileForThumb.createNewFile();
                        Files.write(bytes, targetFileForThumb);

                        Files.write(bytes, targetFile);
                        Bitmap thumbnail = Utility.getThumbnail(targetFileForThumb.getAbsolutePath(), THUMBNAIL_SIZE);
                        // getThumbnail can return null for undecodable data. In that case a toast
                        // and the generic placeholder are shown.
                        if (thumbnail != null)
                        {
                            profilePicture.setImageBitmap(thumbnail);
                        } else
                        {
                            Utility.showToast(this, MainApplication.getAppContext().getString(R.string.error_msg_uber));
                            profilePicture.setImageDrawable(getResources().getDrawable(R.drawable.placeholder));
                        }

                        // Save and cancel are shown even when the thumbnail failed, because
                        // targetFile is already written.
                        showSaveAndCancel(true);
                    } catch (IOException e1)
                    {

                        e1.printStackTrace();
                        // On a read or write failure, the partly written temp files are removed.
                        if (targetFile.exists())
                            targetFile.delete();

                        if (targetFileForThumb.exists())
                            targetFileForThumb.delete();
                    } finally
                    {
                        try
                        {
                            // The input stream is closed whether or not the copy succeeded.
                            if (image_stream != null)
                                image_stream.close();
                        } catch (IOException e1)
                        {
                            e1.printStackTrace();
                        }
                    }
                }

        }

    }

    @Override
    public void onGroupUpdated(Payload body, boolean fromThisUser)
    {
        // Both presenter results only stop the loader. No group data is reloaded here.
        showLoader(false);
    }

    @Override
    public void onGroupUpdateFailed()
    {
        showLoader(false);
    }

    @Override
    public void onSuccess(AiActiveModel gson)
    {

    }

    @Override
    public void onErrorOc()
    {

    }

    /**
     * Save and cancel are always shown or hidden together.
     */
    private void showSaveAndCancel(boolean opened)
    {
        savePicture.setVisibility(opened ? View.VISIBLE : View.GONE);
        cancelPicture.setVisibility(opened ? View.VISIBLE : View.GONE);
    }

    /**
     * Renders one card per member from three parallel lists, which must have equal length because
     * getItemCount uses names alone. The admin badge goes on the row whose adapter position equals
     * adminPosition.
     */
    public class MemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        List<String> names;
        List<String> thumbs;
        List<Integer> placeholders;


        MemberAdapter(List<String> names, List<String> thumbs, List<Integer> placeholders)
        {
            this.names = names;
            this.thumbs = thumbs;
            this.placeholders = placeholders;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_member, parent, false);
            return new MemberViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            // The admin test uses the holder's adapter position, while the list data is read with
            // the bound position.
            final int adapterPos = holder.getAdapterPosition();

            ((MemberViewHolder) holder).bind(position, names.get(position), thumbs.get(position),
                    placeholders.get(position), (adapterPos == adminPosition));
        }

        @Override
        public int getItemCount()
        {
            return names.size();
        }
    }

    /**
     * Holds the views of one member card and fills them in bind().
     */
    private static class MemberViewHolder extends RecyclerView.ViewHolder
    {

        ImageView picture;
        TextView adminBadge;
        TextView name;

        MemberViewHolder(View itemView)
        {
            super(itemView);

            picture = (ImageView) itemView.findViewById(R.id.member_pic);
            name = (TextView) itemView.findViewById(R.id.member_name);
            adminBadge = (TextView) itemView.findViewById(R.id.admin);
        }

        void bind(int position, String username, String thumb, int placeholder, boolean admin)
        {
            name.setText(username);
            // INVISIBLE rather than GONE keeps the badge's space, so names stay aligned whether or
            // not a row is the admin.
            adminBadge.setVisibility(admin ? View.VISIBLE : View.INVISIBLE);

            // A base64 thumb takes priority. A decode failure is caught and printed, leaving the
            // image as it was.
            if (thumb != null && !thumb.equals(""))
            {
                try
                {
                    Bitmap bitmap = Utility.getBitmapFromBase64(thumb);
                    picture.setImageBitmap(bitmap);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            } else if (placeholder != 0)
            {
                // A nonzero placeholder number is used as the preferences key, with "1" as the
                // default value, and the stored base64 string is decoded into the image.
                String placeholderBase64 = PreferenceUtils.getPlaceholder(placeholder + "", "1");
                Bitmap place = Utility.getBitmapFromBase64(placeholderBase64);
                picture.setImageBitmap(place);
            }
        }
    }

    /**
     * Despite its name, this only uses the thumb. It fetches the profile by username with the
     * stored token, and if the first result has a non-null thumb, puts it at this row's position
     * and refreshes that row. Errors and empty results change nothing.
     */
    private void getUserId(String username, final int position)
    {
        String token = PreferenceUtils.getCurrentUserToken("");
        try
        {
            userRequestsPresenter.getUserByUsername(token, username, new UserRequestsPresenter.ToGetProfile()
            {
                @Override
                public void onProfileReceived(ArrayList<UserProfile> profiles)
                {
                    if (profiles != null && profiles.size() > 0)
                    {
                        if (profiles.get(0).getThumb() != null)
                        {
                            thumbs.set(position, profiles.get(0).getThumb());
                            adapter.notifyItemChanged(position);
                        }
                    }
                }

                @Override
                public void onProfileError(String error)
                {

                }
            });
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    private void showLoader(boolean show)
    {

        // Showing sets the flag before starting the animation, so the end-of-cycle listener keeps
        // restarting it. Hiding clears the flag and hides the wrapper.
        if (show)
        {
            loaderActive = true;
            picLoadWrapper.setVisibility(View.VISIBLE);
            loading.startAnimation(loadingAnimation);
        } else
        {
            loaderActive = false;
            picLoadWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the app's folder tree on external storage one level at a time. The parent is made
     * first so each single-level mkdir below can succeed, and existing folders are left alone.
     */
    public void createDirectories()
    {
        File dirMyFiles = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name));
        File DirImages = new File(dirMyFiles.getAbsolutePath() + File.separator + "Flochat Images");
        File dirProfile = new File(dirMyFiles.getAbsolutePath() + File.separator + "Flochat profile pic");
        File dirFiles = new File(dirMyFiles.getAbsolutePath() + File.separator + "Flochat File");
        File dirDocument = new File(dirMyFiles.getAbsolutePath() + File.separator + "Flochat Documents");
        File dirAudio = new File(dirMyFiles.getAbsolutePath() + File.separator + "Flochat Audio");
        File dirVideo = new File(dirMyFiles.getAbsolutePath() + File.separator + "Flochat Video");
        File dirSent = new File(dirMyFiles.getAbsolutePath() + File.separator + "sent");
        File dirTemp = new File(dirMyFiles.getAbsolutePath() + File.separator + "temp");
        File noMediaProfile = new File(dirProfile.getAbsolutePath() + File.separator + ".nomedia");
        File noMediaSentSingle = new File(dirSent.getAbsolutePath() + File.separator + ".nomedia");
        // This points to the same path as noMediaSentSingle, so its existence check finds the file
        // already created.
        File noMediaSentGroup = new File(dirSent.getAbsolutePath() + File.separator + ".nomedia");

        if (!dirMyFiles.exists())
            dirMyFiles.mkdir();
        if (!DirImages.exists())
            DirImages.mkdir();
        if (!dirFiles.exists())
            dirFiles.mkdir();
        if (!dirSent.exists())
            dirSent.mkdir();
        if (!dirDocument.exists())
            dirDocument.mkdir();
        if (!dirAudio.exists())
            dirAudio.mkdir();
        if (!dirVideo.exists())
            dirVideo.mkdir();
        if (!dirProfile.exists())
            dirProfile.mkdir();
        if (!dirTemp.exists())
            dirTemp.mkdir();
        // A .nomedia file tells the Android media scanner not to index that folder's images.
        if (!noMediaProfile.exists())
            try
            {
                noMediaProfile.createNewFile();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        if (!noMediaSentSingle.exists())
            try
            {
                noMediaSentSingle.createNewFile();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        if (!noMediaSentGroup.exists())
            try
            {
                noMediaSentGroup.createNewFile();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
    }
}
