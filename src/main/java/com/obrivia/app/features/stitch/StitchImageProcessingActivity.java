/*
 * Finishes a stitched photo collage. onCreate cuts a temporary stitched image into tiles along
 * boundaries from the launching intent. initViews lays the tiles out in a grid built from a stored
 * filter definition, with optional foreground and background images. The user can then add text
 * and stickers that can be dragged, pinched, rotated or dropped on a trash zone to delete them.
 * Every output button captures the container as a bitmap and hands it to SaveAsyncTask, which then
 * shares, sends to chat, uploads, or copies the result and reports it. Results from the upload
 * service come back through local receivers registered in onResume.
 */
package com.obrivia.app.features.stitch;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.onBoarding.SplashActivity;
import com.obrivia.app.models.stitch.BitmapBoundaries;
import com.obrivia.app.models.stitch.FilterItem;
import com.obrivia.app.models.stitch.StitchFilterObject;
import com.obrivia.app.models.teleport.ChallengeModel;
import com.obrivia.app.models.teleport.TeleportAddMilesModel;
import com.obrivia.app.models.teleport.TeleportResponseModel;
import com.obrivia.app.presenter.TeleportRequestPresenter;
import com.obrivia.app.utils.Constants;
import com.obrivia.app.utils.ImageEditingUtility;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingleMediaScanner;
import com.obrivia.app.utils.SingletonCleverTap;
import com.obrivia.app.utils.Utility;
import com.obrivia.app.utils.WrapContentLinearLayoutManager;
import com.obrivia.app.utils.fileUploadDownload.FileModel;
import com.obrivia.app.utils.fileUploadDownload.FileUploadService;
import com.obrivia.app.widget.TextViewVegur;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class StitchImageProcessingActivity extends AppCompatActivity {

    /**
     * Action string used in both directions inside this class. SaveAsyncTask broadcasts it with a
     * FILE_PATH extra, and localReceiver listens for it and calls setSendToChat.
     */
    private static final String SEND_TO_CHAT = "SEND_TO_CHAT";


    private TextView ibSubmit;
    private ImageView ibAddToChat;
    /**
     * Tiles cropped in onCreate, in the order of the intent's boundary list; initViews hands them
     * out in that same order.
     */
    private ArrayList<Bitmap> bitmapList = new ArrayList<>();
    private LinearLayout mLinearLayout;
    private ImageView foregroundView, backgroundView;
    private int screenWidth;
    private int screenHeight;
    private boolean isTextOptionClicked;
    /**
     * Palette colors parsed from Constants.colorString by populateColorArray; ColorAdapter takes
     * its item count from this list and bindColor reads it by position.
     */
    private ArrayList<Integer> arrayList = new ArrayList<>();
    /**
     * Color given to each new text view when it is confirmed. It starts as the first entry of the
     * rainbow resource array and changes whenever a palette swatch is tapped.
     */
    private int currentColor = 0;

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * Gesture state shared by the text and sticker touch handlers. It becomes DRAG on the first
     * pointer, ZOOM when a second pointer lands with spacing above 10, and NONE when a pointer is
     * lifted.
     */
    private int mode = NONE;
    /**
     * Spacing value from the previous zoom step. It is replaced after each step, so each move
     * scales by the ratio to the last event and not to the gesture start.
     */
    private float oldDist = 1f;
    /**
     * Rotation reading from the previous event. Each move applies only the difference to the new
     * reading and then stores that reading here.
     */
    private float startRotation = 0f;
    private float newRot = 0f;
    private long startClickTime;
    private File sendDir;
    /**
     * Set once in onCreate. writeBitmap reuses it, so repeated saves from one visit write to the
     * same file path.
     */
    private String finalFilename;
    private int constantHeight = 0;
    ImageView trashView;

    /**
     * Extra margin of the trash hit zone, in the same units as the raw touch coordinates it is
     * subtracted from. onCreate replaces the initial value with pxToDp(48).
     */
    private static int DELETE_OFFSET = 30;

    /**
     * Text-entry panel holding the edit text, the color list and a cancel button. textOption shows
     * and hides it.
     */
    private View includeView;
    private EditText includeEditText;
    private static final int TEXT_SIZE = 34;

    private static final float MIN_ALPHA = 1f;
    private static final float MAX_ALPHA = 0.5f;
    private RelativeLayout container;
    ImageView textButton, shareButton;
    View saveButton;
    private static final int VISIBLE_ANIM_DURATION = 140;

    /**
     * Measured once by the global layout listener in onCreate and used as the outer edge of the
     * trash zone. Before that layout both are 0, so the test rawX < 0 fails for on-screen touches
     * and nothing can be deleted yet.
     */
    private float containerHeight;
    private float containerWidth;
    private RelativeLayout extrasContainer;
    ImageView stickerButton;
    /**
     * Source image temp_stitch.png. onCreate decodes it, and onPause deletes it once the activity
     * is finishing.
     */
    File tempFile = null;

    private PointF start = new PointF();
    private PointF mid = new PointF();
    /**
     * Non-null only from a second pointer going down until a pointer is lifted. viewRotation
     * rotates text only while it is set.
     */
    float[] touchPoints = null;

    /**
     * Set when a gesture ends. While it is true, moves are ignored until the next ACTION_DOWN
     * clears it.
     */
    private boolean isOutSide;
    private float xCoOrdinate, yCoOrdinate;

    /**
     * Static copy of the most recently submitted file model. The Try again button in the
     * upload-failure dialog resends it.
     */
    private static FileModel mFileModel = null;
    /**
     * progressDialog is shown while SaveAsyncTask runs and while an upload starts.
     * progressUploadingDialog is created only in buildProgressDialog.
     */
    private ProgressDialog progressDialog, progressUploadingDialog;

    private boolean isChallengeAccepted = false;
    private ChallengeModel challengeModel;
    private TeleportAddMilesModel mAddMilesModel;

    private boolean isImageSaved = false;
    /**
     * Set when the upload service broadcasts upload_completed.
     */
    private boolean isAlreadyUploaded = false;


    /**
     * Last sticker scale that was accepted, which is always above 0.6. In zoom mode it is also
     * added to the sticker margins.
     */
    float zoomScale;

    /**
     * Acts only on SEND_TO_CHAT broadcasts whose FILE_PATH is non-empty and points to a file that
     * exists.
     */
    private final BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(SEND_TO_CHAT)) {
                String mFilePath = intent.getStringExtra("FILE_PATH");
                if (mFilePath != null && !"".equals(mFilePath)) {
                    File mFile = new File(mFilePath);
                    if (mFile.exists())
                        setSendToChat(mFilePath);
                }

            }
        }

    };

    /**
     * Passes every action to both handlers. Each handler ignores the actions it does not compare
     * against.
     */
    BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    listenUploadState(intent, action);
                    listenApiState(intent, action);
                }
            }
        }
    };


    /**
     * Any upload broadcast first closes the uploading dialog. On failure, a retry-or-cancel dialog
     * is shown unless the activity is finishing, so no dialog is attached to a window that is
     * going away.
     */
    private void listenUploadState(Intent intent, String action) {
        if (progressUploadingDialog != null && progressUploadingDialog.isShowing()) {
            progressUploadingDialog.dismiss();
        }


        if (action.equals("upload_started")) {
        } else if (action.equals("upload_failed")) {


            if (!isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(0);
                builder.setTitle("Upload failed");
                builder.setMessage("Looks like something went wrong, try again");
                builder.setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // upload again
                        startFileUploadingService(mFileModel, "START");
                        dialog.dismiss();

                    }
                });
                builder.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Tells the upload service to cancel by starting it with the
                                // CANCELED action, and closes the save progress dialog if it is
                                // still up.
                                Intent intent = new Intent(StitchImageProcessingActivity.this, FileUploadService.class);
                                intent.setAction("CANCELED");
                                startService(intent);
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                dialog.dismiss();

                            }
                        });


                builder.show();
            }
        } else if (action.equals("upload_canceled")) {
        } else if (action.equals("upload_paused")) {
        } else if (action.equals("upload_resumed")) {
        } else if (action.equals("upload_deleted")) {
        } else if (action.equals("upload_completed")) {
            isAlreadyUploaded = true;
        }

    }

    /**
     * A success or a failure report from the service both close the screen; the two results are
     * not told apart here.
     */
    private void listenApiState(Intent intent, String action) {
        if (action != null) {
            if (action.equals("API_SUCCESS") || action.equals("API_FAILURE")) {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView adds content, so this call
        // must stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Each SingletonCleverTap construction passes an event name and the label "Clicked".
        new SingletonCleverTap("Stitch - Landed on Post Process Screen", "Clicked");
        // Must run before the container sizing below, which reads the halved screenWidth and
        // screenHeight that this sets.
        setScreenParamters();
        setContentView(R.layout.activity_stitch_image_editing);
        // Example: with an xdpi of 480, the divisor in pxToDp is 480 / 160 = 3, so the offset
        // becomes 48 / 3 = 16.
        DELETE_OFFSET = pxToDp(48);
        trashView = (ImageView) findViewById(R.id.imageview_trash);
        container = (RelativeLayout) findViewById(R.id.container);
        extrasContainer = (RelativeLayout) findViewById(R.id.extras_container);
        textButton = (ImageView) findViewById(R.id.imagebutton_text);
        saveButton = findViewById(R.id.imagebutton_save);
        shareButton = (ImageView) findViewById(R.id.imagebutton_share);
        includeView = findViewById(R.id.include1);
        includeEditText = ((EditText) includeView.findViewById(R.id.edittext));

        RecyclerView colorRecycler = (RecyclerView) includeView.findViewById(R.id.recycler_color);
        stickerButton = ((ImageView) findViewById(R.id.imagebutton_sticker));
        mLinearLayout = ((LinearLayout) findViewById(R.id.layout_wrapper));
        foregroundView = ((ImageView) findViewById(R.id.foreground_wrapper));
        backgroundView = ((ImageView) findViewById(R.id.background_wrapper));

        ibAddToChat = ((ImageView) findViewById(R.id.imagebutton_add_to_chat));
        ibSubmit = ((TextView) findViewById(R.id.imagebutton_submit));


        // The container is forced to a 9:16 frame. The sizes below multiply the halved screen
        // values by 2 to get back to full pixels, and margins center the frame on the other axis.
        float ratio = (float) screenWidth / (float) screenHeight;
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.since_we_wait_should_we_meditate));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // The screen is narrower than 9:16, so the frame takes the full width. Example: a
        // 1080x2340 display gives 540 and 1170 here (ratio 0.46). The frame is 1080 wide and 540 *
        // 16/9 * 2 = 1920 high, with (2340 - 1920) / 2 = 210 of margin above and below.
        if (9f / 16f > ratio) {
            //set image width
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth * 2, (int) (screenWidth * (1 / (9f / 16f)) * 2));
            float margin = ((screenHeight * 2) - (1 / (9f / 16f)) * (screenWidth * 2)) / 2f;
            params.setMargins(0, (int) margin, 0, (int) margin);
            container.setLayoutParams(params);
            container.requestLayout();
        } else {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (screenHeight * (9f / 16f) * 2), screenHeight * 2);
            float margin = ((screenWidth * 2) - (9f / 16f) * (screenHeight * 2)) / 2f;
            params.setMargins((int) margin, 0, (int) margin, 0);
            container.setLayoutParams(params);
            container.requestLayout();
        }


        // The palette must be filled before ColorAdapter is attached, because the adapter reads
        // its size. setPrimitiveColor needs includeEditText, which was found above.
        populateColorArray();
        setPrimitiveColor();

        if (getIntent() != null) {
            isChallengeAccepted = getIntent().getBooleanExtra("IS_CHALLENGE_ACCEPTED", false);
            // Pattern is user id, underscore, current millis and .jpeg. callTeleportAddMilesApi
            // later takes everything before the first dot as the image id.
            finalFilename = (PreferenceUtils.getCurrentUserId("")) + "_" + System.currentTimeMillis() + ".jpeg";
            // challengeModel has to be read before buildAddMilesModel runs, because the builder
            // copies its id and title; in the other branch it stays null and the id becomes 0.
            if (isChallengeAccepted) {
                ibSubmit.setText("SUBMIT CHALLENGE");
                challengeModel = (ChallengeModel) getIntent().getSerializableExtra("CHALLENGE_MODEL");
                mAddMilesModel = buildAddMilesModel();
                ibSubmit.setVisibility(View.VISIBLE);
                ibAddToChat.setVisibility(View.VISIBLE);
            } else {
                ibSubmit.setText("SUBMIT");
                mAddMilesModel = buildAddMilesModel();
            }

            ibAddToChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Bitmap bitmap = takeScreenShot();
                    if (bitmap == null) return;
                    // The second flag selects the add-to-chat branch in SaveAsyncTask.onResult.
                    saveFile(false, true, false, false, isImageSaved, bitmap, mAddMilesModel);


                }
            });

            ibSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Bitmap bitmap = takeScreenShot();
                    if (bitmap == null) return;
                    // The third flag selects the challenge-submission branch, which starts an
                    // upload.
                    saveFile(false, false, true, false, isImageSaved, bitmap, mAddMilesModel);
                }
            });


            // POSITION indexes the stored filter array in initViews, and LAYOUT carries the crop
            // rectangles for the temporary image.
            final int filterPosition = getIntent().getIntExtra("POSITION", 0);
            final StitchFilterObject stitchFilterObject = (StitchFilterObject) getIntent().getSerializableExtra("LAYOUT");
            if (stitchFilterObject != null) {
                // The temporary image sits at <external storage>/<app name>/temp/temp_stitch.png;
                // createDirectories creates the same temp folder.
                final File destDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name));
                final File appDir = new File(destDir.getAbsolutePath() + File.separator + "temp");
                if (appDir.exists()) {
                    tempFile = new File(appDir, "temp_stitch.png");
                    // A missing or undecodable source image closes the screen before any view is
                    // set up.
                    if (!tempFile.exists()) {
                        finish();
                    } else {
                        Bitmap bitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath());
                        if (bitmap == null) {
                            finish();
                        } else {
                            ArrayList<BitmapBoundaries> bitmapBoundaries = stitchFilterObject.getBitmapBoundaries();
                            if (bitmapBoundaries != null) {
                                for (BitmapBoundaries object : bitmapBoundaries) {
                                    // Each rectangle must lie inside the bitmap on the right and
                                    // bottom edges. Example: on a 1080-wide bitmap, x 540 with
                                    // width 540 ends at 1080 and passes, while width 541 fails.
                                    // The return then stops all remaining setup after finish.
                                    if (object.getX() + object.getWidth() <= bitmap.getWidth() && object.getY() + object.getHeight() <= bitmap.getHeight()) {
                                        Bitmap bitmap1 = Bitmap.createBitmap(bitmap, object.getX(), object.getY(), object.getWidth(), object.getHeight());
                                        bitmapList.add(bitmap1);

                                    } else {
                                        finish();
                                        return;
                                    }
                                }

                            }
                            // Runs only after every tile has been cropped, because initViews
                            // assigns tiles to grid cells by index.
                            initViews(filterPosition, bitmapList);
                            isTextOptionClicked = false;

                            WrapContentLinearLayoutManager wrapContentLinearLayoutManager = new WrapContentLinearLayoutManager(this);
                            wrapContentLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

                            ColorAdapter colorAdapter = new ColorAdapter();
                            colorRecycler.setLayoutManager(wrapContentLinearLayoutManager);
                            colorRecycler.setAdapter(colorAdapter);

                            // A zero-duration hide, so the trash starts invisible and ends up GONE
                            // once the animation-end callback fires.
                            setVisibilityAnimation(false, trashView, 0);

                            textButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Each tap toggles the text panel; performClick also sets this
                                    // flag to true when an existing text is reopened.
                                    isTextOptionClicked = !isTextOptionClicked;
                                    textOption(isTextOptionClicked);
                                }
                            });


                            saveButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    new SingletonCleverTap("Saved Stitch", "Clicked");
                                    saveStitchImage();
                                }
                            });
                            shareButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    new SingletonCleverTap("Shared or Sent stitch", "Clicked");
                                    shareStitchImage();
                                }
                            });

                            // Reads the container size after the first layout pass and then
                            // removes itself, so the trash-zone bounds are captured only once.
                            container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @SuppressWarnings("deprecation")

                                @Override
                                public void onGlobalLayout() {
                                    containerWidth = container.getWidth();
                                    containerHeight = container.getHeight();
                                    container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                }
                            });


                            stickerButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Opens the sticker picker as a bottom sheet; stickers are
                                    // added through createSticker.
                                    BottomSheetStitchSticker bottomSheetStitchSticker = new BottomSheetStitchSticker();
                                    bottomSheetStitchSticker.show(getSupportFragmentManager(), bottomSheetStitchSticker.getTag());
                                }
                            });


                            includeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                                @Override
                                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                    boolean handled = false;

                                    // 6 is EditorInfo.IME_ACTION_DONE. With empty text the action
                                    // is still consumed, but no view is added and the panel stays
                                    // open.
                                    if (actionId == 6) {
                                        new SingletonCleverTap("Stitch - Selected Text", "Clicked");
                                        if (includeEditText.getText().length() > 0) {
                                            // hide includeView , set text color and font

                                            final TextViewVegur textView = new TextViewVegur(StitchImageProcessingActivity.this);
                                            // The text color is fixed when the text is confirmed;
                                            // later palette taps do not change text views that are
                                            // already placed.
                                            textView.setTextColor(currentColor);
                                            textView.setText(includeEditText.getText());
                                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
                                            textView.setSingleLine(true);
                                            textView.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                                            textView.setCustomFont(StitchImageProcessingActivity.this, getResources().getString(R.string.regular));


                                            // Setting OnTouchListener
                                            textView.setOnTouchListener(new View.OnTouchListener() {
                                                @Override
                                                public boolean onTouch(View view, MotionEvent event) {
                                                    // The trash is brought to the front after the text,
                                                    // so a dragged text never covers the delete target.
                                                    TextViewVegur textView1 = (TextViewVegur) view;
                                                    textView1.bringToFront();
                                                    trashView.bringToFront();
                                                    viewRotation(textView1, event);
                                                    return true;
                                                }
                                            });

                                            // textOption(false) clears the edit text, so the new
                                            // view must copy the text before this call, as it does
                                            // above.
                                            isTextOptionClicked = false;
                                            textOption(isTextOptionClicked);


                                            extrasContainer.addView(textView);
                                            InputMethodManager imm = (InputMethodManager) getApplicationContext()
                                                    .getSystemService(
                                                            INPUT_METHOD_SERVICE);
                                            // Toggles the soft keyboard, which is expected to be
                                            // open after typing; it hides it here.
                                            imm.toggleSoftInput(0, 0);
                                        }
                                        handled = true;
                                    }
                                    return handled;
                                }
                            });

                            findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Hide the keyboard if a view has focus
                                    View view1 = getCurrentFocus();
                                    // Hides the keyboard only when some view has focus, then
                                    // closes the panel without clearing the typed text.
                                    if (view1 != null) {
                                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                        if (imm != null) {
                                            imm.hideSoftInputFromWindow(includeEditText.getWindowToken(), 0);
                                        }
                                    }

                                    includeView.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                }
            }
        }
    }


    /**
     * Handles a click on a text entry.
     *
     * @param view The view that was clicked.
     */
    private void performClick(View view) {

        // Marks the panel as open, so the next tap on the text button closes it.
        isTextOptionClicked = true;
        if (includeEditText != null && view instanceof TextViewVegur) {

            TextViewVegur textView = (TextViewVegur) view;
            CharSequence text = textView.getText();

            // The tapped text view is removed and its text goes back into the editor.
            // textOption(true) clears the editor first, so setText must come after it.
            extrasContainer.removeView(view);
            textOption(isTextOptionClicked);
            includeEditText.setText(text);


        }
    }

    /**
     * Both branches clear the editor. Opening the panel also brings it above the placed text and
     * stickers.
     */
    private void textOption(boolean isClicked) {

        if (isClicked) {
            includeEditText.setText("");
            includeView.setVisibility(View.VISIBLE);
            includeView.bringToFront();
        } else {
            includeEditText.setText("");
            includeView.setVisibility(View.GONE);

        }


    }

    /**
     * With closed true the trash grows from 1x to 1.4x while an item hovers over it; false shrinks
     * it back. Fill-after keeps the final scale after the animation ends.
     */
    private void setAnimation(boolean closed, View view) {
        float fromScaleX = closed ? 1f : 1.4f;
        float toScaleX = closed ? 1.4f : 1f;
        float fromScaleY = closed ? 1f : 1.44f;
        float toScaleY = closed ? 1.4f : 1f;
        ScaleAnimation scale = new ScaleAnimation(fromScaleX, toScaleX, fromScaleY, toScaleY, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setFillEnabled(true);
        scale.setFillAfter(true);
        scale.setDuration(540);

        scale.setInterpolator(new OvershootInterpolator());
        view.setAnimation(scale);
    }


    /**
     * Scales the view from its center between 0 and 1. The view becomes VISIBLE at the start of a
     * show, so the growth is drawn, and GONE at the end of a hide, so it leaves the layout. The
     * duration 0 in onCreate gives an instant hide.
     */
    private void setVisibilityAnimation(boolean visible, final View view, int duration) {
        view.clearAnimation();
        float fromScaleX = visible ? 0 : 1f;
        float toScaleX = visible ? 1f : 0;
        float fromScaleY = visible ? 0 : 1f;
        float toScaleY = visible ? 1f : 0;

        ScaleAnimation scale = new ScaleAnimation(fromScaleX, toScaleX, fromScaleY, toScaleY, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setFillEnabled(true);
        scale.setFillAfter(true);
        scale.setDuration(duration);
        scale.setInterpolator(new AccelerateInterpolator());
        view.setAnimation(scale);

        scale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (visible) {
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!visible) {
                    view.clearAnimation();
                    view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Adds a 196dp square sticker at a 56dp offset. It is draggable, pinch-scalable and rotatable,
     * and it is removed when released over the trash zone.
     */
    public void createSticker(String imageString) {
        final ImageView imageView = new ImageView(this);
        // Glide loads the image asynchronously, so the view is added below before its drawable
        // arrives.
        Glide.with(this)
                .load(imageString)
                .into(imageView);
        imageView.setLayoutParams(getLayoutParams());
        imageView.setOnTouchListener(new View.OnTouchListener() {
            // These fields live in this listener, so each sticker keeps its own layout params and
            // drag offsets; mode, oldDist and startRotation are shared with the text handler.
            RelativeLayout.LayoutParams parms;
            int startwidth, startheight;
            float dx = 0, dy = 0, x = 0, y = 0, angle = 0;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                ImageView imageView = (ImageView) view;
                imageView.bringToFront();
                trashView.bringToFront();
                // Anti-aliasing is turned on for bitmap drawables so scaled or rotated stickers
                // are drawn smoothly.
                if (view instanceof ImageView && imageView.getDrawable() instanceof BitmapDrawable) {
                    BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
                    drawable.setAntiAlias(true);
                }
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        if (trashView.getVisibility() == View.GONE) {
                            setVisibilityAnimation(true, trashView, VISIBLE_ANIM_DURATION);

                        }
                        // This listener does nothing except remove itself on the next layout pass.
                        trashView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @SuppressWarnings("deprecation")

                            @Override
                            public void onGlobalLayout() {
                                trashView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        });
                        // dx and dy hold the distance from the finger to the sticker's top-left
                        // margin. Example: leftMargin 168 and rawX 300 give dx 132, and a move to
                        // rawX 350 gives leftMargin 218.
                        parms = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                        startwidth = parms.width;
                        startheight = parms.height;
                        dx = event.getRawX() - parms.leftMargin;//X
                        dy = event.getRawY() - parms.topMargin;//Y
                        mode = DRAG;
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:
                        // ZOOM starts only when the spacing exceeds 10, which keeps later newDist
                        // / oldDist ratios from being divided by a tiny start value.
                        oldDist = ImageEditingUtility.spacing(event);
                        if (oldDist > 10f) {
                            mode = ZOOM;
                        }

                        startRotation = ImageEditingUtility.rotation(event);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Trash zone test. Example: containerWidth 1080, a density of 3
                        // (dpToPx(48) = 144.5) and DELETE_OFFSET 16 accept rawX between 919.5 and
                        // 1080; the same rule applies to rawY against containerHeight.
                        if ((event.getRawX() > (containerWidth - dpToPx(48) - DELETE_OFFSET)) && ((event.getRawX() < (containerWidth))) && (event.getRawY() > (containerHeight - dpToPx(48) - DELETE_OFFSET)) && (event.getRawY() < (containerHeight))) {
                            //remove from the layout
                            extrasContainer.removeView(imageView);

                        }
                        // clearAnimation drops any hover scale that is still applied before the
                        // trash is hidden.
                        trashView.clearAnimation();
                        if (trashView.getVisibility() == View.VISIBLE) {
                            setVisibilityAnimation(false, trashView, VISIBLE_ANIM_DURATION);
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // While dragging, entering the zone dims the sticker to 0.5 and enlarges
                        // the trash. Leaving the zone undoes both, and the alpha check makes each
                        // switch fire once per crossing.
                        if (mode == DRAG) {
                            if ((event.getRawX() > (containerWidth - dpToPx(48) - DELETE_OFFSET)) && ((event.getRawX() < (containerWidth))) && (event.getRawY() > (containerHeight - dpToPx(48) - DELETE_OFFSET)) && (event.getRawY() < (containerHeight))) {
                                if (view.getAlpha() == 1f) {
                                    view.setAlpha(0.5f);
                                    setAnimation(true, trashView);
                                }

                            } else {
                                if (view.getAlpha() == 0.5f) {
                                    view.setAlpha(1f);
                                    setAnimation(false, trashView);
                                }

                            }
                            x = event.getRawX();
                            y = event.getRawY();

                            // New top-left margins keep the finger offset that was captured on
                            // ACTION_DOWN.
                            parms.leftMargin = (int) (x - dx);
                            parms.topMargin = (int) (y - dy);

                            parms.rightMargin = 0;
                            parms.bottomMargin = 0;
                            parms.rightMargin = parms.leftMargin + (5 * parms.width);
                            parms.bottomMargin = parms.topMargin + (10 * parms.height);
                            view.setLayoutParams(parms);
                        } else if (mode == ZOOM && event.getPointerCount() == 2) {
                            // The angle is the change since the last event, and startRotation is
                            // then moved forward, so rotationBy adds small increments.
                            newRot = ImageEditingUtility.rotation(event);
                            angle = ((newRot - startRotation));
                            startRotation = newRot;
                            x = event.getRawX();
                            y = event.getRawY();
                            float newDist = ImageEditingUtility.spacing(event);
                            if (newDist > 10f) {
                                // the scaling factor is kept above 0.6
                                float scale = (newDist / oldDist) * view.getScaleX();
                                oldDist = newDist;
                                if (scale > 0.6) {
                                    zoomScale = scale;

                                    imageView.setScaleX(zoomScale);
                                    imageView.setScaleY(zoomScale);

                                }


                            }

                            // A zero-duration animation applies the rotation step immediately.
                            view.animate().rotationBy(angle).setDuration(0).setInterpolator(new LinearInterpolator()).start();
                            x = event.getRawX();
                            y = event.getRawY();

                            parms.leftMargin = (int) (x - dx + zoomScale);
                            parms.topMargin = (int) (y - dy + zoomScale);

                            parms.rightMargin = 0;
                            parms.bottomMargin = 0;
                            parms.rightMargin = parms.leftMargin + (5 * parms.width);
                            parms.bottomMargin = parms.topMargin + (10 * parms.height);
                            view.setLayoutParams(parms);

                        }
                        break;

                    // Lifting one of two fingers hides the trash and ends the gesture, so the
                    // remaining finger does not keep dragging.
                    case MotionEvent.ACTION_POINTER_UP:
                        if (trashView.getVisibility() == View.VISIBLE) {
                            setVisibilityAnimation(false, trashView, VISIBLE_ANIM_DURATION);
                        }
                        mode = NONE;
                        break;

                }
                return true;
            }
        });
        // addView gets a fresh params object, and ACTION_DOWN reads that object back through
        // getLayoutParams.
        extrasContainer.addView(imageView, getLayoutParams());
    }

    /**
     * Builds the collage grid. With split "row" the wrapper stacks rows vertically and each span
     * is a horizontal row; otherwise each span is a vertical column. Example: row spans ["0","0"]
     * and ["0"] give a top row with tiles 0 and 1 and a bottom row with tile 2.
     */
    private void initViews(int filterPosition, ArrayList<Bitmap> bitmapsList) {
        int version = Build.VERSION.SDK_INT;
        // An empty stored string leaves the grid empty; otherwise the JSON is parsed with Gson
        // into the filter response.
        if (!PreferenceUtils.getStitchResponseObject("").equals("")) {
            StitchFilterResponseObject stitchFilterResponseObject = new Gson().fromJson(PreferenceUtils.getStitchResponseObject(""), new TypeToken<StitchFilterResponseObject>() {
            }.getType());
            if (stitchFilterResponseObject != null) {
                ArrayList<FilterItem> mFilterItemArrayList = stitchFilterResponseObject.getFiltersArray();
                // filterPosition must be a valid index into the stored filter array.
                FilterItem mFilter = mFilterItemArrayList.get(filterPosition);
                if (mFilter.getSplit().equals("row")) {
                    mLinearLayout.setOrientation(LinearLayout.VERTICAL);
                } else {
                    mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                }
                int count = 0;
                for (int i = 0; i < mFilter.getSpanArrayList().size(); i++) {
                    LinearLayout mLinearLayout1 = new LinearLayout(this);
                    if (mFilter.getSplit().equals("row")) {
                        mLinearLayout1.setOrientation(LinearLayout.HORIZONTAL);
                    } else {
                        mLinearLayout1.setOrientation(LinearLayout.VERTICAL);
                    }
                    LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

                    parms.weight = 1.0f;
                    mLinearLayout1.setLayoutParams(parms);
                    mLinearLayout.addView(mLinearLayout1);
                    // Every type entry adds a weighted cell, but only entries equal to "0" take
                    // the next tile. The number of "0" entries must not exceed the tiles in
                    // bitmapsList.
                    for (int typeCounter = 0; typeCounter < mFilter.getSpanArrayList().get(i).getTypeArrayList().size(); typeCounter++) {
                        ImageView mImageView = new ImageView(this);
                        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

                        params.weight = 1.0f;
                        mImageView.setLayoutParams(params);
                        mLinearLayout1.addView(mImageView);
                        if (mFilter.getSpanArrayList().get(i).getTypeArrayList().get(typeCounter).equals("0")) {
                            mImageView.setImageBitmap(bitmapsList.get(count));
                            count++;

                        }
                    }
                }


                // Overlay images are read from <files dir>/<app name>/Stitch/<theme id>/. A
                // missing folder, missing file or undecodable file leaves the view unchanged.
                if (mFilterItemArrayList.get(filterPosition).getForeground() != null) {

                    final File destDir = new File(getFilesDir() + File.separator + getString(R.string.app_name) + File.separator + "Stitch" + File.separator + mFilterItemArrayList.get(filterPosition).getThemeId());
                    if (!destDir.exists()) {
                    } else {
                        String image = mFilterItemArrayList.get(filterPosition).getForeground().getImage();
                        // Uses only the last path segment of the image reference. Example:
                        // "a/b/c.png" gives "c.png".
                        String filename = image.substring(image.lastIndexOf("/") + 1, image.length());
                        final File imageFile = new File(destDir, filename);
                        if (!imageFile.exists()) {
                        } else {
                            Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                            if (bitmap != null) {
                                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
                                if (version < Build.VERSION_CODES.JELLY_BEAN) {
                                    foregroundView.setImageDrawable(bitmapDrawable);
                                } else {
                                    foregroundView.setImageDrawable(bitmapDrawable);
                                }
                            }
                        }
                    }
                }
                if (mFilterItemArrayList.get(filterPosition).getBackground() != null) {
                    final File destDir1 = new File(getFilesDir() + File.separator + getString(R.string.app_name) + File.separator + "Stitch" + File.separator + mFilterItemArrayList.get(filterPosition).getThemeId());
                    if (!destDir1.exists()) {
                    } else {
                        String image = mFilterItemArrayList.get(filterPosition).getBackground().getImage();
                        String filename = image.substring(image.lastIndexOf("/") + 1, image.length());
                        final File imageFile = new File(destDir1, filename);
                        if (!imageFile.exists()) {
                        } else {
                            Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                            if (bitmap != null) {
                                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
                                if (version < Build.VERSION_CODES.JELLY_BEAN) {
                                    backgroundView.setImageDrawable(bitmapDrawable);
                                } else {
                                    backgroundView.setImageDrawable(bitmapDrawable);
                                }
                            }
                        }

                    }
                }


            }
        }

    }

    /**
     * The default text color is the first rainbow entry. It is applied to the editor and stored in
     * currentColor, so the first text matches what the editor shows.
     */
    private void setPrimitiveColor() {
        String[] colorArray = getApplicationContext().getResources().getStringArray(R.array.rainbow);
        if (includeEditText != null) {
            currentColor = Color.parseColor(colorArray[0]);
            includeEditText.setTextColor(Color.parseColor(colorArray[0]));
        }


    }

    /**
     * Parses every palette string into a color int, in order; a malformed string would make
     * Color.parseColor throw.
     */
    private void populateColorArray() {
        String[] string = Constants.colorString;
        for (String aString : string) {
            int returnColor = Color.parseColor(aString);
            arrayList.add(returnColor);

        }
    }

    /**
     * Stores half the display size; the container sizing in onCreate doubles these values back.
     */
    private void setScreenParamters() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels / 2;
        screenHeight = displayMetrics.heightPixels / 2;
    }

    /**
     * Hides every control that overlaps the container so the capture shows only the collage and
     * its extras, then shows them again. The text panel is restored only if it was visible.
     */
    private Bitmap takeScreenShot() {
        textButton.setVisibility(View.GONE);
        boolean visible = false;
        if (includeView.getVisibility() == View.VISIBLE) {
            includeView.setVisibility(View.GONE);
            visible = true;
        }
        stickerButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
        ibAddToChat.setVisibility(View.GONE);
        ibSubmit.setVisibility(View.GONE);


        container.setDrawingCacheEnabled(true);


        // The cache is copied before it is disabled, because disabling the drawing cache discards
        // the cached bitmap.
        Bitmap b = Bitmap.createBitmap(container.getDrawingCache());
        container.setDrawingCacheEnabled(false);


        textButton.setVisibility(View.VISIBLE);
        if (visible) {
            includeView.setVisibility(View.VISIBLE);

        }
        stickerButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);
        ibAddToChat.setVisibility(View.VISIBLE);
        ibSubmit.setVisibility(View.VISIBLE);

        return b;
    }

    private void shareStitchImage() {
        Bitmap bitmap = takeScreenShot();
        if (bitmap == null) return;
        // The first flag selects the share branch.
        saveFile(true, false, false, false, isImageSaved, bitmap, mAddMilesModel);

    }

    private void saveStitchImage() {

        Bitmap bitmap = takeScreenShot();
        if (bitmap == null) return;
        // The fourth flag is set, but the save path is the final else branch in onResult, reached
        // when add-to-chat, submit and share are all false.
        saveFile(false, false, false, true, isImageSaved, bitmap, mAddMilesModel);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only when the screen is leaving for good. A pause for another app or a configuration
        // change keeps the crop source. onCreate closes the screen if temp_stitch.png is missing.
        // The receivers go with it, or a closed screen would answer the next screen's broadcasts.
        if (isFinishing()) {
            if (tempFile != null && tempFile.exists()) {
                tempFile.delete();
            }
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.localReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadReceiver);
        }
    }

    /**
     * Unregistering a receiver from LocalBroadcastManager that is not registered has no effect, so
     * repeating the onPause unregistration here is harmless.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.localReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadReceiver);
        super.onDestroy();
    }

    /**
     * Turns a captured bitmap into a JPEG off the UI thread, then acts on it according to the
     * flags it was built with.
     */
    private static class SaveAsyncTask extends AsyncTask<Bitmap, Void, File> {
        /**
         * A weak reference, so a task that is still running does not keep a closed activity in
         * memory; onResult returns early once the reference is cleared.
         */
        private WeakReference<StitchImageProcessingActivity> activityReference;
        // only retain a weak reference to the activity
        boolean shareFlag = false, submitFlag = false, addToChatFlag = false, saveFlag = false;
        boolean imageSaved = false;
        TeleportAddMilesModel addMilesModel;

        SaveAsyncTask(StitchImageProcessingActivity context, boolean shareFlag, boolean addToChat, boolean sumbitToChallenge, boolean saveImage, boolean imageSaved, TeleportAddMilesModel addMilesModel) {
            activityReference = new WeakReference<>(context);
            this.shareFlag = shareFlag;
            this.submitFlag = sumbitToChallenge;
            this.addToChatFlag = addToChat;
            this.saveFlag = saveImage;
            this.imageSaved = imageSaved;
            this.addMilesModel = addMilesModel;

        }

        /**
         * Runs on the UI thread before doInBackground and shows the shared progress dialog.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            if (activityReference.get().progressDialog != null)
                activityReference.get().progressDialog.show();
        }

        @Override
        protected File doInBackground(Bitmap... params) {
            Bitmap logo = BitmapFactory.decodeResource(activityReference.get().getResources(), R.drawable.stitch_by_flochat);
            // Order: the logo is drawn over the capture, the result is squared, and then it is
            // written with writeBitmap under finalFilename.
            return activityReference.get().writeBitmap(makeBitmapSquare(addLogo(params[0], logo)));
        }

        /**
         * The logo is stretched to the full size of the capture and drawn over it, so its
         * transparent parts must let the collage show through.
         */
        private static Bitmap addLogo(Bitmap bitmap, Bitmap logo) {
            logo = Bitmap.createScaledBitmap(logo, bitmap.getWidth(), bitmap.getHeight(), false);
            Bitmap bmOverlay = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            Canvas canvas = new Canvas(bmOverlay);
            canvas.drawBitmap(bitmap, 0, 0, null);
            canvas.drawBitmap(logo, 0, 0, null);
            return bmOverlay;
        }

        /**
         * Makes a height-by-height canvas and centers the image on it horizontally. Example:
         * 1080x1920 becomes 1920x1920, drawn at x = (1920 - 1080) / 2 = 420. A wider image gets a
         * negative offset and its sides are cut off.
         */
        private static Bitmap makeBitmapSquare(Bitmap bitmap) {
            Bitmap squareBitmap = Bitmap.createBitmap(bitmap.getHeight(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(squareBitmap);
            canvas.drawBitmap(bitmap, (bitmap.getHeight() - bitmap.getWidth()) / 2, 0, null);
            return squareBitmap;
        }

        @Override
        protected void onPostExecute(File file) {
            onResult(file);
        }

        /**
         * The first matching branch wins: add-to-chat, then submit, then share, then save. When
         * the file is missing, the add-to-chat and submit branches are skipped and the chain moves
         * on.
         */
        protected void onResult(File file) {
            super.onPostExecute(file);
            StitchImageProcessingActivity activity = activityReference.get();
            if (activity == null) {
                return;
            }
            if (activity.progressDialog != null)
                activity.progressDialog.dismiss();
            if (file != null) {
                if (addToChatFlag && file.exists()) {
                    // The broadcast goes back to this activity's localReceiver, which calls
                    // setSendToChat.
                    Intent sendToChatBroadcast = new Intent(SEND_TO_CHAT);
                    sendToChatBroadcast.putExtra("FILE_PATH", file.getAbsolutePath());
                    LocalBroadcastManager.getInstance(activityReference.get()).sendBroadcast(sendToChatBroadcast);
                } else if (submitFlag && file.exists()) {
                    // The time field is the file name without .jpeg. The model is also kept in the
                    // static mFileModel so the failure dialog can retry.
                    FileModel mFileModel = new FileModel();

                    mFileModel.setFile(file);
                    mFileModel.setFileName(file.getName());
                    mFileModel.setFilePath(file.getPath());
                    mFileModel.setTime(file.getName().replace(".jpeg", "") + "");
                    mFileModel.setStatus("upload_started");
                    activityReference.get().startFileUploadingService(mFileModel, "START");
                    StitchImageProcessingActivity.mFileModel = mFileModel;
                } else if (shareFlag) {


                    if (file.exists()) {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.setType("image/*");
                        // The URI uses a FileProvider authority built from the package name, and
                        // the read-grant flag lets the chosen app open it.
                        Uri uriSend = FileProvider.getUriForFile(activity,
                                "com.myfileprovider." + activity.getPackageName(), file);
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uriSend);
                        activity.startActivity(Intent.createChooser(shareIntent, "Share using Acme"));
                    } else {
                        Utility.showToast(activity, activity.getString(R.string.file_doesnot_exist_err_msg));
                    }

                } else {

                    // Save path: copy the file into the images folder, then report it through the
                    // presenter.
                    callApiAndSaveImage(file, activity, addMilesModel);
                }

            }
        }

        private void callApiAndSaveImage(File file, StitchImageProcessingActivity activity, TeleportAddMilesModel addMilesModel) {
            // Runs before the API call so imageSaved is already known when the callbacks check it.
            saveToFlochatImagedDir(file, activity);
            FileModel mFileModel = new FileModel();

            mFileModel.setFile(file);
            mFileModel.setFileName(file.getName());
            mFileModel.setFilePath(file.getPath());
            mFileModel.setTime(file.getName().replace(".jpeg", "") + "");
            callTeleportAddMilesApi(mFileModel, activity, addMilesModel);
        }

        /**
         * Copies the written JPEG to a new IMG_STITCH_<millis>.jpeg in the images folder and sets
         * imageSaved to the result.
         */
        private void saveToFlochatImagedDir(File file, StitchImageProcessingActivity activity) {
            File destDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + activity.getString(R.string.app_name));
            File appDir = new File(destDir.getAbsolutePath() + File.separator + "Acme Images");
            if (!appDir.exists()) {
                if (appDir.mkdirs()) {

                }
            }

            final File imageFile = new File(appDir.getAbsolutePath(), "IMG_STITCH" + "_" + System.currentTimeMillis() + ".jpeg");
            try {

                if (imageFile.createNewFile()) {

                }
                FileInputStream fileInputStream = new FileInputStream(file);
                FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
                FileChannel inChannel = fileInputStream.getChannel();
                FileChannel outChannel = fileOutputStream.getChannel();
                // Copies the whole file through channels, from offset 0 to the input size.
                inChannel.transferTo(0, inChannel.size(), outChannel);
                fileInputStream.close();
                fileOutputStream.close();

                // Set only after both streams close without an IOException; the catch sets it back
                // to false, so the presenter callbacks do not finish the screen.
                imageSaved = true;

                new SingleMediaScanner(activity, imageFile);


            } catch (IOException e) {
                e.printStackTrace();
                imageSaved = false;

            }

        }

        private void callTeleportAddMilesApi(FileModel fileModel, StitchImageProcessingActivity activity, TeleportAddMilesModel addMilesModel) {
            TeleportRequestPresenter teleportRequestPresenterTemp = new TeleportRequestPresenter();

            // The image id is the file name up to its first dot. Example: "42_123.jpeg" gives
            // "42_123". A name without a dot would make substring throw.
            int index = fileModel.getFileName().indexOf(".");
            String imageId = fileModel.getFileName().substring(0, index);
            // The submission is a fixed storage prefix followed by the image id, and the request
            // is marked as not uploaded.
            addMilesModel.setSubmission("https://storage.acme.example/acme-teleport/teleport/" + imageId);
            addMilesModel.setChallengeId(addMilesModel.getChallengeId());
            addMilesModel.setImageId(imageId);
            addMilesModel.setUpload(false);
            teleportRequestPresenterTemp.addTeleportMiles(new TeleportRequestPresenter.TeleportAddMiles() {
                @Override
                public void onSuccess(TeleportResponseModel responseModel) {
                    // Success and failure react the same way: if the copy was saved, show a toast
                    // and close the screen.
                    if (imageSaved) {
                        Toast.makeText(activity, "Saved successfully", Toast.LENGTH_SHORT).show();
                        activity.finish();
                    }
                }

                @Override
                public void onFailure(String message) {
                    if (imageSaved) {
                        Toast.makeText(activity, "Saved successfully", Toast.LENGTH_SHORT).show();
                        activity.finish();
                    }
                }
            }, addMilesModel);
        }


    }

    /**
     * Writes the bitmap as a JPEG to finalFilename in the images folder, creating the folder if
     * needed.
     */
    private File writeBitmap(Bitmap bitmap) {
        File parent;
        File destDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name));
        File appDir = new File(destDir.getAbsolutePath() + File.separator + "Acme Images");
        if (!appDir.exists()) appDir.mkdirs();
        parent = new File(appDir.getAbsolutePath());
        if (!parent.exists()) parent.mkdirs();
        final File out = new File(parent, finalFilename);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(out);
            // Quality 100 keeps the most detail and gives the largest file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (Exception e) {
            // some error while storing image
            if (out.exists()) {
                // A failed write removes the partial file.
                out.delete();
            }
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The File is returned even after a failure; in that case it no longer exists, and the
        // existence checks in onResult route around it.
        return out;
    }

    /**
     * Touch handling for placed text: drag with one finger, pinch to scale and rotate with two,
     * tap briefly to edit, or drop on the trash to delete.
     */
    private void viewRotation(View view, MotionEvent event) {

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Stores the offset between the view position and the finger. Example: view x 100
                // and rawX 250 give -150, so a move to rawX 300 places the view at 150.
                xCoOrdinate = view.getX() - event.getRawX();
                yCoOrdinate = view.getY() - event.getRawY();
                // The press start time is kept so ACTION_UP can tell a tap from a drag.
                startClickTime = Calendar.getInstance().getTimeInMillis();
                start.set(event.getX(), event.getY());
                isOutSide = false;
                mode = DRAG;

                if (trashView.getVisibility() == View.GONE) {
                    setVisibilityAnimation(true, trashView, VISIBLE_ANIM_DURATION);

                }
                trashView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")

                    @Override
                    public void onGlobalLayout() {
                        trashView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });

                touchPoints = null;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = ImageEditingUtility.spacing(event);
                if (oldDist > 10f) {
                    // The midpoint between the two pointers is written into mid.
                    ImageEditingUtility.midPoint(mid, event);
                    mode = ZOOM;
                }
                // Stores both pointers' x and y; rotation checks only that this array is non-null.
                touchPoints = new float[4];
                touchPoints[0] = event.getX(0);
                touchPoints[1] = event.getX(1);
                touchPoints[2] = event.getY(0);
                touchPoints[3] = event.getY(1);
                startRotation = ImageEditingUtility.rotation(event);
                break;

            case MotionEvent.ACTION_UP:
                long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                // A press shorter than 200 ms reopens the text in the editor through performClick.
                if (clickDuration < 200 && view instanceof TextView) {
                    performClick(view);
                }

                // Same trash zone as for stickers; a text released inside it is removed from the
                // extras container.
                if ((event.getRawX() > (containerWidth - dpToPx(48) - DELETE_OFFSET)) && ((event.getRawX() < (containerWidth))) && (event.getRawY() > (containerHeight - dpToPx(48) - DELETE_OFFSET)) && (event.getRawY() < (containerHeight))) {
                    //remove from the layout
                    extrasContainer.removeView(view);
                    JSONObject properties = new JSONObject();
                    try {
                        properties.put("Object Type", "Text");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                trashView.clearAnimation();
                if (trashView.getVisibility() == View.VISIBLE) {
                    setVisibilityAnimation(false, trashView, VISIBLE_ANIM_DURATION);
                }

            // ACTION_UP reaches this case too, since its case has no break. So every finger lift
            // sets isOutSide and clears mode and touchPoints; isOutSide is cleared again by the
            // next ACTION_DOWN.
            case MotionEvent.ACTION_OUTSIDE:
                isOutSide = true;
                mode = NONE;
                touchPoints = null;
            // Ends the gesture, and hides the trash if it is showing.
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                touchPoints = null;
                if (trashView.getVisibility() == View.VISIBLE) {
                    setVisibilityAnimation(false, trashView, VISIBLE_ANIM_DURATION);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves are ignored after the gesture has been ended by an outside or up event.
                if (!isOutSide) {
                    if (mode == DRAG) {
                        if ((event.getRawX() > (containerWidth - dpToPx(48) - DELETE_OFFSET)) && ((event.getRawX() < (containerWidth))) && (event.getRawY() > (containerHeight - dpToPx(48) - DELETE_OFFSET)) && (event.getRawY() < (containerHeight))) {
                            if (view.getAlpha() == 1f) {
                                view.setAlpha(0.5f);
                                setAnimation(true, trashView);
                            }

                        } else {
                            if (view.getAlpha() == 0.5f) {
                                view.setAlpha(1f);
                                setAnimation(false, trashView);
                            }

                        }
                        // A zero-duration animation moves the view to the finger plus the stored
                        // offset.
                        view.animate().x(event.getRawX() + xCoOrdinate).y(event.getRawY() + yCoOrdinate).setDuration(0).start();

                    } else if (mode == ZOOM && event.getPointerCount() == 2) //pinch zooming
                    {
                        // The trash is hidden during a pinch, because a zooming text cannot be
                        // dropped on it.
                        if (trashView.getVisibility() == View.VISIBLE) {
                            setVisibilityAnimation(false, trashView, VISIBLE_ANIM_DURATION);
                        }
                        float newDist = ImageEditingUtility.spacing(event);
                        if (newDist > 10f) {
                            // Same ratio scaling as for stickers, but with no lower limit for
                            // text.
                            float scale = (newDist / oldDist) * view.getScaleX();
                            oldDist = newDist;
                            view.setScaleX(scale);
                            view.setScaleY(scale);

                        }

                        if (touchPoints != null) {
                            newRot = ImageEditingUtility.rotation(event);
                            // Adds the rotation change since the last event to the current
                            // rotation.
                            view.setRotation(view.getRotation() + newRot - startRotation);
                            startRotation = newRot;

                        }
                    }
                }
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // A second back press within 2000 ms leaves the screen. The first press only shows a hint
        // and starts a timer that clears the flag.
        if (isExitPending) {
            super.onBackPressed();
        } else {
            isExitPending = true;
            Toast.makeText(this, "Click again to exit.", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    isExitPending = false;
                }
            }, 2000);

        }
    }

    boolean isExitPending = false;

    /**
     * Multiplies by the display density and adds 0.5, so a later int cast rounds. Example: density
     * 2.625 and 196 dp give 514.5 + 0.5 = 515.
     */
    public float dpToPx(float dp) {
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.density);
        return px + 0.5f;
    }

    /**
     * Starting params for a new sticker: 196 dp square, 56 dp from the left and top.
     */
    private RelativeLayout.LayoutParams getLayoutParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) dpToPx(196), (int) dpToPx(196));
        params.leftMargin = (int) dpToPx(56);
        params.topMargin = (int) dpToPx(56);
        return params;
    }

    /**
     * Divides by xdpi / 160 and rounds. Example: 48 at an xdpi of 480 gives 16.
     */
    public int pxToDp(int px) {
        int dp = Math.round(px / (getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return dp;
    }

    /**
     * Horizontal palette list: one swatch per color in arrayList.
     */
    private class ColorAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.color_filter_1, parent, false);
            return new RecyclerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, int position) {
            holder.bindColor(position);
        }


        @Override
        public int getItemCount() {
            return arrayList.size();
        }


    }

    private class RecyclerViewHolder extends RecyclerView.ViewHolder {

        View colorView;

        RecyclerViewHolder(View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.view_color);
        }

        /**
         * Paints the swatch. A tap recolors the editor text and sets currentColor for the next
         * confirmed text.
         */
        void bindColor(final int position) {
            colorView.setBackgroundColor(arrayList.get(position));
            colorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (includeEditText != null) {
                        includeEditText.setTextColor(arrayList.get(position));
                        currentColor = arrayList.get(position);
                    }
                }
            });
        }
    }

    /**
     * Starts FileUploadService with the file model, the current add-miles model, the isStitch
     * marker and the given action. The progress dialog is shown only while the activity is not
     * finishing.
     */
    private void startFileUploadingService(FileModel fileModel, String action) {
        if (!isFinishing()) {
            if (progressDialog != null)
                progressDialog.show();
        }
        final Intent intent = new Intent(this, FileUploadService.class);

        Bundle extras = new Bundle();
        extras.putSerializable("FILE MODEL", fileModel);
        extras.putSerializable("ADD_MILES_MODEL", mAddMilesModel);
        intent.putExtras(extras);
        intent.putExtra("isStitch", true);
        intent.setAction(action);
        this.startService(intent);
    }

    /**
     * The parameter order is share, add to chat, submit, save; callers select a branch by its
     * position.
     */
    private void saveFile(boolean shareFlag, boolean addToChatFlag, boolean sumbitToChallenge, boolean saveImage, boolean isImageSaved, Bitmap image, TeleportAddMilesModel addMilesModel) {
        new SaveAsyncTask(StitchImageProcessingActivity.this, shareFlag, addToChatFlag, sumbitToChallenge, saveImage, isImageSaved, addMilesModel).execute(image);
    }

    /**
     * Builds a cancelable uploading dialog that listenUploadState dismisses.
     */
    private void buildProgressDialog() {
        progressUploadingDialog = new ProgressDialog(this);
        progressUploadingDialog.setMessage("Uploading...");
        progressUploadingDialog.setCancelable(true);

    }

    /**
     * Reopens the app's entry activity with a send intent carrying a FileProvider URI for the
     * saved image. NEW_TASK with CLEAR_TOP clears activities above it in the task.
     */
    private void setSendToChat(String mFilePath) {
        final File mFile = new File(mFilePath);

        try {
            Intent mIntent = new Intent(StitchImageProcessingActivity.this, SplashActivity.class);
            mIntent.setAction(Intent.ACTION_SEND);
            mIntent.setType("image/");
            mIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(MainApplication.mContext
                    , "com.myfileprovider." + MainApplication.mContext.getPackageName(), mFile));
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(mIntent);
            // Unregisters afterwards so a second SEND_TO_CHAT does not launch the entry activity
            // again.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.localReceiver);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Registers uploadReceiver for the upload, download and API result actions that the service
     * broadcasts.
     */
    private void initFileBroadCast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("upload_completed");
        intentFilter.addAction("upload_failed");
        intentFilter.addAction("upload_canceled");
        intentFilter.addAction("upload_deleted");
        intentFilter.addAction("upload_paused");
        intentFilter.addAction("upload_resumed");
        intentFilter.addAction("download_progressed");
        intentFilter.addAction("download_completed");
        intentFilter.addAction("download_failed");
        intentFilter.addAction("download_canceled");
        intentFilter.addAction("download_deleted");
        intentFilter.addAction("download_paused");
        intentFilter.addAction("download_resumed");
        intentFilter.addAction("API_SUCCESS");
        intentFilter.addAction("API_FAILURE");
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadReceiver, intentFilter);

    }

    @Override
    protected void onResume() {
        super.onResume();


        // onPause unregisters only when finishing, so the receivers are removed first here to
        // avoid registering the same receiver twice.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.localReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadReceiver);
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction(SEND_TO_CHAT);
        LocalBroadcastManager.getInstance(this).registerReceiver(
                this.localReceiver, localIntentFilter);
        initFileBroadCast();


        // The folders are created again on every resume, so they exist before the save and crop
        // paths use them.
        createDirectories();
    }

    /**
     * Creates the app folder tree on external storage and sets sendDir. The .nomedia files keep
     * media scanners out of the profile-picture and sent folders.
     */
    public void createDirectories() {
        File destDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name));
        File appDir = new File(destDir.getAbsolutePath() + File.separator + "Acme Images");
        File appDirProfilePics = new File(destDir.getAbsolutePath() + File.separator + "Acme profile pic");
        File appDirFile = new File(destDir.getAbsolutePath() + File.separator + "Acme File");
        File appDirDocuments = new File(destDir.getAbsolutePath() + File.separator + "Acme Documents");
        File appDirAudio = new File(destDir.getAbsolutePath() + File.separator + "Acme Audio");
        File appDirVideo = new File(destDir.getAbsolutePath() + File.separator + "Acme Video");
        sendDir = new File(destDir.getAbsolutePath() + File.separator + "sent");

        File tempDir = new File(destDir.getAbsolutePath() + File.separator + "temp");

        File f = new File(appDirProfilePics.getAbsolutePath() + File.separator + ".nomedia");
        File f2 = new File(sendDir.getAbsolutePath() + File.separator + ".nomedia");
        File f3 = new File(sendDir.getAbsolutePath() + File.separator + ".nomedia");

        // mkdir creates one level at a time, so the app folder has to exist before its subfolders
        // are made below.
        if (!destDir.exists()) {
            destDir.mkdir();
        }
        if (!appDir.exists()) {
            appDir.mkdir();
        }

        if (!appDirFile.exists()) {
            appDirFile.mkdir();
        }

        if (!sendDir.exists()) {
            sendDir.mkdir();
        }
        if (!appDirDocuments.exists()) {
            appDirDocuments.mkdir();
        }

        if (!appDirAudio.exists()) {
            appDirAudio.mkdir();
        }
        if (!appDirVideo.exists()) {
            appDirVideo.mkdir();
        }

        if (!appDirProfilePics.exists()) {
            appDirProfilePics.mkdir();
        }
        if (!tempDir.exists()) {
            tempDir.mkdir();
        }


        if (!f.exists()) {

            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (!f2.exists()) {
            try {
                f2.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (!f3.exists()) {
            try {
                f3.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the request model from the current user id and stored coordinates, with fixed
     * receiver coordinates and the stitch flag set. Without a challenge the id is 0 and the name
     * is empty.
     */
    private TeleportAddMilesModel buildAddMilesModel() {
        TeleportAddMilesModel mTeleportAddMilesModel = new TeleportAddMilesModel();
        mTeleportAddMilesModel.setRecieverId(PreferenceUtils.getCurrentUserId(""));
        mTeleportAddMilesModel.setUserLat(PreferenceUtils.getDummyLat("0.0"));
        mTeleportAddMilesModel.setUserLong(PreferenceUtils.getDummyLon("0.0"));
        mTeleportAddMilesModel.setRecieverLat("0.0");
        mTeleportAddMilesModel.setRecieverLong("0.0");
        if (challengeModel == null) {
            mTeleportAddMilesModel.setChallengeId(0);
            mTeleportAddMilesModel.setChallengeName("");

        } else {
            mTeleportAddMilesModel.setChallengeId(challengeModel.getChallengeId());
            mTeleportAddMilesModel.setChallengeName(challengeModel.getTitle());
        }

        mTeleportAddMilesModel.setStitch(true);
        return mTeleportAddMilesModel;
    }


}
