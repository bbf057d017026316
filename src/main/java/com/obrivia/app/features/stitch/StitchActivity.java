/*
 * Runs a full-screen camera screen where the user fills the cells of a grid template ("stitch")
 * with cut-out images, then saves the composed picture as a PNG and opens
 * StitchImageProcessingActivity with it. onCreate sizes a 9:16 container, registers a local
 * "DOWNLOAD COMPLETE" receiver, sets up the camera source, shows a progress dialog and asks
 * StitchStickerPresenter for the filter templates. onStitchFilterSuccess stores the templates as
 * JSON in preferences and computes cell bounds, and the broadcast then builds the first layout.
 * Taps on cut-out cells either toggle a selection or send a snapshot to PrismaRequestPresenter,
 * whose result is merged into the foreground view or, after "done", written to a file by
 * AsyncWriteBitmap. viewTaps, isForegroundFilter, isButtonDone and the static currentFilterIndex
 * and isChallengeAccepted carry the state between these steps.
 */
package com.obrivia.app.features.stitch;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.obrivia.app.R;
import com.obrivia.app.features.camera.CameraSource;
import com.obrivia.app.features.camera.ui.camera.CameraSourcePreview;
import com.obrivia.app.models.stitch.BitmapBoundaries;
import com.obrivia.app.models.stitch.FilterItem;
import com.obrivia.app.models.stitch.StitchFilterObject;
import com.obrivia.app.models.teleport.ChallengeModel;
import com.obrivia.app.presenter.PrismaRequestPresenter;
import com.obrivia.app.presenter.StitchStickerPresenter;
import com.obrivia.app.utils.AsyncStitchBackground;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;
import com.obrivia.app.utils.Utility;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

