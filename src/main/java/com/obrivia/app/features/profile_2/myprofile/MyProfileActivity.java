/*
 * Runs the signed-in user's own profile screen. It fills the header from values stored through
 * PreferenceUtils, then loads the large picture from a per-user file on external storage, falling
 * back to a base64 thumbnail. It also asks UserRequestsPresenter for submission, miles and streak
 * data, which drive the grid, the three description texts and the day, week and month streak
 * icons. The account, submissions, notification and more tabs are panels that click handlers show
 * one at a time. Changing the picture takes two steps: a picked image is written to temp files and
 * the save/cancel buttons appear, then saving either deletes the local picture or uploads the temp
 * file before posting the profile. Status edits go through the inner dialog, which posts through
 * the same presenter and writes the result back to preferences and the header.
 */
package com.obrivia.app.features.profile_2.myprofile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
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
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.crashlytics.android.Crashlytics;
import com.google.common.io.ByteStreams;
import com.google.common.io.Files;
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
import com.obrivia.app.features.address.AddAddressActivity;
import com.obrivia.app.features.food.ViewPagerActivity;
import com.obrivia.app.features.profile_2.otherprofile.SharedFileAdapter;
import com.obrivia.app.features.transaction.BottomSheetTransaction;
import com.obrivia.app.key.StringSignature;
import com.obrivia.app.misc.ItemOffsetDecoration;
import com.obrivia.app.models.profile.TeleportSubmissionImage;
import com.obrivia.app.models.profile.TeleportUserSubmission;
import com.obrivia.app.models.profile.UserProfile;
import com.obrivia.app.presenter.UserRequestsPresenter;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;
import com.obrivia.app.utils.Utility;
import com.obrivia.app.widget.CropActivity;
import com.obrivia.app.widget.TextViewVegur;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;

import timber.log.Timber;

/**
 * The activity registers itself with SharedFileAdapter, so every tap the adapter reports through
 * onSubmissionImageClick becomes a server request that deletes that submission.
 */
public class MyProfileActivity extends AppCompatActivity implements SharedFileAdapter.OnDeleteSubmissionClickListener {

    @BindView(R.id.loading)
    View loading;
    @BindView(R.id.save_picture)
    ImageView savePicture;
    @BindView(R.id.cancel_picture)
    ImageView cancelPicture;
    @BindView(R.id.profile_pic)
    ImageView profilePic;
    @BindView(R.id.imageview_icon)
    CircleImageView circularThumb;
    @BindView(R.id.account)
    ImageView account;
    @BindView(R.id.notification)
    ImageView notification;
    @BindView(R.id.more)
    ImageView more;
    @BindView(R.id.submissions)
    ImageView submissions;
    @BindView(R.id.week1)
    ImageView week1;
    @BindView(R.id.week2)
    ImageView week2;
    @BindView(R.id.week3)
    ImageView week3;
    @BindView(R.id.week4)
    ImageView week4;
    @BindView(R.id.month)
    ImageView month;
    @BindView(R.id.day1)
    ImageView day1;
    @BindView(R.id.day2)
    ImageView day2;
    @BindView(R.id.day3)
    ImageView day3;
    @BindView(R.id.day4)
    ImageView day4;
    @BindView(R.id.day5)
    ImageView day5;
    @BindView(R.id.day6)
    ImageView day6;
    @BindView(R.id.day7)
    ImageView day7;
    @BindView(R.id.default_indicator)
    ImageView defaultIndicator;
    @BindView(R.id.semi_private_indicator)
    ImageView semiPrivateIndicator;
    @BindView(R.id.private_indicator)
    ImageView privateIndicator;
    @BindView(R.id.include_1)
    View includeAccount;
    @BindView(R.id.include_2)
    View includeNotification;
    @BindView(R.id.include_3)
    View includeMore;
    @BindView(R.id.include_4)
    View includeSubmissions;
    @BindView(R.id.pic_load_wrapper)
    View picLoadWrapper;
    @BindView(R.id.transaction_wrapper)
    View transactionWrapper;
    @BindView(R.id.textView_status)
    TextView textViewStatus;
    @BindView(R.id.username)
    TextView textViewUsername;
    @BindView(R.id.phone)
    TextView textViewPhone;
    @BindView(R.id.change_picture)
    ImageView changePicture;
    @BindView(R.id.version)
    TextView version;

    @BindView(R.id.textView_default)
    TextView textViewDefault;
    @BindView(R.id.textView_semi_private)
    TextView textViewSemiPrivate;
    @BindView(R.id.textView_private)
    TextView textViewPrivate;

    @BindView(R.id.recycler_view)
    RecyclerView commonRecyclerView;
    @BindView(R.id.textView_heading)
    TextViewVegur tvHeading;
    @BindView(R.id.textView_title1)
    TextViewVegur tvTitle1;
    @BindView(R.id.textview_description)
    TextViewVegur tvDiscription;
    @BindView(R.id.tv_miles)
    TextViewVegur tvMiles;
    @BindView(R.id.iv_crown)
    ImageView ivCrown;
    @BindView(R.id.tv_empty_message)
    TextViewVegur tvEmptyMessage;
    @BindView(R.id.back_button)
    ImageView backButton;
    @BindView(R.id.tv_faq)
    TextViewVegur tvFaq;
    @BindView(R.id.iv_more)
    ImageView ivMore;
    @BindView(R.id.iv_update_notify)
    ImageView ivUpdateNotify;

    /**
     * Created once in initRecyclerView. It is handed the same submissionImageList reference, so
     * each change to that list is followed by setDataChanged to redraw the grid.
     */
    private SharedFileAdapter adapter;
    /**
     * Created lazily by displayProgress on the first delete and reused for every later delete
     * request.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds the last streak toast so that each icon tap cancels the previous message instead of
     * queueing several toasts.
     */
    private Toast streakToast;
    /**
     * Set when the user picks delete from the picture menu and cleared when they pick the gallery.
     * savePicture reads it to choose between deleting the local picture and uploading targetFile.
     */
    private boolean profileImageDeleted = false;
    /**
     * targetFile is the temp copy of the chosen picture that savePicture uploads. It stays null
     * until a picked image has been written and is set back to null after a delete.
     * targetFileForThumb receives a second copy of the same bytes.
     */
    private File targetFile = null,targetFileForThumb;
    /**
     * Filled from preferences in populateProfile. thumb is the base64 thumbnail used as the
     * fallback picture and is replaced after a successful profile post; authToken and userId are
     * reused by the save, download and status calls.
     */
    private String authToken, phone, userId, username, status, thumb;
    private UserRequestsPresenter presenter;
    /**
     * Submission image URLs from the last server response. Index 0 becomes the large picture and
     * the picture viewer's first page, and the list object is shared with the adapter.
     */
    private ArrayList<String> submissionImageList = new ArrayList<>();

    /**
     * Spinner animation whose listener restarts it each time it ends while loaderShowing is true,
     * so it keeps looping until showLoader(false) clears the flag.
     */
    private Animation animation;

    /**
     * Starts true; only showLoader changes it afterwards.
     */
    boolean loaderShowing = true;
    /**
     * Null until the submission request succeeds. While it is null, the FAQ and streak-info taps
     * are ignored.
     */
    private TeleportUserSubmission mTeleportUserSubmission;

    /**
     * Index i here matches bit i of the day streak value counted from the least significant bit,
     * so index 0 is Monday and index 6 is Sunday.
     */
    int [] dayViewIds = {R.id.day1,R.id.day2,R.id.day3,R.id.day4,R.id.day5,R.id.day6,R.id.day7};
    String[] dayNames = new String[]{"Monday","Tuesday","Wednesday","Thursday","Friday","Saturday","Sunday"};

    /**
     * Both icon arrays run parallel to dayViewIds: a set bit picks the selected icon for that
     * position and a clear bit the unselected one.
     */
    int [] dayUnselectedIcons = new int[]{R.drawable.streak_day_unselected_1,R.drawable.streak_day_unselected_2,R.drawable.streak_day_unselected_3,R.drawable.streak_day_unselected_4,R.drawable.streak_day_unselected_5,R.drawable.streak_day_unselected_6,R.drawable.streak_day_unselected_7};
    int [] daySelectedIcons = new int[]{R.drawable.streak_day_selected_1,R.drawable.streak_day_selected_2,R.drawable.streak_day_selected_3,R.drawable.streak_day_selected_4,R.drawable.streak_day_selected_5,R.drawable.streak_day_selected_6,R.drawable.streak_day_selected_7};