public class StitchActivity extends AppCompatActivity implements TextureView.SurfaceTextureListener,
        PrismaRequestPresenter.PrismaImageSegmentationInterface, StitchStickerPresenter.StitchFilterInterface {

    /**
     * Request code for the processing screen; onActivityResult rebuilds the current layout when a
     * result arrives with it.
     */
    private final int REQUESTCODE = 111;
    /**
     * Passed to requestPermissions for the camera, and checked again in
     * onRequestPermissionsResult.
     */
    private static final int RC_HANDLE_CAMERA_PERM = 2;
    /**
     * Request code handed to the Play services error dialog in startCameraSource.
     */
    private static final int RC_HANDLE_GMS = 9001;
    /**
     * True from a "done" tap until the write finishes, so a segmentation result that arrives in
     * that window is saved to a file instead of being merged into the foreground view.
     */
    private boolean isButtonDone;
    /**
     * Holds half the display height, as set by setScreenParamters; code that needs the full size
     * multiplies by 2.
     */
    private int screenHeight;
    private int screenWidth;
    /**
     * Set only when the screen is narrower than 9:16; horizontalMargin is set only in the opposite
     * case.
     */
    private float verticalMargin;
    private float horizontalMargin;
    private ProgressDialog progressDialog;
    private ImageView captureView;
    private RelativeLayout parentContainer;
    private RecyclerView recyclerView;
    LinearSnapHelper linearSnapHelper;
    /**
     * Set once the plain Camera preview has started, so a second surface callback stops the
     * running preview before changing parameters.
     */
    boolean previewStarted = false;
    Camera camera;
    ArrayList<StitchFilterObject> stitchFilters = new ArrayList<>();
    /**
     * Background colours for the non-cut-out cells, chosen by cell index modulo 5.
     */
    String[] fallbackColors = new String[]{"#d2527f", "#913d88", "#2574a9", "#1bbc9b", "#f5d76e"};
    private ImageView foregroundView;
    /**
     * True when the chosen template has a single cut-out; taps then toggle a selection instead of
     * capturing a cut-out.
     */
    private boolean isForegroundFilter;
    /**
     * Keys are the cut-out cells of the current layout. In foreground mode a value is 0 or 1 for
     * unselected or selected. Otherwise it counts how many captures were made in that cell, capped
     * by MAX_CLICK.
     */
    private HashMap<ImageView, Integer> viewTaps = new HashMap<>();
    private View buttonDone;
    private CameraSource mCameraSource = null;
    private LinearLayout mLinearLayout;
    private CameraSourcePreview mPreview;
    /**
     * Static so the static AsyncWriteBitmap can read it; it also keeps its value across instances
     * of this activity.
     */
    private static boolean isChallengeAccepted = false;
    /**
     * Width-to-height ratio of the output frame, 0.5625.
     */
    private float constantRatio = (9.0f / 16f);
    CustomLayoutManager layoutManager;
    private int mPosition;
    /**
     * Static so AsyncWriteBitmap can pick the matching StitchFilterObject; buildStitchLayout
     * updates it on every rebuild.
     */
    private static int currentFilterIndex = 0;
    private MyFilterAdapter myFilterAdapter;
    private TextView textViewUserPrompt;
    /**
     * Read from the intent only when a challenge was accepted, otherwise it stays null.
     */
    private ChallengeModel challengeModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Runs before the ratio maths below, which reads screenWidth and screenHeight.
        setScreenParamters();
        setContentView(R.layout.activity_stitch);
        captureView = findViewById(R.id.capture);
        buttonDone = findViewById(R.id.btn_done);
        recyclerView = findViewById(R.id.recyclerView_filter);
        parentContainer = findViewById(R.id.relativelayout_container);
        foregroundView = findViewById(R.id.foreground_wrapper);
        mPreview = findViewById(R.id.preview);
        mLinearLayout = findViewById(R.id.layout_wrapper);
        textViewUserPrompt = findViewById(R.id.textview_user_prompt);
        // Missing extras default to false, so challengeModel is left null.
        if(getIntent()!=null)
            isChallengeAccepted = getIntent().getBooleanExtra("IS_CHALLENGE_ACCEPTED",false);
        if(isChallengeAccepted)
            challengeModel = (ChallengeModel) getIntent().getSerializableExtra("CHALLENGE_MODEL");
        // Hidden until startCameraSource makes it visible just before starting it.
        mPreview.setVisibility(View.GONE);

        // Both values are halves, so their ratio equals the display's aspect ratio.
        float screenRatio = (float) screenWidth / (float) screenHeight;

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Fit the container to a 9:16 frame, centred with margins on the longer side
        if (constantRatio > screenRatio) {
            // Taller screen: for a 1080x2340 display the halves are 540x1170, ratio 0.46 < 0.5625,
            // so the container becomes 1080x1920 with (2340 - 1920) / 2 = 210 px above and below.
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(2 * screenWidth, (int) (2 * screenWidth * (1 / constantRatio)));
            verticalMargin = ((float) 2 * screenHeight - ((float) 2 * screenWidth) * (1 / constantRatio)) / 2;
            layoutParams.setMargins(0, (int) verticalMargin, 0, (int) verticalMargin);
            parentContainer.setLayoutParams(layoutParams);
            parentContainer.requestLayout();

        } else {
            // Wider screen: for 1200x1920 the halves give ratio 0.625, so the container becomes
            // 1080x1920 with (1200 - 1080) / 2 = 60 px on each side.
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams((int) (2 * screenHeight * constantRatio), 2 * screenHeight);
            horizontalMargin = ((float) 2 * screenWidth - ((float) 2 * screenHeight) * constantRatio) / 2;
            layoutParams.setMargins((int) horizontalMargin, 0, (int) horizontalMargin, 0);
            parentContainer.setLayoutParams(layoutParams);
            parentContainer.requestLayout();
        }

        // The receiver stays registered until onStop runs while finishing.
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("DOWNLOAD COMPLETE");
        LocalBroadcastManager.getInstance(StitchActivity.this)
                .registerReceiver(localReceiver, localIntentFilter);

        // With the permission already granted the camera source is built now; otherwise it is
        // built from onRequestPermissionsResult after the user grants it.
        int rc = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        if (rc == PackageManager.PERMISSION_GRANTED) {
            createCameraSource();
        } else {
            requestCameraPermission();
        }

        // The dialog stays up until the download broadcast, a filter error or a failed response
        // dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.since_we_wait_should_we_meditate));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // The full display width and the 74 dp thumbnail width set the end padding, so the first
        // and last thumbnails can snap to the centre.
        layoutManager = new CustomLayoutManager(StitchActivity.this,
                size.x, (int) dpToPx(74));
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        myFilterAdapter = new MyFilterAdapter();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(myFilterAdapter);
        // Snapping makes the centred thumbnail the selected filter once scrolling stops.
        linearSnapHelper = new LinearSnapHelper();
        linearSnapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only an idle state counts as a choice. The snapped child's adapter position is
                // compared with currentFilterIndex, so landing on the filter already shown does
                // not rebuild the grid.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View view = linearSnapHelper.findSnapView(layoutManager);
                    mPosition = recyclerView.getChildAdapterPosition(view);
                    new SingletonCleverTap("Selected Stitch Theme","Clicked");
                    if(currentFilterIndex == mPosition)
                        return;
                    buildStitchLayout(mPosition);
                }
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // The result comes back through onStitchFilterSuccess or onStitchFilterError on this
        // activity.
        new StitchStickerPresenter().getStitchFilter(this, 0);

        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writing the PNG needs external storage access, so the whole "done" flow runs
                // only after that permission is granted.
                Dexter.withActivity(StitchActivity.this)
                        .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .withListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                new SingletonCleverTap("Stitch - Clicked on Post Process Screen","Clicked");
                                // Posting defers the work to a later message on the main thread
                                // instead of running it inside the permission callback.
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(isFinishing() || mLinearLayout==null)
                                            return;
                                        // Marks the flow so the coming segmentation result goes to
                                        // AsyncWriteBitmap.
                                        isButtonDone = true;
                                        progressDialog.show();
                                        // Blocks repeat taps; stopProgressBar and
                                        // onErrorPrismaImageSegmentation make it clickable again.
                                        buttonDone.setClickable(false);

                                        // In foreground mode the whole grid is captured. The
                                        // capture button, thumbnail strip and "done" button are
                                        // hidden while the drawing cache is taken, so they are not
                                        // in the picture, and are shown again right after.
                                        if (isForegroundFilter) {
                                            recyclerView.setVisibility(View.GONE);
                                            captureView.setVisibility(View.GONE);
                                            buttonDone.setVisibility(View.GONE);

                                            mLinearLayout.setDrawingCacheEnabled(true);
                                            Bitmap bitmap = mLinearLayout.getDrawingCache();
                                            Bitmap clipedBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
                                            mLinearLayout.setDrawingCacheEnabled(false);

                                            recyclerView.setVisibility(View.VISIBLE);
                                            captureView.setVisibility(View.VISIBLE);
                                            buttonDone.setVisibility(View.VISIBLE);
                                            // Sends the grid snapshot for segmentation; with
                                            // isButtonDone set, onSuccessPrismaImageSegmentation
                                            // hands the result to AsyncWriteBitmap.
                                            new PrismaRequestPresenter().getPrismaImageSegmentation(StitchActivity.this, null, clipedBitmap, true);
                                        } else {
                                            // In multi cut-out mode the foreground view already
                                            // holds the merged cut-outs, so that image is saved
                                            // directly without another request.
                                            Drawable drawable = foregroundView.getDrawable();
                                            // No cut-out yet: the flags and button are restored
                                            // and nothing is written.
                                            if (drawable == null) {
                                                isButtonDone = false;
                                                dismissDialog();
                                                buttonDone.setClickable(true);
                                            } else {
                                                // Assumes the foreground drawable is a
                                                // BitmapDrawable, which is what this activity places
                                                // there.
                                                Bitmap cutOutBitmap = ((BitmapDrawable) (drawable)).getBitmap();
                                                if (cutOutBitmap == null) {
                                                    isButtonDone = false;
                                                    dismissDialog();
                                                    buttonDone.setClickable(true);
                                                } else {
                                                    progressDialog.show();
                                                    new AsyncWriteBitmap(StitchActivity.this, challengeModel).execute(cutOutBitmap);
                                                    // Cleared at once because no segmentation response
                                                    // is pending on this path.
                                                    isButtonDone = false;
                                                }
                                            }
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {

                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                // Continuing lets the system permission prompt appear without
                                // showing a rationale first.
                                token.continuePermissionRequest();
                            }
                        }).check();

            }
        });
    }

    // Stores half of the display size; callers double it where the full size is needed
    private void setScreenParamters() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // A 1080 x 2340 display stores 540 and 1170.
        this.screenWidth = displayMetrics.widthPixels / 2;
        this.screenHeight = displayMetrics.heightPixels / 2;
    }

    /**
     * Checks that the dialog is showing, so the many completion and error paths can call it more
     * than once.
     */
    private void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Codes other than the camera request are passed to super, but the grant check below runs
        // whatever the code.
        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            createCameraSource();
        }
    }

    /**
     * Opens the front camera, sets the preview size from the display rotation and streams the
     * preview into the given texture.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        camera = openFrontFacingCamera();

        if (previewStarted)
            camera.stopPreview();

        Camera.Parameters params = camera.getParameters();

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // At ROTATION_0 width and height are swapped and the image is turned 90 degrees; at
        // ROTATION_270 they stay as given and the image is turned 180 degrees.
        if (display.getRotation() == Surface.ROTATION_0) {
            params.setPreviewSize(height, width);
            camera.setDisplayOrientation(90);
        }

        if (display.getRotation() == Surface.ROTATION_90) {
            params.setPreviewSize(width, height);
        }

        if (display.getRotation() == Surface.ROTATION_180) {
            params.setPreviewSize(height, width);
        }

        if (display.getRotation() == Surface.ROTATION_270) {
            params.setPreviewSize(width, height);
            camera.setDisplayOrientation(180);
        }


        // When setting the texture throws, the exception is ignored and previewStarted stays
        // false.
        try {
            camera.setPreviewTexture(surface);
            camera.startPreview();
            previewStarted = true;
        } catch (IOException e) {
        }
    }

    /**
     * Checks every camera and returns the last front-facing one that opened, or null when none
     * opened.
     */
    private Camera openFrontFacingCamera() {
        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera cam = null;
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                try {
                    cam = Camera.open(i);
                } catch (RuntimeException e) {
                    Log.e("Prisma", "Camera failed to open: " + e.getLocalizedMessage());
                }
            }
        }
        return cam;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    /**
     * Returning true tells the TextureView it may release the surface texture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        camera.stopPreview();
        camera.release();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the camera source 50 ms after resuming instead of inside onResume itself.
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startCameraSource();
            }
        }, 50);

    }

    /**
     * The 0.5 rounds to nearest when a caller truncates: 74 dp at density 3 gives 222.5, cast to
     * 222.
     */
    public float dpToPx(float valueInDp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return valueInDp * displayMetrics.density + 0.5f;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The dialog survives a plain pause and is dismissed only when the activity is finishing;
        // the preview stops in both cases.
        if (isFinishing())
            dismissDialog();
        mPreview.stop();
    }

    /**
     * On success the dialog stays up. The "DOWNLOAD COMPLETE" broadcast in localReceiver dismisses
     * it and builds layout 0. A null or empty filter list, or any exception, only dismisses it.
     */
    @Override
    public void onStitchFilterSuccess(StitchFilterResponseObject stitchFilterResponseObject) {

        if (stitchFilterResponseObject != null) {
            if (stitchFilterResponseObject.getFiltersArray() != null && stitchFilterResponseObject.getFiltersArray().size() != 0) {
                try {
                    // Saved as JSON so calculateStitchDimensions and buildStitchLayout can read
                    // the templates back from preferences.
                    PreferenceUtils.setStitchResponseObject(new Gson().toJson(stitchFilterResponseObject, StitchFilterResponseObject.class));
                    // Starts the background task with an empty HashMap array as its parameters.
                    new AsyncStitchBackground().execute(new HashMap[0]);
                    calculateStitchDimensions();
                    myFilterAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissDialog();
                }
            } else {
                dismissDialog();
            }
        } else {
            dismissDialog();
        }
    }

    /**
     * On "DOWNLOAD COMPLETE" it dismisses the dialog and shows the first template. An intent with
     * no action closes the activity.
     */
    private final BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals("DOWNLOAD COMPLETE")) {
                    dismissDialog();
                    buildStitchLayout(0);
                }
            } else {
                dismissDialog();
                finish();
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistered only while finishing, so a stopped but living activity still receives the
        // download broadcast.
        if (isFinishing())

            LocalBroadcastManager.getInstance(StitchActivity.this)
                    .unregisterReceiver(localReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog();
        // Null when no camera was found or starting the preview failed.
        if (mCameraSource != null) {
            mCameraSource.release();
        }
    }

    @Override
    public void onStitchFilterError() {
        dismissDialog();
        Utility.showToast(this, "error");
    }

    // Computes the pixel bounds of every cut-out cell ("0") of each filter layout
    private void calculateStitchDimensions() {
        // Cleared first so a second filter response does not add duplicates; indices must line up
        // with the adapter and with currentFilterIndex.
        stitchFilters.clear();
        // Assumes the JSON was already saved by onStitchFilterSuccess.
        StitchFilterResponseObject stitchFilterResponseObject = new Gson().fromJson(PreferenceUtils.getStitchResponseObject(""),
                new TypeToken<StitchFilterResponseObject>() {
                }.getType());
        ArrayList<FilterItem> filterArray = stitchFilterResponseObject.getFiltersArray();

        for (FilterItem filterItem : filterArray) {
            ArrayList<BitmapBoundaries> boundariesArrayList = new ArrayList<>();
            for (int i = 0; i < filterItem.getSpanArrayList().size(); i++) {
                // Recomputes the same 9:16 container as onCreate: halves 540x1170 give 1080x1920.
                int width = 2 * screenWidth;
                int height = 2 * screenHeight;
                if (constantRatio > ((float) width / (float) height)) {
                    height = (int) (width * (1 / constantRatio));
                } else {
                    width = (int) (height * constantRatio);
                }

                for (int k = 0; k < filterItem.getSpanArrayList().get(i).getTypeArrayList().size(); k++) {
                    // Only cells of type "0" are cut-outs and get bounds; other cells are coloured
                    // blocks.
                    if (filterItem.getSpanArrayList().get(i).getTypeArrayList().get(k).equals("0")) {
                        int boxWidth, boxHeight;
                        int boxX, boxY;

                        // For "row" each span is a row and its types are cells across it. With 2
                        // spans and 3 cells in the first, cell k=1 is 360 wide at x=360 and 960
                        // high at y=0. Any other split swaps the axes, so spans become columns.
                        if (filterItem.getSplit().equals("row")) {
                            boxWidth = width / filterItem.getSpanArrayList().get(i).getTypeArrayList().size();
                            boxX = k * boxWidth;
                            boxHeight = height / filterItem.getSpanArrayList().size();
                            boxY = i * boxHeight;
                        } else {
                            boxWidth = width / filterItem.getSpanArrayList().size();
                            boxX = i * boxWidth;
                            boxHeight = height / filterItem.getSpanArrayList().get(i).getTypeArrayList().size();
                            boxY = k * boxHeight;
                        }


                        boundariesArrayList.add(new BitmapBoundaries(boxX, boxY, boxWidth, boxHeight));
                    }
                }
            }
            // One object per template, in the same order as the filters array and the thumbnail
            // adapter.
            stitchFilters.add(new StitchFilterObject(boundariesArrayList, filterItem.getThumb(), filterItem.getPreview()));
        }
    }

    private void createCameraSource() {
        Context context = getApplicationContext();

        int facing;
        // Tries facing 1 first and falls back to facing 0; -1 means no camera with that facing.
        // The requested preview size is the halved display size.
        if (CameraSource.getIdForRequestedCamera(1) != -1) {
            facing = 1;
            FaceDetector detector = new FaceDetector.Builder(context)
                    .setClassificationType(FaceDetector.ALL_CLASSIFICATIONS)
                    .build();
            mCameraSource = new CameraSource.Builder(this, detector)
                    .setRequestedPreviewSize(screenWidth, screenHeight)
                    .setFacing(facing)
                    .setRequestedFps(30.0f)
                    .build();
        } else if (CameraSource.getIdForRequestedCamera(0) != -1) {
            facing = 0;
            FaceDetector detector = new FaceDetector.Builder(context)
                    .setClassificationType(FaceDetector.ALL_CLASSIFICATIONS)
                    .build();
            mCameraSource = new CameraSource.Builder(this, detector)
                    .setRequestedPreviewSize(screenWidth, screenHeight)
                    .setFacing(facing)
                    .setRequestedFps(30.0f)
                    .build();
        } else {
            // Leaves mCameraSource null, so startCameraSource and onDestroy skip it.
            Toast.makeText(this, "Unable to access CAMERA!!", Toast.LENGTH_SHORT).show();
        }
    }

    private void requestCameraPermission() {

        final String[] permissions = new String[]{Manifest.permission.CAMERA};

        // The permission is requested whether or not a rationale is due.
        ActivityCompat.requestPermissions(this, permissions, RC_HANDLE_CAMERA_PERM);
    }

    private void startCameraSource() {
        // When Play services are unavailable, the error dialog is shown but a start is still
        // attempted below.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                getApplicationContext());
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg =
                    GoogleApiAvailability.getInstance().getErrorDialog(this, code, RC_HANDLE_GMS);
            dlg.show();
        }

        if (mCameraSource != null) {
            try {
                mPreview.setVisibility(View.VISIBLE);
                mPreview.start(mCameraSource);
            } catch (IOException e) {
                // Releasing and nulling the source on failure makes later resumes skip the start.
                mCameraSource.release();
                mCameraSource = null;
            }
        }
    }

    /**
     * Runs on the UI thread so it can be called from any thread. In multi cut-out mode every
     * cut-out cell gets the bitmap; in foreground mode only cells whose value is 0 (unselected)
     * do.
     */
    public void setBitmapToImageView(final Bitmap bitmap) {
        StitchActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (viewTaps.size() != 0) {
                    for (HashMap.Entry<ImageView, Integer> m : viewTaps.entrySet()) {
                        if (!isForegroundFilter || m.getValue() == 0) {
                            m.getKey().setImageBitmap(bitmap);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onSuccessPrismaImageSegmentation(ResponseBody response, Bitmap bitmap) {
        try {
                byte[] pixels = response.bytes();
                Bitmap bitmapResult = BitmapFactory.decodeByteArray(pixels, 0, pixels.length);
                captureView.setClickable(true);
                if (bitmapResult != null) {
                    if (isButtonDone) {
                        progressDialog.show();
                        new AsyncWriteBitmap(StitchActivity.this, challengeModel).execute(bitmapResult);
                    } else {


                        dismissDialog();
                        // Assumes the foreground holds a BitmapDrawable or nothing.
                        BitmapDrawable originalBitmapDrawable = (BitmapDrawable) foregroundView.getDrawable();
                        if (originalBitmapDrawable != null){
                            Bitmap originalBitmap = originalBitmapDrawable.getBitmap();
                            // The new result is drawn first and the earlier foreground, scaled to
                            // the new size, is drawn over it, so earlier cut-outs stay on top.
                            foregroundView.setImageBitmap(getMergeBitmap(bitmapResult, originalBitmap));
                        }
                        else
                            foregroundView.setImageBitmap(bitmapResult);

                    }
                } else {
                    // A body that does not decode as an image counts as a failure, and the "done"
                    // button is made clickable again.
                    Utility.showToast(this, "Error!");
                    stopProgressBar();
                }
        } catch (IOException e) {
            e.printStackTrace();
            stopProgressBar();
        }
    }

    @Override
    public void onErrorPrismaImageSegmentation() {
        // Does nothing before the views are bound, because every step is inside the null check.
        if (buttonDone != null) {
            buttonDone.setClickable(true);
            dismissDialog();
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
        }
    }

    public class CustomLayoutManager extends LinearLayoutManager {
        private int mParentWidth;
        private int mItemWidth;

        public CustomLayoutManager(Context context, int parentWidth, int itemWidth) {
            super(context);
            mParentWidth = parentWidth;
            mItemWidth = itemWidth;
        }

        // Pads both ends so the first and last items can be centred
        @Override
        public int getPaddingLeft() {
            // With a 1080 px parent and a 222 px item the padding is 540 - 111 = 429 px on each
            // side.
            return Math.round(mParentWidth / 2f - mItemWidth / 2f);
        }

        @Override
        public int getPaddingRight() {
            return getPaddingLeft();
        }
    }

    /**
     * Adapter positions index both stitchFilters and the stored filters array.
     */
    private class MyFilterAdapter extends RecyclerView.Adapter<RecyclerFilterViewHolder> {

        @Override
        public RecyclerFilterViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.filteritem, viewGroup, false);
            return new RecyclerFilterViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerFilterViewHolder recyclerViewHolder, int position) {
            recyclerViewHolder.bindFilter(position);
        }

        @Override
        public int getItemCount() {
            return stitchFilters.size();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The rebuild is posted so it runs after the result has been handled, and it restores the
        // template shown before the processing screen opened.
        if (requestCode == REQUESTCODE)
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    buildStitchLayout(StitchActivity.currentFilterIndex);
                }
            });
    }

    private class RecyclerFilterViewHolder extends RecyclerView.ViewHolder {
        CircleImageView thumbnailView;

        RecyclerFilterViewHolder(View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.filter_image);
        }

        /**
         * Loads the thumbnail with Glide. A tap scrolls it to the centre and rebuilds the grid; a
         * long press opens the template preview dialog.
         */
        void bindFilter(final int position) {
            Glide.with(StitchActivity.this).load(stitchFilters.get(position).getThumb()).into(thumbnailView);
            thumbnailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new SingletonCleverTap("Selected Stitch Theme","Clicked");
                    if(linearSnapHelper!=null && mLinearLayout!=null) {
                        // Index 0 is the horizontal distance the snap helper needs to centre this
                        // item.
                        final int distance = linearSnapHelper.calculateDistanceToFinalSnap(layoutManager, itemView)[0];

                        // The scroll is posted 200 ms later, after the rebuild below.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                recyclerView.smoothScrollBy(distance, 0);
                                mPosition = position;
                                currentFilterIndex = mPosition;
                            }
                        }, 200);
                    }

                    // The grid is rebuilt at once and currentFilterIndex is set here. When the
                    // later scroll settles, the snapped position equals it, so the scroll listener
                    // does not rebuild again.
                    buildStitchLayout(position);
                }
            });

            thumbnailView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!isFinishing())
                        new DialogStitchFilterPreview(StitchActivity.this, stitchFilters.get(position).getPreview());
                    return true;
                }
            });
        }
    }

    /**
     * Rebuilds the grid for one template and resets the per-cell state. Nothing changes if no
     * templates are stored yet.
     */
    private void buildStitchLayout(int position) {

        if (!PreferenceUtils.getStitchResponseObject("").equals("")) {
            StitchFilterResponseObject stitchFilterResponseObject = new Gson().fromJson(PreferenceUtils.getStitchResponseObject(""),
                    new TypeToken<StitchFilterResponseObject>() {
                    }.getType());
            if (stitchFilterResponseObject == null)
                return;

            currentFilterIndex = position;
            viewTaps.clear();
            // Old cells are removed along with the cleared viewTaps, so taps from a previous
            // template are forgotten.
            mLinearLayout.removeAllViews();
            textViewUserPrompt.setVisibility(View.VISIBLE);
            // "done" stays hidden until setClickListener finds the template's condition met.
            buttonDone.setVisibility(View.GONE);

            ArrayList<FilterItem> filterItems = stitchFilterResponseObject.getFiltersArray();
            FilterItem filterItem = filterItems.get(position);
            // A template with a single cut-out enters foreground mode, where cells are toggled
            // instead of captured.
            isForegroundFilter = filterItem.isMultipleCutOut() ? false : true;

            LinearLayout linearLayout;

            // "row" stacks horizontal rows vertically; any other split lays vertical columns side
            // by side.
            if (filterItem.getSplit().equals("row")) {
                mLinearLayout.setOrientation(LinearLayout.VERTICAL);
            } else {
                mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            }

            for (int i = 0; i < filterItem.getSpanArrayList().size(); i++) {
                linearLayout = new LinearLayout(this);
                if (filterItem.getSplit().equals("row")) {
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                } else {
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                }
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                // Weight 1 with MATCH_PARENT splits the space evenly between rows, and between the
                // cells inside each row.
                linearParams.weight = 1;
                linearLayout.setLayoutParams(linearParams);
                mLinearLayout.addView(linearLayout);
                for (int k = 0; k < filterItem.getSpanArrayList().get(i).getTypeArrayList().size(); k++) {

                    ImageView imageView = new ImageView(StitchActivity.this);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    layoutParams.weight = 1;
                    imageView.setLayoutParams(layoutParams);
                    linearLayout.addView(imageView);

                    if (filterItem.getSpanArrayList().get(i).getTypeArrayList().get(k).equals("0")) {
                        viewTaps.put(imageView, 0);
                        // Cells start with value 0: unselected in foreground mode, no captures
                        // otherwise.
                        setClickListener(imageView);
                    } else {
                        // Colour cycles with the cell index: k=6 uses index 1.
                        imageView.setBackgroundColor(Color.parseColor(fallbackColors[k % fallbackColors.length]));
                    }
                }
            }
            Drawable foreground = null;
            if (filterItems.get(position).getForeground() != null) {
                // The foreground is read from app-internal files under <app name>/Stitch/<theme
                // id>. It is used only when the folder, the file and a decodable image all exist.
                File stitchDir = new File(getFilesDir() + File.separator + getString(R.string.app_name) + File.separator + "Stitch" + File.separator + filterItems.get(position).getThemeId());
                if (stitchDir.exists()) {
                    String image = filterItems.get(position).getForeground().getImage();
                    // Keeps the part after the last "/", so a URL maps to its file name; without a
                    // "/" the whole string is kept.
                    image = image.substring(image.lastIndexOf("/") + 1, image.length());
                    File file = new File(stitchDir, image);
                    if (file.exists()) {
                        Bitmap resultBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        if (resultBitmap != null) {
                            foreground = new BitmapDrawable(getResources(), resultBitmap);
                        }
                    }
                }
            }
            // Null when any step above failed, which clears any previous foreground.
            foregroundView.setImageDrawable(foreground);
        }
    }

    /**
     * The result takes the size and config of the first bitmap. The second is scaled to that size
     * without filtering and drawn over it; the else branch handles a null scaled bitmap.
     */
    private Bitmap getMergeBitmap(Bitmap foreGroundBitmap, Bitmap backGroundBitmap) {
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(backGroundBitmap, foreGroundBitmap.getWidth(), foreGroundBitmap.getHeight(), false);
        Bitmap newBitmap = null;
        if (resizedBitmap != null) {
            newBitmap = Bitmap.createBitmap(foreGroundBitmap.getWidth(), foreGroundBitmap.getHeight(), foreGroundBitmap.getConfig());
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawBitmap(foreGroundBitmap, new Matrix(), null);
            canvas.drawBitmap(resizedBitmap, new Matrix(), null);
        } else {
            newBitmap = Bitmap.createBitmap(foreGroundBitmap.getWidth(), foreGroundBitmap.getHeight(), foreGroundBitmap.getConfig());
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawBitmap(foreGroundBitmap, new Matrix(), null);
        }
        return newBitmap;
    }

    /**
     * Caps captures per cell in multi cut-out mode.
     */
    private final int MAX_CLICK = 5;

    private void setClickListener(final ImageView imageView) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageView image = (ImageView) view;
                int cutOutCount = 0;
                int numberOfCutOut = 0;
                // Foreground mode counts every cell and the ones selected; multi cut-out mode
                // reads only this cell's capture count.
                if (isForegroundFilter) {
                    for (HashMap.Entry<ImageView, Integer> m : viewTaps.entrySet()) {
                        numberOfCutOut++;
                        if (m.getValue() > 0) {
                            cutOutCount++;
                        }
                    }
                } else {
                    // The view is in viewTaps, because buildStitchLayout adds it before attaching
                    // this listener.
                    cutOutCount = viewTaps.get(image);
                }

                if (textViewUserPrompt.getVisibility() == View.VISIBLE)
                    textViewUserPrompt.setVisibility(View.GONE);
                if (isForegroundFilter) {
                    // Toggle the tapped cell; "done" shows only once every cell is selected
                    int mapValue = 0;
                    // Toggles this cell. With 3 cells and 2 selected, selecting the third gives 3
                    // == 3 and shows "done"; deselecting any cell hides it again.
                    if (viewTaps.get(image) == 0) {
                        mapValue = 1;
                        cutOutCount++;
                    } else {
                        mapValue = 0;
                        cutOutCount--;
                    }
                    viewTaps.put(image, mapValue);
                    if (cutOutCount == numberOfCutOut && cutOutCount != 0) {
                        buttonDone.setVisibility(View.VISIBLE);
                    } else if (cutOutCount < numberOfCutOut) {
                        buttonDone.setVisibility(View.GONE);
                    }
                } else {
                    // With 5 captures already in this cell, the toast is shown and nothing is
                    // captured.
                    if (cutOutCount >= MAX_CLICK) {
                        Toast.makeText(StitchActivity.this, getString(R.string.hand_rule_cannot_stich_more_than_5_images), Toast.LENGTH_SHORT).show();
                    } else {

                        image.setDrawingCacheEnabled(true);
                        // Copies the cell's current drawing before the cache is turned off; the
                        // copy is what gets segmented.
                        Bitmap bitmap = Bitmap.createBitmap(image.getDrawingCache());
                        Bitmap clipedBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
                        image.setDrawingCacheEnabled(false);

                        if (clipedBitmap != null) {
                            if (progressDialog != null && !isFinishing())
                                progressDialog.show();
                            // Cleared so the result merges into the foreground view instead of
                            // being saved.
                            isButtonDone = false;
                            new PrismaRequestPresenter().getPrismaImageSegmentation(StitchActivity.this, null, clipedBitmap, true);
                        }
                        // The count rises even when no request was sent, so each tap under the cap
                        // uses one slot.
                        cutOutCount++;
                        viewTaps.put(image, cutOutCount);
                    }
                    // One capture anywhere in the grid is enough to offer "done".
                    if (cutOutCount > 0) {
                        buttonDone.setVisibility(View.VISIBLE);
                    }
                }

            }
        });
    }

    /**
     * Used after a write or a failed response, so the dialog closes and "done" can be pressed
     * again.
     */
    private void stopProgressBar() {
        dismissDialog();
        if (buttonDone != null) {
            buttonDone.setClickable(true);
        }
    }

    /**
     * Holds the activity only weakly, so a pending write does not keep a closed activity in
     * memory. It writes the bitmap off the main thread, then opens the processing screen.
     */
    private static class AsyncWriteBitmap extends AsyncTask<Bitmap, Void, String> {
        private WeakReference<StitchActivity> activityReference;
        private ChallengeModel challengeModel;

        @Override
        protected String doInBackground(Bitmap... bitmaps) {
            return writeBitmapToFile(bitmaps);
        }

        @Override
        protected void onPostExecute(String filePath) {
            launchProcessing(filePath);
        }

        AsyncWriteBitmap(StitchActivity context, ChallengeModel challengeModel) {
            activityReference = new WeakReference<>(context);
            this.challengeModel = challengeModel;

        }

        /**
         * Only the first bitmap is written; a null one yields null and no launch.
         */
        protected final String writeBitmapToFile(Bitmap... bitmaps) {

            OutputStream outputstream = null;
            Bitmap bitmap1 = bitmaps[0];


            if (bitmap1 != null) {
                File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + activityReference.get().getString(R.string.app_name));
                File tempDir = new File(dir.getAbsolutePath() + File.separator + "temp");
                if (!tempDir.exists()) {
                    tempDir.mkdirs();
                }

                // A fixed name, so each save replaces the previous file.
                File storageDir = new File(tempDir, "temp_stitch" + ".png");

                try {
                    outputstream = new FileOutputStream(storageDir);
                    // PNG is lossless, so the quality value 100 has no effect.
                    bitmap1.compress(Bitmap.CompressFormat.PNG, 100, outputstream);
                    outputstream.flush();
                    outputstream.close();

                    return storageDir.getAbsolutePath();


                } catch (Exception e) {
                    // A partial file is deleted and null returned, so launchProcessing opens
                    // nothing.
                    if (storageDir.exists()) {
                        storageDir.delete();
                    }
                    e.printStackTrace();
                    return null;
                } finally {
                    // Runs on success and failure alike, ending the "done" state.
                    activityReference.get().isButtonDone = false;
                    try {
                        if (outputstream != null) outputstream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        protected void launchProcessing(String path) {
            super.onPostExecute(path);
            StitchActivity activity = activityReference.get();
            // If the activity has already been collected, the result is dropped.
            if (activity != null) {

                // Closes the dialog and makes "done" clickable before the processing screen opens.
                activity.stopProgressBar();
                if (path != null) {
                    Intent intent = new Intent(activity, StitchImageProcessingActivity.class);
                    // Brings an existing processing screen to the front instead of creating
                    // another.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    // currentFilterIndex indexes stitchFilters in the same order that
                    // calculateStitchDimensions built it.
                    intent.putExtra("LAYOUT", activity.stitchFilters.get(currentFilterIndex));
                    intent.putExtra("POSITION", currentFilterIndex);
                    intent.putExtra("FILE_PATH", path);
                    intent.putExtra("IS_CHALLENGE_ACCEPTED",isChallengeAccepted);
                    if(isChallengeAccepted) {
                            intent.putExtra("CHALLENGE_MODEL",challengeModel);
                    }
                    // Using REQUESTCODE makes onActivityResult rebuild this template when the
                    // processing screen returns.
                    activity.startActivityForResult(intent, activity.REQUESTCODE);
                }
            }
        }
    }
}