    /**
     * Week views, parallel to the two week icon arrays and to the four lowest bits of the week
     * streak value.
     */
    int [] weekViewIds = {R.id.week1,R.id.week2,R.id.week3,R.id.week4};
    int [] weekUnselectedIcons = {R.drawable.streak_week_unselected_1,R.drawable.streak_week_unselected_2,R.drawable.streak_week_unselected_3,R.drawable.streak_week_unselected_4};
    int [] weekSelectedIcons = {R.drawable.streak_week_selected_1,R.drawable.streak_week_selected_2,R.drawable.streak_week_selected_3,R.drawable.streak_week_selected_4};

    /**
     * The month streak uses a single view and a single bit, kept in arrays to match the day and
     * week layout.
     */
    int [] monthViewIds = {R.id.month};
    int [] monthUnselectedIcons = {R.drawable.streak_month_unselected_1};
    int [] monthSelectedIcons = {R.drawable.streak_month_selected_1};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile_new);
        // Binding has to happen before populateProfile and initRecyclerView, because both read the
        // bound views.
        ButterKnife.bind(this);
        presenter = new UserRequestsPresenter();
        // An exception while filling the header is caught and logged, so the grid setup and the
        // submission request below still run.
        try {
            populateProfile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        initRecyclerView();
        // The request is asynchronous, so the grid, texts and streak icons keep their layout state
        // until its callback fires.
        fetchTeleportSubmissionDetails();
        // The submissions panel starts hidden and is shown only when its tab is clicked.
        includeSubmissions.setVisibility(View.GONE);

        // An update status of 1 shows a blinking dot; a status of 2 is handled in onResume as a
        // blocking dialog. Any other value, including the default 0, shows neither.
        if (PreferenceUtils.getUpdateStatus(0)==1) {
            ivUpdateNotify.setVisibility(View.VISIBLE);
            // Alpha goes from 0.5 to 0 over 500 ms and then back in reverse, repeating forever, so
            // the dot blinks on a one-second cycle.
            Animation startAnimation = new AlphaAnimation(0.5f, 0.0f);
            startAnimation.setDuration(500);
            startAnimation.setInterpolator(new LinearInterpolator());
            startAnimation.setRepeatCount(Animation.INFINITE);
            startAnimation.setRepeatMode(Animation.REVERSE);
            ivUpdateNotify.startAnimation(startAnimation);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check runs on every resume, so the blocking prompt comes back each time the user
        // returns to this screen while the stored status is still 2.
        forceUpdateRequireCheck();
    }

    private void forceUpdateRequireCheck(){
        if (PreferenceUtils.getUpdateStatus(0)==2) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("Alert");
            alertDialogBuilder.setMessage(PreferenceUtils.getUpdateStatusMssg(""));
            // The dialog cannot be cancelled and has only an Update button, so the user cannot
            // dismiss it without leaving for the store listing.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1)
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.obrivia.app&hl=en_IN"));
                    startActivity(intent);
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }


    private void initRecyclerView() {
        // Two columns with vertical scrolling. The decoration adds the gridview_padding dimension
        // as spacing around each cell.
        GridLayoutManager layoutManager = new GridLayoutManager(MyProfileActivity.this, 2);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(MyProfileActivity.this, R.dimen.gridview_padding);
        commonRecyclerView.setLayoutManager(layoutManager);
        // The grid takes no part in nested scrolling with its parent views.
        commonRecyclerView.setNestedScrollingEnabled(false);
        commonRecyclerView.addItemDecoration(itemDecoration);
        adapter = new SharedFileAdapter(this);
        // Delete taps inside a cell are reported back to this activity through
        // onSubmissionImageClick.
        adapter.setOnDeleteSubmissionClickListener(this);
        commonRecyclerView.setAdapter(adapter);
    }

    public void populateProfile() {
        // Each value is read with an empty-string default. authToken and userId are kept for later
        // calls; userId also names the local picture file.
        authToken = PreferenceUtils.getCurrentUserToken("");
        userId = PreferenceUtils.getCurrentUserId("");
        username = PreferenceUtils.getCurrentUserUsername("");
        status = PreferenceUtils.getCurrentUserStatus("");
        phone = PreferenceUtils.getCurrentUserPhone("");
        thumb = PreferenceUtils.getCurrentUserThumb("");
        // A username of "alice" shows as "@alice". An empty stored status falls back to the
        // default status string resource.
        textViewUsername.setText("@".concat(username));
        textViewStatus.setText(status.equals("") ? getString(R.string.textually_active_on_flochat) : status);
        // The raw number is set first so that something is shown if parsing fails. On success it
        // is replaced by the international format, parsed with the stored country code, which
        // defaults to "IN".
        textViewPhone.setText(phone);
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        String shortCode = PreferenceUtils.getCountryShortCode("IN");
        try {
            Phonenumber.PhoneNumber number = phoneUtil.parse(phone, shortCode);
            textViewPhone.setText(phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL));
        } catch (NumberParseException e) {
            e.printStackTrace();
        }
        // The circular header icon always uses the stored base64 thumbnail, whatever the large
        // picture shows.
        Bitmap thumb_bitmap = Utility.getBitmapFromBase64(thumb);
        circularThumb.setImageBitmap(thumb_bitmap);
        // Only read access is needed here. With it, the large picture comes from the per-user file
        // when that file exists; otherwise, or when access is denied, setThumbnail shows the
        // placeholder or downloads the picture.
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        // The path is external storage / app_name / profile folder / userId.jpg.
                        // openProfilePic, savePicture, isFileExist, downloadProfilePic and the
                        // upload callback rebuild the same path.
                        File dir_app = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name));
                        File dir = new File(dir_app.getAbsolutePath() + File.separator + "Flochat profile pic");
                        if (dir.exists()) {
                            File file = new File(dir, userId + ".jpg");
                            if (file.exists()) {
                                // Disk and memory caching are off and the file's modification time
                                // is the cache signature, so a file rewritten under the same name
                                // is decoded again instead of coming from a stale cache entry.
                                Glide.with(MyProfileActivity.this)
                                        .load(file.getAbsolutePath())
                                        .apply(new RequestOptions().fitCenter().diskCacheStrategy(DiskCacheStrategy.NONE)
                                                .skipMemoryCache(true).signature(new StringSignature(file.lastModified())))
                                        .into(profilePic);
                            } else {
                                setThumbnail();
                            }
                        } else {
                            setThumbnail();
                        }
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        // The denial callback can arrive after the screen has started closing;
                        // view updates are skipped in that case.
                        if (!isFinishing()) {
                            setThumbnail();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest request, PermissionToken token) {
                        // Continues to the system permission prompt without showing an explanation
                        // first.
                        token.continuePermissionRequest();
                    }
                }).check();

        // Each time the animation ends, the listener starts it again while loaderShowing is true.
        // showLoader(false) clears the flag so the loop stops at the next end.
        animation = AnimationUtils.loadAnimation(this, R.anim.loading);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (loaderShowing) {
                    loading.startAnimation(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The version name gets a leading "v", so a version name of 2.3 shows as "v2.3".
        version.setText("v".concat(Utility.getVersionName()));
    }

    private void fetchTeleportSubmissionDetails() {
        // These locals shadow the fields of the same names. The token default here is null, not
        // the empty string used in populateProfile.
        String authToken = PreferenceUtils.getCurrentUserToken(null);
        String userId = PreferenceUtils.getCurrentUserId("");

        presenter.getTeleportSubmissionProfile(authToken, userId, new UserRequestsPresenter.ToGetTeleportSubmissionProfile() {
            @Override
            public void onTeleportProfileReceive(TeleportUserSubmission teleportUserSubmission) {
                // Kept for the FAQ and streak-info handlers, which open help URLs taken from this
                // object.
                mTeleportUserSubmission = teleportUserSubmission;
                if (mTeleportUserSubmission != null) {
                    tvMiles.setText(String.valueOf(mTeleportUserSubmission.getMiles()));
                    // thumbnail(0.1f) shows a tenth-size version of the crown image while the full
                    // image loads.
                    Glide.with(MyProfileActivity.this)
                            .load(mTeleportUserSubmission.getCrownImage())
                            .thumbnail(0.1f)
                            .into(ivCrown);
                    // When there are submissions, the first URL becomes the large picture and
                    // replaces whatever populateProfile loaded. With none, the large picture falls
                    // back to the stored base64 thumbnail and the empty message is shown.
                    submissionImageList = mTeleportUserSubmission.getSubmissionList();
                    if (submissionImageList != null && submissionImageList.size() != 0) {
                        commonRecyclerView.setVisibility(View.VISIBLE);
                        tvEmptyMessage.setVisibility(View.GONE);
                        adapter.setDataChanged(submissionImageList, SharedFileAdapter.AdapterType.TELEPORT_SUBMISSION, SharedFileAdapter.ProfileType.MY_PROFILE);
                        // RESOURCE disk caching together with skipMemoryCache keeps decoded images
                        // on disk but not in memory.
                        Glide.with(MyProfileActivity.this)
                                .load(submissionImageList.get(0))
                                .thumbnail(0.1f)
                                .apply(new RequestOptions().fitCenter().diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                        .skipMemoryCache(true))
                                .into(profilePic);
                    } else {
                        commonRecyclerView.setVisibility(View.GONE);
                        tvEmptyMessage.setVisibility(View.VISIBLE);
                        tvEmptyMessage.setText("No submissions available yet");
                        Glide.with(MyProfileActivity.this)
                                .load(Utility.getBitmapFromBase64(PreferenceUtils.getCurrentUserThumb("")))
                                .apply(new RequestOptions().fitCenter().diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                        .skipMemoryCache(true))
                                .into(profilePic);
                    }
                    // Up to three descriptions fill the title, heading and description views in
                    // that order, and an entry that is missing, null or blank hides its view. When
                    // the list is null or empty, none of the three views is changed.
                    if (teleportUserSubmission.getDescriptions() != null && teleportUserSubmission.getDescriptions().size() > 0) {
                        if (teleportUserSubmission.getDescriptions().size() > 0
                                && teleportUserSubmission.getDescriptions().get(0) != null
                                && teleportUserSubmission.getDescriptions().get(0).trim().length() > 0
                        ) {
                            tvTitle1.setText(teleportUserSubmission.getDescriptions().get(0));
                        } else {
                            tvTitle1.setVisibility(View.GONE);
                        }
                        if (teleportUserSubmission.getDescriptions().size() > 1
                                && teleportUserSubmission.getDescriptions().get(1) != null
                                && teleportUserSubmission.getDescriptions().get(1).trim().length() > 0
                        ) {
                            tvHeading.setText(teleportUserSubmission.getDescriptions().get(1));
                        } else {
                            tvHeading.setVisibility(View.GONE);
                        }
                        if (teleportUserSubmission.getDescriptions().size() > 2
                                && teleportUserSubmission.getDescriptions().get(2) != null
                                && teleportUserSubmission.getDescriptions().get(2).trim().length() > 0
                        ) {
                            tvDiscription.setText(teleportUserSubmission.getDescriptions().get(2));
                        } else {
                            tvDiscription.setVisibility(View.GONE);
                        }
                    }

                }
                // Each streak value is an integer whose bits mark completed units. It is turned
                // into a fixed-width binary string and then reversed, so character i holds bit i.
                if(teleportUserSubmission != null && teleportUserSubmission.getStreak()!=null) {
                    // R.id.include_3 is the same view bound as includeMore, so streak data shows
                    // that panel here and missing streak data hides it.
                    findViewById(R.id.include_3).setVisibility(View.VISIBLE);
                    // Example: a day value of 5 gives "101", padded to "0000101" and reversed to
                    // "1010000", so Monday and Wednesday get selected icons and the other five get
                    // unselected ones.
                    String day = submissionSequence(teleportUserSubmission.getStreak().getDay(), 7);
                    StringBuilder dayString = new StringBuilder(day).reverse();
                    String day1 = dayString.toString();

                    String week = submissionSequence(teleportUserSubmission.getStreak().getWeek(), 4);
                    StringBuilder weekString = new StringBuilder(week).reverse();
                    String week1 = weekString.toString();

                    String month = submissionSequence(teleportUserSubmission.getStreak().getMonth(), 1);
                    StringBuilder monthString = new StringBuilder(month).reverse();
                    String month1 = monthString.toString();

                    // Every day view gets both an icon and a click listener. finalI copies the
                    // loop index because an anonymous class can only capture an effectively final
                    // local.
                    for(int i=0;i<day1.length();i++) {
                        if(day1.charAt(i)=='1') {
                            ((ImageView)findViewById(dayViewIds[i])).setImageResource(daySelectedIcons[i]);
                            final int finalI = i;
                            findViewById(dayViewIds[i]).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Cancelling the previous toast makes rapid taps replace the
                                    // message instead of stacking several messages.
                                    if (streakToast != null) {
                                        streakToast.cancel();
                                    }
                                    streakToast = Toast.makeText(view.getContext(), dayNames[finalI] + " complete", Toast.LENGTH_SHORT);
                                    streakToast.show();
                                }
                            });
                        }
                        else {
                            ((ImageView)findViewById(dayViewIds[i])).setImageResource(dayUnselectedIcons[i]);
                            final int finalI = i;
                            findViewById(dayViewIds[i]).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (streakToast != null) {
                                        streakToast.cancel();
                                    }
                                    streakToast = Toast.makeText(view.getContext(), dayNames[finalI] + " incomplete", Toast.LENGTH_SHORT);
                                    streakToast.show();
                                }
                            });
                        }
                    }

                    // Weeks follow the same scheme: a value of 3 gives "0011", reversed to "1100",
                    // so weeks 1 and 2 show as complete. The toast numbers weeks from 1.
                    for(int i=0;i<week1.length();i++) {
                        if(week1.charAt(i)=='1') {
                            ((ImageView)findViewById(weekViewIds[i])).setImageResource(weekSelectedIcons[i]);
                            final int finalI = i;
                            findViewById(weekViewIds[i]).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (streakToast != null) {
                                        streakToast.cancel();
                                    }
                                    streakToast = Toast.makeText(view.getContext(), "Week " + (finalI + 1) + " complete", Toast.LENGTH_SHORT);
                                    streakToast.show();
                                }
                            });
                        }
                        else {
                            ((ImageView)findViewById(weekViewIds[i])).setImageResource(weekUnselectedIcons[i]);
                            final int finalI = i;
                            findViewById(weekViewIds[i]).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (streakToast != null) {
                                        streakToast.cancel();
                                    }
                                    streakToast = Toast.makeText(view.getContext(), "Week " + (finalI + 1) + " incomplete", Toast.LENGTH_SHORT);
                                    streakToast.show();
                                }
                            });
                        }
                    }
                    // Only bit 0 of the month value is read: 1 marks the month complete, 0 marks
                    // it incomplete.
                    if(month1.charAt(0)=='1') {
                        ((ImageView)findViewById(monthViewIds[0])).setImageResource(monthSelectedIcons[0]);
                        findViewById(monthViewIds[0]).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (streakToast != null) {
                                    streakToast.cancel();
                                }
                                streakToast = Toast.makeText(view.getContext(), "Month complete", Toast.LENGTH_SHORT);
                                streakToast.show();
                            }
                        });
                    }
                    else {
                        ((ImageView)findViewById(monthViewIds[0])).setImageResource(monthUnselectedIcons[0]);
                        findViewById(monthViewIds[0]).setOnClickListener(new View.OnClickListener() {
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
                }
                else
                {
                    findViewById(R.id.include_3).setVisibility(View.GONE);
                }
            }

            @Override
            public void onTeleportProfileError() {
                // On failure the three texts are cleared but not hidden, and the large picture
                // shows the stored base64 thumbnail. The grid and streak panel keep their layout
                // state.
                tvTitle1.setText("");
                tvHeading.setText("");
                tvDiscription.setText("");
                profilePic.setImageBitmap(Utility.getBitmapFromBase64(PreferenceUtils.getCurrentUserThumb("")));
            }
        });
    }

    private void sendDeleteSubmissionRequest(String imgUrl, final int position) {
        // The progress dialog stays up until one of the two callbacks dismisses it.
        displayProgress();
        // This call uses a new presenter instead of the field.
        UserRequestsPresenter presenter = new UserRequestsPresenter();
        String authToken = PreferenceUtils.getCurrentUserToken(null);
        TeleportSubmissionImage image = new TeleportSubmissionImage();
        // The server receives the part of the URL after "/teleport/" as the image id; getImageID
        // shows how it is cut.
        image.setImageID(getImageID(imgUrl));
        presenter.deleteTeleportSubmission(authToken, image, new UserRequestsPresenter.ToDeleteTeleportSubmission() {
            @Override
            public void onTeleportSubmissionDeleted() {
                dismissProgress();
                // position is the adapter index sent with the tap. It is removed only after the
                // server confirms, so a failed delete leaves the list as it was. When the last
                // item goes, the grid is hidden without calling setDataChanged.
                submissionImageList.remove(position);
                if (submissionImageList.isEmpty()) {
                    commonRecyclerView.setVisibility(View.GONE);
                    tvEmptyMessage.setVisibility(View.VISIBLE);
                    tvEmptyMessage.setText("No submissions available yet");
                } else {
                    commonRecyclerView.setVisibility(View.VISIBLE);
                    tvEmptyMessage.setVisibility(View.GONE);
                    adapter.setDataChanged(submissionImageList, SharedFileAdapter.AdapterType.TELEPORT_SUBMISSION, SharedFileAdapter.ProfileType.MY_PROFILE);
                }
                Toast.makeText(MyProfileActivity.this, "Your submission was deleted successfully", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onTeleportSubmissionDeleteFail() {
                dismissProgress();
                Toast.makeText(MyProfileActivity.this, "Oops!Something went wrong.", Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public void onSubmissionImageClick(String imgUrl, int position) {
        // A tap reported by the adapter starts the delete straight away; this class asks for no
        // confirmation.
        sendDeleteSubmissionRequest(imgUrl, position);
    }

    @OnClick(R.id.iv_more)
    public void onMoreClicked() {
        BottomSheetProfileMore bottomSheetProfileMore = new BottomSheetProfileMore();
        // A new sheet is created for each click, and its tag is read before the sheet has been
        // added.
        bottomSheetProfileMore.show(getSupportFragmentManager(), bottomSheetProfileMore.getTag());
    }

    @OnClick(R.id.change_picture)
    public void changePicture() {
        // The menu is anchored to the change-picture icon.
        PopupMenu popupMenu = new PopupMenu(this, changePicture);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.profile_pic_menu, popupMenu.getMenu());
        // The item at index 1 is hidden when this user has no local picture file.
        if (!isFileExist()) {
            popupMenu.getMenu().getItem(1).setVisible(false);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                if (item.getItemId() == R.id.open_gallery) {
                    // Picking the gallery clears any pending delete, so a later save uploads the
                    // new picture instead.
                    profileImageDeleted = false;
                    askPermission();

                } else if (item.getItemId() == R.id.delete) {
                    // Choosing delete only previews the placeholder and shows save/cancel. The
                    // file is removed later in savePicture, and cancel restores the earlier
                    // picture through setThumbnail.
                    profilePic.setImageBitmap(getUserBitmap());
                    showSaveAndCancel(true);
                    profileImageDeleted = true;
                }
                return true;
            }
        });
        popupMenu.show();
        // The event is recorded when the menu opens, before the user picks any item.
        new SingletonCleverTap("Updated Profile Image or Status", "Updated Profile Image"); //Clevertap
    }

    @OnClick(R.id.imageview_icon)
    public void circularProfile() {
        // The header icon opens only the local picture file and ignores submissions.
        openProfilePic();
    }

    @OnClick(R.id.profile_pic)
    public void openFullProfilePic() {
        // With submissions, the viewer gets every submission URL, and the first one is also passed
        // as WEB_VIEW_URL. Without submissions, it shows the local picture file if there is one.
        if(submissionImageList != null && submissionImageList.size() != 0) {
            Intent intent = new Intent(MyProfileActivity.this, ViewPagerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("WEB_VIEW_URL", submissionImageList.get(0));
            intent.putStringArrayListExtra("IMAGE_URLS",submissionImageList);
            startActivity(intent);
        } else {
            openProfilePic();
        }
    }

    private void openProfilePic() {
        File dir_app = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name));
        File dir = new File(dir_app.getAbsolutePath() + File.separator + "Flochat profile pic");
        // Nothing happens when the folder or the file is missing.
        if (dir.exists()) {
            File flochatProfileDir = new File(dir, userId + ".jpg");
            if (flochatProfileDir.exists()) {
                Intent intent = new Intent(MyProfileActivity.this, ViewPagerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ArrayList<String> localfiles = new ArrayList<>();
                localfiles.add(flochatProfileDir.getAbsolutePath());
                intent.putStringArrayListExtra("IMAGE_URLS", localfiles);
                startActivity(intent);
            }
        }
    }

    @OnClick(R.id.save_picture)
    public void savePicture() {
        // The loader wrapper is hidden again by the storeProfile callbacks, by the failure branch
        // below, and by the upload's completed, failed and error callbacks.
        showLoader(true);
        new SingletonCleverTap("Update", "Profile");   //Clevertap
        if (profileImageDeleted) {
            // Clearing targetFile means a later save without a newly picked picture has no file to
            // upload.
            targetFile = null;
            final UserProfile profile = new UserProfile();
            profile.setName("");
            // The build version and OS type are the same fixed values in every profile post from
            // this screen.
            profile.setOsType(1);
            profile.setBuildVersion(193);
            boolean deleted = false;
            File dir_app = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name));
            File dir = new File(dir_app.getAbsolutePath() + File.separator + "Flochat profile pic");
            if (dir.exists()) {
                final File flochatProfileDir = new File(dir, userId + ".jpg");
                // The local file is removed first through the media store and then directly. A
                // missing folder leaves deleted false, which takes the failure branch.
                deleted = delete(MainApplication.mContext, flochatProfileDir);
            }
            if (deleted) {
                // An empty thumb is posted to clear the thumbnail. storeProfile then saves it to
                // preferences and, because profileImageDeleted is set, shows the placeholder.
                profile.setThumb("");
                storeProfile(profile);
            } else {
                // On failure the buttons and the loader wrapper are hidden, and the placeholder
                // preview stays on screen.
                Toast.makeText(MainApplication.mContext, getString(R.string.May_be_its_too_hot_to_delete_try_again_), Toast.LENGTH_SHORT).show();
                showSaveAndCancel(false);
                picLoadWrapper.setVisibility(View.GONE);
            }
        } else {
            // A null targetFile, meaning no picture was picked, makes file.getPath() throw inside
            // uploadAndSaveProfilePic, whose catch only hides the loader.
            uploadAndSaveProfilePic(targetFile);
        }
    }

    @OnClick(R.id.cancel_picture)
    public void cancelEdit() {
        // Returns the picture area to its saved state: loader and buttons hidden, large picture
        // reloaded from thumb or the placeholder.
        showLoader(false);
        showSaveAndCancel(false);
        setThumbnail();
    }

    @OnClick(R.id.edit_status)
    public void editStatus() {
        // The dialog edits a profile built from the current status text and thumbnail, so posting
        // a new status also sends the current thumbnail.
        UserProfile profile = new UserProfile();
        profile.setName("");
        profile.setStatus(textViewStatus.getText().toString());
        profile.setThumb(thumb);
        profile.setOsType(1);
        profile.setBuildVersion(193);
        // The dialog shows itself from its constructor, so no reference to it is kept.
        new DialogEditStatus(MyProfileActivity.this, profile);
        new SingletonCleverTap("Updated Profile Image or Status", "Status");   //Clevertap
    }

    @OnClick(R.id.account)
    public void account() {
        // Each tab handler tints its own icon black and the other three grey, and shows only its
        // own panel.
        submissions.setColorFilter(Color.parseColor("#FF999999"));
        account.setColorFilter(Color.parseColor("#000000"));
        notification.setColorFilter(Color.parseColor("#FF999999"));
        more.setColorFilter(Color.parseColor("#FF999999"));
        includeSubmissions.setVisibility(View.GONE);
        includeAccount.setVisibility(View.VISIBLE);
        includeNotification.setVisibility(View.GONE);
        includeMore.setVisibility(View.GONE);
    }

    @OnClick(R.id.submissions)
    public void submissions() {
        submissions.setColorFilter(Color.parseColor("#000000"));
        account.setColorFilter(Color.parseColor("#FF999999"));
        notification.setColorFilter(Color.parseColor("#FF999999"));
        more.setColorFilter(Color.parseColor("#FF999999"));
        includeSubmissions.setVisibility(View.VISIBLE);
        includeAccount.setVisibility(View.GONE);
        includeNotification.setVisibility(View.GONE);
        includeMore.setVisibility(View.GONE);

        // The grid is rebound every time this tab opens, from whatever submissionImageList holds
        // at that moment.
        if(submissionImageList != null && submissionImageList.size() != 0) {
            commonRecyclerView.setVisibility(View.VISIBLE);
            adapter.setDataChanged(submissionImageList, SharedFileAdapter.AdapterType.TELEPORT_SUBMISSION,  SharedFileAdapter.ProfileType.MY_PROFILE);
            tvEmptyMessage.setVisibility(View.GONE);
        }
        else {
            commonRecyclerView.setVisibility(View.GONE);
            tvEmptyMessage.setVisibility(View.VISIBLE);
            tvEmptyMessage.setText("No submissions available yet");
        }
    }

    @OnClick(R.id.notification)
    public void notification() {
        // All three options are reset to unselected first, then the stored choice is highlighted,
        // defaulting to 1. A stored value other than 1, 2 or 3 leaves all three unselected.
        defaultIndicator.setImageResource(R.drawable.dot_radio_unselected);
        semiPrivateIndicator.setImageResource(R.drawable.dot_radio_unselected);
        privateIndicator.setImageResource(R.drawable.dot_radio_unselected);

        textViewDefault.setTextColor(ContextCompat.getColor(this, R.color.grey_variant));
        textViewSemiPrivate.setTextColor(ContextCompat.getColor(this, R.color.grey_variant));
        textViewPrivate.setTextColor(ContextCompat.getColor(this, R.color.grey_variant));

        switch (PreferenceUtils.getNotificationPreference(1)) {
            case 1:
                defaultIndicator.setImageResource(R.drawable.dot_radio_selected);
                textViewDefault.setTextColor(Color.parseColor("#FF16C3F2"));
                break;
            case 2:
                semiPrivateIndicator.setImageResource(R.drawable.dot_radio_selected);
                textViewSemiPrivate.setTextColor(Color.parseColor("#FF16C3F2"));

                break;
            case 3:
                privateIndicator.setImageResource(R.drawable.dot_radio_selected);
                textViewPrivate.setTextColor(Color.parseColor("#FF16C3F2"));
                break;
        }

        submissions.setColorFilter(Color.parseColor("#FF999999"));
        account.setColorFilter(Color.parseColor("#FF999999"));
        notification.setColorFilter(Color.parseColor("#000000"));
        more.setColorFilter(Color.parseColor("#FF999999"));
        includeSubmissions.setVisibility(View.GONE);
        includeAccount.setVisibility(View.GONE);
        includeNotification.setVisibility(View.VISIBLE);
        includeMore.setVisibility(View.GONE);
    }

    @OnClick(R.id.more)
    public void more() {
        submissions.setColorFilter(Color.parseColor("#FF999999"));
        account.setColorFilter(Color.parseColor("#FF999999"));
        notification.setColorFilter(Color.parseColor("#FF999999"));
        more.setColorFilter(Color.parseColor("#000000"));
        includeSubmissions.setVisibility(View.GONE);
        includeAccount.setVisibility(View.GONE);
        includeNotification.setVisibility(View.GONE);
        includeMore.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.transaction_wrapper)
    public void transactionWrapper() {
        BottomSheetDialogFragment bottomSheetDialogFragment = new BottomSheetTransaction();
        bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
        new SingletonCleverTap("Clicked on Transaction History", "Clicked"); //Clevertap
    }

    @OnClick(R.id.address_wrapper)
    public void addressWrapper() {
        Intent addAdd = new Intent(MyProfileActivity.this,AddAddressActivity.class);
        startActivity(addAdd);
        new SingletonCleverTap("Account", "Address");
    }

    /**
     * The three notification options store 1 for default, 2 for semi-private and 3 for private;
     * notification() reads the same values back.
     */
    @OnClick(R.id.default_wrapper)
    public void defaultWrapper() {
        new SingletonCleverTap("Changed Notification Settings", "Default");   //Clevertap
        defaultIndicator.setImageResource(R.drawable.dot_radio_selected);
        semiPrivateIndicator.setImageResource(R.drawable.dot_radio_unselected);
        privateIndicator.setImageResource(R.drawable.dot_radio_unselected);

        textViewDefault.setTextColor(Color.parseColor("#FF16C3F2"));
        textViewSemiPrivate.setTextColor(ContextCompat.getColor(this, R.color.grey_variant));
        textViewPrivate.setTextColor(ContextCompat.getColor(this, R.color.grey_variant));

        PreferenceUtils.setNotificationPreference(1);
    }

    @OnClick(R.id.semi_private_wrapper)
    public void semiPrivate() {
        new SingletonCleverTap("Changed Notification Settings", "Semi private");   //Clevertap
        defaultIndicator.setImageResource(R.drawable.dot_radio_unselected);
        semiPrivateIndicator.setImageResource(R.drawable.dot_radio_selected);
        privateIndicator.setImageResource(R.drawable.dot_radio_unselected);

        textViewDefault.setTextColor(ContextCompat.getColor(this, R.color.grey_variant));
        textViewSemiPrivate.setTextColor(Color.parseColor("#FF16C3F2"));
        textViewPrivate.setTextColor(ContextCompat.getColor(this, R.color.grey_variant));

        PreferenceUtils.setNotificationPreference(2);
    }

    @OnClick(R.id.private_wrapper)
    public void privateWrapper() {
        new SingletonCleverTap("Changed Notification Settings", "Private");   //Clevertap
        defaultIndicator.setImageResource(R.drawable.dot_radio_unselected);
        semiPrivateIndicator.setImageResource(R.drawable.dot_radio_unselected);
        privateIndicator.setImageResource(R.drawable.dot_radio_selected);

        textViewDefault.setTextColor(ContextCompat.getColor(this, R.color.grey_variant));
        textViewSemiPrivate.setTextColor(ContextCompat.getColor(this, R.color.grey_variant));
        textViewPrivate.setTextColor(Color.parseColor("#FF16C3F2"));

        PreferenceUtils.setNotificationPreference(3);
    }

    @OnClick(R.id.tv_faq)
    public void onKnowHowClick() {
        // Until submission data has loaded there is no help URL, so the tap is ignored.
        if(mTeleportUserSubmission !=null)
        {
            Utility.showWebview(this, mTeleportUserSubmission.getHelpURL());
        }
    }

    @OnClick(R.id.back_button)
    public void backButton() {
        finish();
    }

    private void showSaveAndCancel(boolean yes) {
        // Save and cancel are always shown or hidden together.
        savePicture.setVisibility(yes ? View.VISIBLE : View.GONE);
        cancelPicture.setVisibility(yes ? View.VISIBLE : View.GONE);
    }

    private void askPermission() {
        // Write access is requested because createDirectories makes the app folders before the
        // crop screen starts.
        Dexter.withActivity(MyProfileActivity.this)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        createDirectories();
                        try {
                            Intent intent = new Intent(MyProfileActivity.this, CropActivity.class);
                            // Request code 112 sends the result to the first branch of
                            // onActivityResult.
                            startActivityForResult(intent, 112);
                        } catch (Exception e) {
                            // If the crop screen cannot start, a toast reports it and the
                            // exception does not propagate.
                            Toast.makeText(MyProfileActivity.this, getString(R.string.We_cant_find_your_photo_stash), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        if (!isFinishing()) {
                            Toast.makeText(MyProfileActivity.this, "Permission was denied", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest request, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    private void storeProfile(final UserProfile profile) {
        // The JSONException catch covers building the request; the two callbacks handle the
        // server's answer.
        try {
            presenter.putUserProfile(authToken, profile, new UserRequestsPresenter.ToPostProfile() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public void onSuccess() {
                    showLoader(false);
                    try {
                        Toast.makeText(MyProfileActivity.this, getString(R.string.updated), Toast.LENGTH_SHORT).show();
                        // The status and thumb of the posted profile are copied into preferences.
                        // A null thumb leaves the stored thumb and the field unchanged.
                        PreferenceUtils.setCurrentUserStatus(profile.getStatus());
                        if (profile.getThumb() != null) {
                            PreferenceUtils.setCurrentUserThumb(profile.getThumb());
                            thumb = profile.getThumb();
                        }
                        // After a delete, the placeholder is shown and thumb is set to empty, so
                        // the cancelEdit call that follows makes setThumbnail show the placeholder
                        // again instead of downloading.
                        if (profileImageDeleted) {
                            profilePic.setImageBitmap(getUserBitmap());
                            thumb = "";
                        }
                        cancelEdit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorOc() {
                    // A server error only hides the loader; the save and cancel buttons stay
                    // visible so the user can try again.
                    showLoader(false);
                }
            });
        } catch (JSONException e) {
            showLoader(false);
            e.printStackTrace();
        }
    }

    void uploadAndSaveProfilePic(final File file) {
        try {
            // The status text is captured before the upload and used when the profile is posted
            // after the upload completes.
            final String status = textViewStatus.getText().toString().trim();
            final String fPath = file.getPath();
            final File fFile = new File(fPath);
            // Utility starts the upload and reports its progress to the listener set below.
            TransferObserver transferObserver = Utility.uploadCompressedToAmazon1280(MyProfileActivity.this, fFile, userId);
            transferObserver.setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {
                    // Only COMPLETED and FAILED are handled here; other states leave the loader
                    // running.
                    if (state.equals(TransferState.COMPLETED)) {
                        showLoader(false);
                        // Write access is needed because the uploaded file is copied into the
                        // profile folder and a temp file is deleted.
                        Dexter.withActivity(MyProfileActivity.this)
                                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .withListener(new PermissionListener() {
                                    @Override
                                    public void onPermissionGranted(PermissionGrantedResponse response) {
                                        try {
                                            UserProfile profile = new UserProfile();
                                            profile.setName("");
                                            profile.setStatus(status);
                                            profile.setBuildVersion(193);
                                            profile.setOsType(1);

                                            // A compressed copy of the chosen file, base64-encoded
                                            // without line breaks, becomes the thumb. If
                                            // compression returns null, the profile is posted
                                            // without a thumb and storeProfile keeps the stored
                                            // one.
                                            File bitmap = Utility.getCompressedBitmap(MyProfileActivity.this, file, 196);
                                            if (bitmap != null) {
                                                String myBase64Image = Base64.encodeToString(Files.toByteArray(bitmap), Base64.NO_WRAP);
                                                profile.setThumb(myBase64Image);
                                            }
                                            // The post runs asynchronously while the local copy
                                            // below is written.
                                            storeProfile(profile);

                                            File dir_app = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name) + File.separator + "Flochat profile pic");
                                            File flochatProfileDir = new File(dir_app.getAbsolutePath() + File.separator + userId + ".jpg");
                                            // The old local picture is replaced by an exact copy
                                            // of the uploaded file, so later loads of userId.jpg
                                            // show the new picture.
                                            if (flochatProfileDir.exists()) {
                                                flochatProfileDir.delete();
                                            }
                                            flochatProfileDir.createNewFile();
                                            if (copyFile(fFile, flochatProfileDir)) {
                                                // After 200 ms the large picture is reloaded from
                                                // the first submission URL with caching off. With no
                                                // submissions, the view keeps its current picture.
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            if (!isFinishing() && submissionImageList.size() > 0) {
                                                                profilePic.setImageBitmap(null);
                                                                Glide.with(MyProfileActivity.this)
                                                                        .load(submissionImageList.get(0))
                                                                        .apply(new RequestOptions().fitCenter()
                                                                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                                                                .skipMemoryCache(true))
                                                                        .into(profilePic);
                                                            }
                                                        } catch (Exception ex) {
                                                            // Any failure during the delayed reload is logged
                                                            // through Crashlytics instead of being thrown.
                                                            Crashlytics.logException(ex);
                                                        }
                                                    }
                                                }, 200);
                                                // A temp.jpg left in the temp folder is removed only
                                                // after the copy succeeds.
                                                File temp = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name) + File.separator + "temp" + File.separator + "temp.jpg");
                                                if (temp.exists())
                                                    temp.delete();
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onPermissionDenied(PermissionDeniedResponse response) {

                                    }

                                    @Override
                                    public void onPermissionRationaleShouldBeShown(PermissionRequest request, PermissionToken token) {
                                        token.continuePermissionRequest();
                                    }
                                }).check();
                    }
                    // A failed transfer only hides the loader; onError also removes the temp file
                    // and shows a timeout toast.
                    if (state.equals(TransferState.FAILED)) {
                        showLoader(false);
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                }

                @Override
                public void onError(int id, Exception ex) {
                    showLoader(false);
                    File temp = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name) + File.separator + "temp" + File.separator + "temp.jpg");
                    if (temp.exists())
                        temp.delete();
                    Toast.makeText(MyProfileActivity.this, getString(R.string.connection_timed_out), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            showLoader(false);
            e.printStackTrace();
        }
    }

    /**
     * Copies in 1 KB chunks until read reports the end and returns true on success. An exception
     * during the copy deletes the partly written destination and returns false. An IOException
     * from closing a stream reaches the caller.
     */
    public static boolean copyFile(File source, File destination) throws IOException {
        OutputStream output = null;
        InputStream input = null;
        boolean flag;
        try {
            input = new FileInputStream(source);
            output = new FileOutputStream(destination);
            byte[] buf = new byte[1024];
            int len;
            while ((len = input.read(buf)) > 0) {
                output.write(buf, 0, len);
            }
            flag = true;

        } catch (Exception ex) {
            flag = false;
            if (destination.exists()) {
                destination.delete();
            }
            ex.printStackTrace();
        } finally {
            if (input != null)
                input.close();
            if (output != null)
                output.close();
        }
        return flag;
    }

    public static void copy(File src, File dst) throws IOException {
        FileInputStream inStream = new FileInputStream(src);
        FileOutputStream outStream = new FileOutputStream(dst);
        FileChannel inChannel = inStream.getChannel();
        FileChannel outChannel = outStream.getChannel();
        inChannel.transferTo(0, inChannel.size(), outChannel);
        inStream.close();
        outStream.close();
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        // The buttons are hidden first, so they appear again only when a branch below accepts a
        // result.
        showSaveAndCancel(false);
        super.onActivityResult(requestCode, resultCode, data);
        // The 112 branch runs whenever data is non-null, whatever the result code. The 113 branch
        // also requires RESULT_OK.
        if (requestCode == 112 && data != null) {
            Dexter.withActivity(this)
                    .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            InputStream in = null;
                            try{
                                // Clears any tint so the picked picture shows in its own colours.
                                profilePic.clearColorFilter();

                                // A signature built from the current time makes Glide treat each
                                // load as new, so picking the same content URI again is not served
                                // from cache. Both the large picture and the header icon preview
                                // the choice.
                                Glide.with(MyProfileActivity.this)
                                        .load(data.getData())
                                        .apply(new RequestOptions().fitCenter().diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                                .skipMemoryCache(true).signature(new ObjectKey(System.currentTimeMillis())))
                                        .into(profilePic);

                                Glide.with(MyProfileActivity.this)
                                        .load(data.getData())
                                        .apply(new RequestOptions().fitCenter().diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                                .skipMemoryCache(true).signature(new ObjectKey(System.currentTimeMillis())))
                                        .into(circularThumb);

                                // A result without a URI stops here, after the previews were
                                // requested, with no temp files written and no buttons shown.
                                if(data.getData()==null)
                                    return;
                                in = getContentResolver().openInputStream(data.getData());

                                if (in!=null) {
                                    // The whole stream is read into memory once, and the same
                                    // bytes are then written to both temp.jpeg and
                                    // temp_thumb.jpeg.
                                    byte[] buffer = ByteStreams.toByteArray(in);

                                    File dir_app = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name));
                                    File temp = new File(dir_app.getAbsolutePath() + File.separator + "temp");
                                    if (!temp.exists()) {
                                        temp.mkdir();
                                    }
                                    targetFile = new File(temp, "temp.jpeg");
                                    targetFileForThumb = new File(temp, "temp_thumb.jpeg");
                                    Utility.deleteOldThumbFile();
                                    // Existing temp files are deleted and created again before
                                    // Files.write fills them.
                                    if (targetFile.exists()) {
                                        targetFile.delete();
                                    }
                                    targetFile.createNewFile();

                                    if (targetFileForThumb.exists())
                                        targetFileForThumb.delete();
                                    targetFileForThumb.createNewFile();

                                    Files.write(buffer, targetFileForThumb);
                                    Files.write(buffer, targetFile);
                                    // The buttons appear only after both files are written, so
                                    // savePicture finds a complete targetFile.
                                    showSaveAndCancel(true);
                                }
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                                // Any failure removes partly written temp files; targetFile still
                                // refers to the deleted path afterwards.
                                if (targetFile != null && targetFile.exists())
                                    targetFile.delete();
                                if (targetFileForThumb != null && targetFileForThumb.exists())
                                    targetFileForThumb.delete();
                            }
                            finally {
                                // The content stream is closed on every path, and errors on close
                                // are only logged.
                                if (in != null) {
                                    try {
                                        in.close();
                                    }
                                    catch (IOException e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {

                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest request, PermissionToken token) {
                            token.continuePermissionRequest();
                        }
                    }).check();

        } else if (requestCode == 113 && data != null && resultCode == RESULT_OK) {
            Dexter.withActivity(this)
                    .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            Utility.deleteOldThumbFile();
                            // A 113 result carries a file path in the "chosen_image" extra, which
                            // is loaded as a bitmap.
                            String filePath = data.getStringExtra("chosen_image");
                            profilePic.clearColorFilter();
                            Glide.with(MyProfileActivity.this)
                                    .asBitmap()
                                    .load(filePath)
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(final Bitmap bitmap, Transition<? super Bitmap> transition) {
                                            try {
                                                // The decoded bitmap is shown, then saved twice
                                                // through Utility.saveImage into the temp folder
                                                // under the same two names the 112 branch uses.
                                                profilePic.setImageBitmap(bitmap);
                                                File dir_app = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name));
                                                File temp = new File(dir_app.getAbsolutePath() + File.separator + "temp");
                                                if (!temp.exists()) {
                                                    temp.mkdir();
                                                }
                                                targetFile = new File(temp, "temp.jpeg");
                                                targetFileForThumb = new File(temp, "temp_thumb.jpeg");
                                                Utility.deleteOldThumbFile();
                                                if (targetFile.exists()) {
                                                    targetFile.delete();
                                                }
                                                targetFile.createNewFile();
                                                Utility.saveImage(bitmap, Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name) + File.separator + "temp", "temp.jpeg", MyProfileActivity.this);

                                                if (targetFileForThumb.exists())
                                                    targetFileForThumb.delete();
                                                targetFileForThumb.createNewFile();

                                                Utility.saveImage(bitmap, Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name) + File.separator + "temp", "temp_thumb.jpeg", MyProfileActivity.this);
                                            }
                                            catch (Exception e) {
                                                e.printStackTrace();
                                                if (targetFile.exists())
                                                    targetFile.delete();
                                                if (targetFileForThumb.exists())
                                                    targetFileForThumb.delete();
                                            }
                                        }
                                    });
                            // This runs as soon as the Glide load is queued, not after
                            // onResourceReady has saved the bitmap.
                            showSaveAndCancel(true);
                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {

                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest request, PermissionToken token) {
                            token.continuePermissionRequest();
                        }
                    }).check();
        }
    }

    private Bitmap getUserBitmap() {
        // Decodes the placeholder chosen by the stored placeholder id, which defaults to 1; the id
        // is turned into a string to form the preference key.
        byte[] imageAsBytes = Base64.decode(PreferenceUtils.getPlaceholder(PreferenceUtils.getUserPlaceholderId(1) + "", ""), 0);
        return BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
    }

    private void setThumbnail() {
        // A null or empty thumb shows the placeholder; any other thumb starts a download of the
        // full picture.
        if (thumb == null || thumb.equals("")) {
            Bitmap bmLocal = Utility.getBitmapFromBase64(PreferenceUtils.getPlaceholder(PreferenceUtils.getUserPlaceholderId(1) + "", "1"));
            profilePic.setImageBitmap(bmLocal);
        } else {
            try {
                downloadProfilePic();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void createDirectories() {
        // mkdir creates one level only, so dir_app is created before its subfolders below.
        File dir_app = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name));
        File dir_images = new File(dir_app.getAbsolutePath() + File.separator + "Flochat Images");
        File dir_profile = new File(dir_app.getAbsolutePath() + File.separator + "Flochat profile pic");
        File dir_files = new File(dir_app.getAbsolutePath() + File.separator + "Flochat File");
        File dir_document = new File(dir_app.getAbsolutePath() + File.separator + "Flochat Documents");
        File dir_audio = new File(dir_app.getAbsolutePath() + File.separator + "Flochat Audio");
        File dir_video = new File(dir_app.getAbsolutePath() + File.separator + "Flochat Video");
        File dir_sent = new File(dir_app.getAbsolutePath() + File.separator + "sent");
        File dir_temp = new File(dir_app.getAbsolutePath() + File.separator + "temp");
        // A .nomedia file tells the Android media scanner to skip the images in a folder.
        File no_media_profile = new File(dir_profile.getAbsolutePath() + File.separator + ".nomedia");
        File no_media_sent = new File(dir_sent.getAbsolutePath() + File.separator + ".nomedia");
        File no_media_chat_images = new File(dir_sent.getAbsolutePath() + File.separator + ".nomedia");
        if (!dir_app.exists())
            dir_app.mkdir();
        if (!dir_images.exists()) {
            dir_images.mkdir();
        }
        if (!dir_files.exists()) {
            dir_files.mkdir();
        }
        if (!dir_sent.exists()) {
            dir_sent.mkdir();
        }
        if (!dir_document.exists()) {
            dir_document.mkdir();
        }
        if (!dir_audio.exists()) {
            dir_audio.mkdir();
        }
        if (!dir_video.exists()) {
            dir_video.mkdir();
        }
        if (!dir_profile.exists()) {
            dir_profile.mkdir();
        }
        if (!dir_temp.exists()) {
            dir_temp.mkdir();
        }
        // A failure to create a marker file is only logged.
        if (!no_media_profile.exists())
            try {
                no_media_profile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        if (!no_media_sent.exists())
            try {
                no_media_sent.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        if (!no_media_chat_images.exists())
            try {
                no_media_chat_images.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
    }

    private void showLoader(boolean yes) {
        if (yes) {
            loaderShowing = true;
            picLoadWrapper.setVisibility(View.VISIBLE);
            // The animation starts while loaderShowing is true, so its listener keeps restarting
            // it until the flag is cleared.
            loading.startAnimation(animation);
        } else {
            loaderShowing = false;
            picLoadWrapper.setVisibility(View.GONE);
        }
    }

    private void downloadProfilePic() {
        // download new profile pic
        try {
            // Without a user id there is no file name, so the base64 thumb is shown instead of
            // downloading.
            if (userId != null && !userId.equals("")) {
                File dir_app = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name));
                File dir = new File(dir_app.getAbsolutePath() + File.separator + "Flochat profile pic");
                final File file = new File(dir, userId + ".jpg");
                // An empty file is created first at the local picture path and serves as the
                // download target.
                file.createNewFile();
                TransferObserver observer = Utility.downloadCompressedToAmazon1280(MainApplication.mContext, file, userId);
                if (observer != null) {
                    observer.setTransferListener(new TransferListener() {
                        @Override
                        public void onStateChanged(int id, TransferState state) {
                            if (state.equals(TransferState.FAILED)) {
                                // A failed state and an error callback both fall back to the
                                // stored base64 thumb.
                                Bitmap bmLocal = Utility.getBitmapFromBase64(thumb);
                                profilePic.setImageBitmap(bmLocal);
                            }
                            if (state.equals(TransferState.COMPLETED)) {
                                // The COMPLETED callback can arrive after the screen has closed;
                                // the load is skipped in that case.
                                if (!isFinishing()) {
                                    Glide.with(MyProfileActivity.this)
                                            .load(file.getAbsolutePath())
                                            .apply(new RequestOptions().fitCenter().diskCacheStrategy(DiskCacheStrategy.NONE)
                                                    .skipMemoryCache(true).signature(new StringSignature(file.lastModified())))
                                            .into(profilePic);
                                }
                            }
                        }

                        @Override
                        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

                        }

                        @Override
                        public void onError(int id, Exception ex) {
                            Bitmap bmLocal = Utility.getBitmapFromBase64(thumb);
                            profilePic.setImageBitmap(bmLocal);
                        }
                    });
                }
            } else {
                Bitmap thumb_bitmap = Utility.getBitmapFromBase64(thumb);
                profilePic.setImageBitmap(thumb_bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void displayProgress() {
        // The dialog is built once and reused, and show is skipped while it is already on screen.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.getWindow().addFlags(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage("Deleting submission...");
        }
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private String getImageID(String imgUrl) {
        // Example: "x/teleport/abc.jpg" has "/teleport/" at index 1, so endIndex is 1 + 10 = 11
        // and the id is "abc.jpg". If the marker is absent, indexOf returns -1 and the id starts
        // at index 9.
        int endIndex = imgUrl.indexOf("/teleport/") + "/teleport/".length();
        return imgUrl.substring(endIndex);
    }

    @OnClick(R.id.tv_info_icon)
    public void onViewClicked() {
        if(mTeleportUserSubmission !=null && mTeleportUserSubmission.getStreak() != null)
        {
            Utility.showWebview(this, mTeleportUserSubmission.getStreak().getHelp());
        }
    }

    /**
     * Returns true when the file is gone after the first media-store delete, which includes a file
     * that never existed. Otherwise it returns the result of the direct File.delete.
     */
    public static boolean delete(@NonNull final Context context, @NonNull final File file) {
        final String where = MediaStore.MediaColumns.DATA + "=?";
        final String[] selectionArgs = new String[]{file.getAbsolutePath()};
        final ContentResolver contentResolver = context.getContentResolver();
        final Uri filesUri = MediaStore.Files.getContentUri("external");

        // Delete the entry from the media database. This will actually delete media files.
        contentResolver.delete(filesUri, where, selectionArgs);

        // If the file still exists, retry the media database delete and remove the file directly.
        if (file.exists()) {
            contentResolver.delete(filesUri, where, selectionArgs);
            return file.delete();
        }
        return true;
    }


    /**
     * Uses the same path as populateProfile; the result only decides whether the delete menu item
     * is shown.
     */
    private boolean isFileExist() {
        File dir_app = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name));
        File dir = new File(dir_app.getAbsolutePath() + File.separator + "Flochat profile pic");
        File file = new File(dir, userId + ".jpg");
        return file.exists();
    }

    /**
     * Returns decimal in binary, left-padded with zeros to length characters, so (5, 7) gives
     * "0000101". A value that needs more bits than length is returned longer and without padding.
     */
    private String submissionSequence(int decimal, int length) {
        String binaryRep = Integer.toBinaryString(decimal);
        int repeatCount = length - binaryRep.length();
        for(int i=1;i<=repeatCount;i++) binaryRep = "0" + binaryRep;
        return binaryRep;
    }

    /**
     * Full-screen dialog for editing the status. As an inner class it posts through the activity's
     * presenter and authToken and writes the result to the activity's status view.
     */
    public class DialogEditStatus extends Dialog {

        /**
         * loading and animation shadow the activity's fields of the same names, so this dialog's
         * showLoader drives its own spinner.
         */
        Context context;
        Animation animation;
        View loading;
        boolean loaderActive = true;

        DialogEditStatus(Context context, final UserProfile profile) {
            super(context);
            this.context = context;
            // The no-title feature must be requested before setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            getWindow().setAttributes(layoutParams);
            // A transparent window background lets the layout draw its own backdrop across the
            // full-screen window.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setContentView(R.layout.dialog_edit_status);
            final TextView letterCount = findViewById(R.id.letter_count);
            final EditText statusEdit = findViewById(R.id.editText_status);
            loading = findViewById(R.id.loading);
            statusEdit.setText(profile.getStatus());
            // The cursor goes to the end of the current status, and the counter starts at its
            // length, for example "12 / 200".
            statusEdit.setSelection(profile.getStatus().length());
            letterCount.setText(profile.getStatus().length() + " / " + "200");
            // The same self-restarting spinner as the activity's; it stops once loaderActive is
            // false or the dialog is no longer showing.
            animation = AnimationUtils.loadAnimation(context, R.anim.loading);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (loaderActive && isShowing()) {
                        loading.startAnimation(animation);
                    }
                }


                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            statusEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Typing past 200 characters is allowed: the counter turns to the error
                    // colour, and save refuses the text.
                    int currLength = statusEdit.getText().toString().length();
                    letterCount.setText((currLength + " / " + "200"));
                    if(currLength>200){
                        letterCount.setTextColor(ContextCompat.getColor(context, R.color.color_edittext_error));
                    }else {
                        letterCount.setTextColor(ContextCompat.getColor(context, R.color.grey));
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            findViewById(R.id.cancel_status).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            findViewById(R.id.save_status).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The length is checked before trimming, so 201 characters that include
                    // trailing spaces are refused even though the trimmed text would fit.
                    int statusSize = statusEdit.getText().toString().length();
                    if(statusSize>200){
                        showError(statusEdit);
                        // The event is recorded only on the refused path.
                        new SingletonCleverTap("Update", "Status"); //Clevertap
                    }else {
                        showLoader(true);
                        // The status is trimmed before it is posted.
                        profile.setStatus(statusEdit.getText().toString().trim());
                        saveStatus(profile);
                    }
                }
            });
            // Back presses and outside taps do not close the dialog; only the cancel button or a
            // successful save dismisses it.
            setCancelable(false);
            show();
        }

        private void saveStatus(final UserProfile profile) {
            try {
                presenter.putUserProfile(authToken, profile, new UserRequestsPresenter.ToPostProfile() {
                    @SuppressLint("CommitPrefEdits")
                    @Override
                    public void onSuccess() {

                        try {
                            Toast.makeText(MyProfileActivity.this, R.string.updated, Toast.LENGTH_SHORT).show();
                            PreferenceUtils.setCurrentUserStatus(profile.getStatus());
                            textViewStatus.setText(profile.getStatus());
                            showLoader(false);
                            // The dialog closes only on success.
                            dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorOc() {
                        Toast.makeText(MyProfileActivity.this, getString(R.string.oops_status_updation_is_down), Toast.LENGTH_SHORT).show();
                        // On error the text is still stored locally and shown in the header, but
                        // the dialog stays open with its loader hidden.
                        PreferenceUtils.setCurrentUserStatus(profile.getStatus());
                        textViewStatus.setText(profile.getStatus());
                        showLoader(false);

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        private void showLoader(boolean yes) {
            if (yes) {
                loaderActive = true;
                findViewById(R.id.load_wrapper).setVisibility(View.VISIBLE);
                loading.startAnimation(animation);
            } else {
                loaderActive = false;
                findViewById(R.id.load_wrapper).setVisibility(View.GONE);
            }
        }

        private void showError(View view) {
            // getSystemService and VIBRATOR_SERVICE resolve through the enclosing activity. The
            // phone vibrates for 70 ms and the field plays the wiggle animation.
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(70);
            }
            Animation shake = AnimationUtils.loadAnimation(context, R.anim.wiggle);
            view.startAnimation(shake);
        }
    }

    /*Update Notify*/
    private String getAppVersion(String pattern, String string) {
        String tempVersion = null;
        try {
            Pattern versionPattern = Pattern.compile(pattern);
            if (versionPattern != null) {
                Matcher matcher = versionPattern.matcher(string);
                if (matcher != null) {
                    if (matcher.find()) {
                        tempVersion = matcher.group(1);
                    }
                }
            }
        } catch (PatternSyntaxException e) {
            e.printStackTrace();
        }
        return tempVersion;
    }

    private String getPlayStoreAppVersion(String url) throws IOException {
        String newVersion = null;
        StringBuilder html = new StringBuilder();
        URLConnection connection;
        try {
            connection = new URL(url).openConnection();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            connection = null;
        }
        if (connection != null) {
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6");
            BufferedReader reader;
            try {
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            } catch (IOException e) {
                e.printStackTrace();
                reader = null;
            }
            if (reader != null) {
                String line;
                while ((line = reader.readLine()) != null) {
                    html.append(line);
                }
            }
            // Narrow the page down to the "Current Version" block, then pull the version text out of it
            String versionBlock = getAppVersion("<div[^>]*?>Current\\sVersion</div><span[^>]*?>(.*?)><div[^>]*?>(.*?)><span[^>]*?>(.*?)</span>", html.toString());
            if (versionBlock != null) {
                newVersion = getAppVersion("htlgb\">([^<]*)</s", versionBlock);
            }
        }
        return newVersion;
    }

    private String removeDot(String version) {
        Timber.wtf("Remove Dot " + version);
        String withoutDots = version.replace(".", "");
        Timber.wtf("Remove Dot " + withoutDots);
        return withoutDots;
    }

}
