/*
 * Builds a full-screen editor for a stitched collage. onCreate sizes a 9:16 container to fit the
 * screen and cuts one saved composite PNG into per-cell bitmaps. initViews then lays those bitmaps
 * into nested weighted LinearLayouts described by a stored JSON filter, with optional foreground
 * and background overlays. Text labels and stickers are added as child views of the container, and
 * each routes its touches through viewRotation, which drags, pinch-scales and rotates the view and
 * removes it when it is released over the trash icon. Save and share both capture the container
 * through takeScreenShot and write it as a JPEG through writeBitmap.
 */
package com.obrivia.app.features.stitch;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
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
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.models.stitch.BitmapBoundaries;
import com.obrivia.app.models.stitch.FilterItem;
import com.obrivia.app.models.stitch.StitchFilterObject;
import com.obrivia.app.utils.ImageEditingUtility;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.Utility;
import com.obrivia.app.utils.WrapContentLinearLayoutManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import timber.log.Timber;

/**
 * Nearly all wiring happens in onCreate, and only when the intent carries a layout object and the
 * temporary composite image exists; without them no button listener, adapter or gesture detector
 * is set up.
 */
public class StitchImageEditingActivity extends AppCompatActivity {

    ImageView trashView;
    ImageView stickerButton;
    ImageView saveButton, shareButton, textButton;
    private RelativeLayout container;
    /**
     * Read from the container once, in its first global layout pass; containerWidth bounds the
     * trash hit test in viewRotation.
     */
    private float containerX, containerY;
    /**
     * trashMargin, trashWidth and trashHeight stay 0 until the trash view is laid out after a
     * touch-down, so the first trash tests rest only on DELETEOFFSET and the container width.
     */
    private float trashHeight, trashWidth, trashMargin, containerRightCorner, containerWidth;
    /**
     * Pixel slack added around the trash icon in both hit tests.
     */
    private static final int DELETEOFFSET = 30;
    /**
     * A dragged view is dimmed to 0.5 (MAXALPHA) while over the trash and restored to 1.0
     * (MINALPHA) when it leaves; the move handler compares alpha with these exact values to detect
     * a crossing.
     */
    private static final float MAXALPHA = 0.5f;
    private static final float MINALPHA = 1.0f;
    /**
     * Milliseconds for the trash show and hide scale animation during touches.
     */
    private static final int VISIBLE_ANIM_DURATION = 140;
    private float scalediff;
    /**
     * Half the display size in pixels, set by setScreenParamters; onCreate doubles them again when
     * sizing the container.
     */
    private int screenWidth, screenHeight;
    private WrapContentLinearLayoutManager wrapContentLinearLayoutManager;
    private ColorAdapter colorAdapter;
    private GestureDetector gestureDetector;
    /**
     * A touch shorter than this many milliseconds from ACTION_DOWN to ACTION_UP counts as a tap,
     * and a tap on a text label reopens it for editing.
     */
    private final int MAX_CLICK_DURATION = 200;
    private long startClickTime;
    /**
     * Set on ACTION_OUTSIDE and, by fall-through, on ACTION_UP; while true, ACTION_MOVE does
     * nothing until the next ACTION_DOWN clears it.
     */
    private boolean isOutSide;
    private ImageView foregroundView, backgroundView;
    private static final int TEXT_SIZE = 30;
    private EditText editText, includeEditText;
    /**
     * Whether the text panel is open; the text button flips it and textOption shows or hides the
     * panel to match.
     */
    private boolean isTextOptionClicked;
    private View includeView;
    private RecyclerView recyclerView;

    /**
     * Holds one palette swatch. Tapping it sets both the colour of the text being typed and
     * currentColor, which the next label created on IME done takes.
     */
    private class RecyclerViewHolder extends RecyclerView.ViewHolder{

        View colorView;
        RecyclerViewHolder(View itemView){
            super(itemView);
            colorView = itemView.findViewById(R.id.view_color);
        }

        /**
         * The click listener keeps the position bound here; the palette list is not changed after
         * onCreate, so that index keeps pointing at the same colour.
         */
        void bindColor(final int position){
            colorView.setBackgroundColor(arrayList.get(position));
            colorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(includeEditText != null){
                        includeEditText.setTextColor(arrayList.get(position));
                        currentColor = arrayList.get(position);
                    }
                }
            });
        }

    }

    /**
     * Serves the colours in arrayList. It is created after populateColorArray has filled the list,
     * so the item count is final when the adapter is attached.
     */
    private class ColorAdapter extends RecyclerView.Adapter<RecyclerViewHolder>{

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

    /**
     * Reports every single tap-up as handled; it backs gestureDetector.
     */
    private class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }
    }

    /**
     * Pointer coordinates captured when the second finger lands, stored as x0, x1, y0, y1.
     * Non-null marks rotation tracking as active, and down, up and outside events reset it to
     * null.
     */
    float[] pointerPositions = null;
    /**
     * Angles from ImageEditingUtility.rotation; each zoom move applies the change since the
     * previous move and then moves initialRotation forward.
     */
    float initialRotation = 0.0f;
    float currentRotation = 0.0f;
    /**
     * Pointer spacing at the previous zoom step; the scale factor for a move is currentSpacing
     * divided by this.
     */
    float initialSpacing = 1f;


    /**
     * Cell bitmaps cut from the composite in the order of the layout's boundaries; initViews hands
     * them out in that order to cells typed "0".
     */
    private ArrayList<Bitmap> bitmapList = new ArrayList<>();


    /**
     * Touch modes for viewRotation: DRAG after one finger goes down, ZOOM once a second finger
     * lands with spacing over 10, and NONE after any finger lifts.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private int mode = NONE;

    /**
     * start keeps the raw down point less the view translation at that moment; mid receives the
     * pinch midpoint.
     */
    private PointF start = new PointF();
    private PointF mid = new PointF();

    private LinearLayout mLinearLayout;
    /**
     * Palette colours parsed from the rainbow string array; index 0 is also the initial text
     * colour.
     */
    private ArrayList<Integer> arrayList = new ArrayList<>();
    /**
     * Colour given to the next text label; set by setPrimitiveColor and by swatch taps.
     */
    private int currentColor = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Must run before the container sizing below, which reads screenWidth and screenHeight.
        setScreenParamters();
        setContentView(R.layout.activity_stitch_image_editing);
        trashView = findViewById(R.id.imageview_trash);
        container = findViewById(R.id.container);

        textButton = findViewById(R.id.imagebutton_text);
        saveButton = findViewById(R.id.imagebutton_save);
        shareButton = findViewById(R.id.imagebutton_share);
        editText = findViewById(R.id.edittext);

        includeView = findViewById(R.id.include1);
        includeEditText = (EditText) includeView.findViewById(R.id.edittext);
        recyclerView = includeView.findViewById(R.id.recycler_color);


        stickerButton = findViewById(R.id.imagebutton_sticker);
        mLinearLayout = findViewById(R.id.layout_wrapper);
        foregroundView = findViewById(R.id.foreground_wrapper);
        backgroundView = findViewById(R.id.background_wrapper);

        // Fits the container at 9:16 inside the screen. Example: a 1080x2340 display gives halves
        // of 540x1170 and a ratio of about 0.4615, so the first branch sizes the container
        // 1080x1920 with verticalMargin (2340 - 1920) / 2 = 210 above and below. A 1600x2560
        // display gives 0.625, so the second branch sizes it 1440x2560 with horizontalMargin 80 on
        // each side.
        screenRatio = (float) screenWidth / (float) screenHeight;
        if (constantRatio > screenRatio) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth * 2,
                    (int) (screenWidth * 1.7777778f * 2));
            verticalMargin = (((float) screenHeight * 2) - (screenWidth * 2 * 1.7777778f)) / 2;
            params.setMargins(0, (int) verticalMargin, 0, (int) verticalMargin);
            container.setLayoutParams(params);
            container.requestLayout();
        } else {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (screenHeight * constantRatio * 2), screenHeight * 2);
            horizontalMargin = (((float) screenWidth * 2) - (screenHeight * 2 * constantRatio)) / 2;
            params.setMargins((int) horizontalMargin, 0, (int) horizontalMargin, 0);
            container.setLayoutParams(params);
            container.requestLayout();
        }

        // The palette is filled before setPrimitiveColor reads its first entry and before the
        // adapter is created.
        populateColorArray();
        setPrimitiveColor();

        // The composite is read from a fixed temp folder under external storage. Each
        // BitmapBoundaries rectangle is cut out with Bitmap.createBitmap, which throws if a
        // rectangle reaches past the bitmap's edges.
        if (getIntent() != null) {
            mPosition = getIntent().getIntExtra("POSITION", 0);
            filePath = getIntent().getStringExtra("FILE_PATH");
            StitchFilterObject stitchFilterObject = (StitchFilterObject) getIntent().getSerializableExtra("LAYOUT");
            if (stitchFilterObject != null) {
                File file = new File(Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + File.separator + (getString(R.string.app_name))
                );
                File temp = new File(file.getAbsolutePath() + File.separator + "temp");
                if (temp.exists()) {
                    File temp_stitch = new File(temp, "temp_stitch.png");
                    if (temp_stitch.exists()) {
                        Bitmap bitmap = BitmapFactory.decodeFile(temp_stitch.getAbsolutePath());
                        ArrayList<BitmapBoundaries> bitmapBoundaries = stitchFilterObject.getBitmapBoundaries();
                        if (bitmapBoundaries != null) {
                            for (BitmapBoundaries rect : bitmapBoundaries) {
                                Bitmap bitmapTemp = Bitmap.createBitmap(bitmap, rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
                                bitmapList.add(bitmapTemp);
                            }
                        }

                        // mPosition selects the filter item in initViews and names the folder that
                        // holds that item's overlay images.
                        initViews(mPosition, bitmapList);
                        isTextOptionClicked = false;

                        wrapContentLinearLayoutManager = new WrapContentLinearLayoutManager(this);
                        wrapContentLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        colorAdapter = new ColorAdapter();
                        recyclerView.setLayoutManager(wrapContentLinearLayoutManager);
                        recyclerView.setAdapter(colorAdapter);


                        // A zero-length hide puts the trash icon out of sight before any label or
                        // sticker is touched.
                        setVisibilityAnimation(false, trashView, 0);
                        textButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Flips the panel state; textOption empties the input when opening
                                // and when closing.
                                if(isTextOptionClicked){
                                    isTextOptionClicked = false;
                                }else{
                                    isTextOptionClicked = true;
                                }
                                textOption(isTextOptionClicked);
                            }
                        });

                        saveButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                saveStitchImage();
                            }
                        });

                        shareButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                shareStitchImage();
                            }
                        });


                        // Runs once after the first layout, when the container's final size is
                        // known, then removes itself so later layouts leave the values alone.
                        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                            @Override
                            public void onGlobalLayout() {
                                containerX = container.getTop();
                                containerY = container.getLeft();
                                containerRightCorner = container.getTop() + container.getWidth();
                                containerWidth = container.getWidth();

                                container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        });

                        stickerButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                BottomSheetStitchSticker bottomSheetStitchSticker = new BottomSheetStitchSticker();
                                bottomSheetStitchSticker.show(getSupportFragmentManager(), bottomSheetStitchSticker.getTag());
                            }
                        });

                        // On IME done with non-empty input, a single-line label in currentColor at
                        // size 30 is centred in the container and the panel closes. Empty input
                        // still consumes the action but adds nothing and leaves the panel open.
                        includeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                if(actionId == EditorInfo.IME_ACTION_DONE){
                                    if(includeEditText.getText().length() > 0){
                                        final TextView textView = new TextView(StitchImageEditingActivity.this);
                                        textView.setTextColor(currentColor);
                                        textView.setText(includeEditText.getText());
                                        textView.setTextSize(TEXT_SIZE);
                                        textView.setSingleLine(true);
                                        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                                        textLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                                        // Each touch raises the label above its siblings, then
                                        // raises the trash icon again so the icon stays drawn over
                                        // the label being dragged.
                                        textView.setOnTouchListener(new View.OnTouchListener() {
                                            @Override
                                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                                TextView textView = (TextView) view;
                                                textView.bringToFront();
                                                trashView.bringToFront();
                                                viewRotation(textView, motionEvent);
                                                return true;
                                            }
                                        });

                                        // textOption empties the input, so the text has to be
                                        // copied into the TextView before this call.
                                        isTextOptionClicked = false;
                                        textOption(isTextOptionClicked);
                                        container.addView(textView, textLayoutParams);

                                        InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                        // toggleSoftInput flips the keyboard's current state
                                        // instead of forcing it closed.
                                        inputMethodManager.toggleSoftInput(0, 0);
                                    }
                                    return true;
                                }
                                return false;
                            }
                        });
                        gestureDetector = new GestureDetector(this, new SingleTapConfirm());
                    }
                }
            }
        }
    }

    /**
     * Turns a tapped label back into editable input: the label is removed and its text moves into
     * the panel. The text is set after textOption because textOption empties the input, so the
     * reverse order would lose it. Editing ends through IME done, which creates a fresh centred
     * label, so the old position, scale and rotation are not carried over.
     */
    private void performClick(View view) {
        isTextOptionClicked = true;
        if(null != includeEditText && view instanceof TextView){
            CharSequence text = ((TextView) view).getText();
            container.removeView(view);
            textOption(isTextOptionClicked);
            includeEditText.setText(text);
        }
    }

    /**
     * Both branches empty the input; only the opening branch raises the panel above the
     * container's children.
     */
    private void textOption(boolean isTextOptionClicked) {

        if(isTextOptionClicked){
            includeEditText.setText("");
            includeView.setVisibility(View.VISIBLE);
            includeView.bringToFront();
        }else{
            includeEditText.setText("");
            includeView.setVisibility(View.GONE);
        }
    }

    private boolean isZoomAndRotate;

    /**
     * Shared touch handler for labels and stickers, built as a small state machine on mode.
     * ACTION_DOWN starts a drag and shows the trash, ACTION_POINTER_DOWN switches to pinch zoom
     * and rotation, ACTION_MOVE applies translation or scale and rotation, and ACTION_UP checks
     * for a tap and for a drop on the trash. Masking with ACTION_MASK strips the pointer index so
     * that multi-finger actions match their case labels.
     */
    private void viewRotation(final View view, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_POINTER_DOWN:
                Timber.d(">>>> ACTION_POINTER_DOWN ");
                // Zoom starts only when ImageEditingUtility.spacing returns more than 10, so two
                // fingers landing almost on one spot stay in drag mode; the rotation baseline is
                // still recorded but is applied only in zoom mode.
                initialSpacing = ImageEditingUtility.spacing(event);
                if (initialSpacing > 10f) {
                    ImageEditingUtility.midPoint(mid, event);
                    mode = ZOOM;
                }

                pointerPositions = new float[4];
                pointerPositions[0] = event.getX(0);
                pointerPositions[1] = event.getX(1);
                pointerPositions[2] = event.getY(0);
                pointerPositions[3] = event.getY(1);
                initialRotation = ImageEditingUtility.rotation(event);
                break;

            case MotionEvent.ACTION_DOWN:
                Timber.d(">>>> ACTION_DOWN ");
                // The start time in milliseconds is compared with the time at ACTION_UP to detect
                // taps.
                startClickTime = Calendar.getInstance().getTimeInMillis();
                start.set(event.getRawX() - view.getTranslationX(), event.getRawY() - view.getTranslationY());
                Timber.d(">>>> startX " + event.getX() + " >>>> startY " + event.getY());
                isOutSide = false;
                mode = DRAG;
                // The trash is shown on each new touch if hidden. Its size and top margin are read
                // after the next layout pass, because a GONE view has no dimensions.
                if (trashView.getVisibility() == View.GONE) {
                    setVisibilityAnimation(true, trashView, VISIBLE_ANIM_DURATION);
                }
                trashView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) trashView.getLayoutParams();
                        trashMargin = layoutParams.topMargin;
                        trashWidth = trashView.getWidth();
                        trashHeight = trashView.getHeight();
                        trashView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
                // Clears any rotation baseline left from a previous gesture.
                pointerPositions = null;
                break;


            case MotionEvent.ACTION_MOVE:
                Timber.d(">>>> ACTION_MOVE ");
                if (!isOutSide) {

                    // Raw screen coordinates, less the container margins, are tested against the
                    // trash corner near the top right, with DELETEOFFSET (30 px) of slack. The
                    // alpha checks make the
                    // highlight and the trash animation fire only when the finger crosses the
                    // border, not on every move.
                    if ((event.getRawX() - horizontalMargin > (containerWidth - trashWidth - DELETEOFFSET)) && (event.getRawY() - verticalMargin < (trashMargin + trashHeight + DELETEOFFSET))) {
                        // Alpha 1.0 means the view was outside the trash zone, so entering it dims
                        // the view to 0.5 and grows the trash icon. Example: containerWidth 1080
                        // and trashWidth 120 give an x threshold of 930; trashMargin 40 and
                        // trashHeight 120 give a y limit of 190.
                        if (view.getAlpha() == MINALPHA) {
                            view.setAlpha(MAXALPHA);
                            setAnimation(true, trashView);
                        }
                    } else {
                        // Leaving the zone restores full alpha and shrinks the trash back, once
                        // per crossing.
                        if (view.getAlpha() == MAXALPHA) {
                            view.setAlpha(MINALPHA);
                            setAnimation(false, trashView);
                        }
                    }

                    if (mode == DRAG) {
                        isZoomAndRotate = false;
                        Timber.d(">>>> DragX " + (event.getX() - start.x) + " >>>> DragY " + (event.getY() - start.y));
                        Timber.d(">>>> ViewTranslationX " + view.getTranslationX() + " >>>> ViewTranslationY " + view.getTranslationY());
                        // start holds the raw down point less the translation at that time, so
                        // the raw position minus start is the new translation.
                        view.setTranslationX(event.getRawX() - start.x);
                        view.setTranslationY(event.getRawY() - start.y);
                    }

                    // A pinch hides the trash because the view is being scaled and rotated rather
                    // than moved.
                    if (mode == ZOOM && event.getPointerCount() == 2) {
                        if (trashView.getVisibility() == View.VISIBLE) {
                            setVisibilityAnimation(false, trashView, VISIBLE_ANIM_DURATION);
                        }
                        float currentSpacing = ImageEditingUtility.spacing(event);
                        if (currentSpacing > 10f) {
                            // Scale changes by the spacing ratio since the previous move. Example:
                            // spacing going from 200 to 220 at scale 1.0 gives 1.1. A result of
                            // 0.6 or less is skipped while initialSpacing still advances, so the
                            // view never shrinks past that floor.
                            float newScale = (currentSpacing / initialSpacing) * view.getScaleX();
                            if (newScale > 0.6) {
                                view.setScaleX(newScale);
                                view.setScaleY(newScale);
                            }
                            initialSpacing = currentSpacing;
                        }
                        // Rotation applies only when a second-finger baseline exists.
                        if (pointerPositions != null) {
                            currentRotation = ImageEditingUtility.rotation(event);
                            // Rotation is added as the angle change since the last move.
                            view.setRotation(view.getRotation() + (currentRotation - initialRotation));
                            initialRotation = currentRotation;
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                Timber.d(">>>> ACTION_UP ");

                // Only TextViews react to a tap shorter than 200 ms; stickers are ImageViews and
                // ignore taps.
                long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                if (clickDuration < MAX_CLICK_DURATION) {
                    if (view instanceof TextView) {
                        performClick(view);
                    }
                }

                // The drop test uses the same x threshold as the move test but a tighter y limit
                // without trashHeight. With trashMargin 40 and DELETEOFFSET 30, the release point,
                // after verticalMargin is taken off, must be under 70, while the highlight covers
                // everything under 190.
                if ((event.getRawX() - horizontalMargin > (containerWidth - trashWidth - DELETEOFFSET)) && (event.getRawY() - verticalMargin < (trashMargin + DELETEOFFSET))) {
                    container.removeView(view);
                    trashView.clearAnimation();
                    if (trashView.getVisibility() == View.VISIBLE) {
                        setVisibilityAnimation(false, trashView, VISIBLE_ANIM_DURATION);
                    }
                }

                isZoomAndRotate = false;

            // ACTION_UP has no break, so it falls through here and into ACTION_POINTER_UP: mode
            // becomes NONE, isOutSide becomes true, pointerPositions clears and the trash hides.
            case MotionEvent.ACTION_OUTSIDE:
                Timber.d(">>>> ACTION_OUTSIDE ");
                isOutSide = true;
                mode = NONE;
                pointerPositions = null;

            // Lifting one of two fingers ends the gesture: with mode NONE, later moves change
            // neither translation nor scale until a fresh ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                Timber.d(">>>> ACTION_POINTER_UP ");
                mode = NONE;
                pointerPositions = null;
                if (trashView.getVisibility() == View.VISIBLE) {
                    setVisibilityAnimation(false, trashView, VISIBLE_ANIM_DURATION);
                }
                break;
        }
    }


    /**
     * Compares each pointer's movement since ACTION_POINTER_DOWN along a common axis: x when both
     * pointers moved more in x than in y, otherwise y. It returns true when the pointers moved at
     * least one pixel in opposite directions on that axis. Example: A moves (+5, +1) and B moves
     * (-4, 0), so x is used and the result is true. It needs pointerPositions to be set and two
     * pointers in the event.
     */
    private boolean isRotate(MotionEvent event) {
        int mpositionAx = (int) (event.getX(0) - pointerPositions[0]);
        int mpositionBx = (int) (event.getX(1) - pointerPositions[1]);
        int mpositionAy = (int) (event.getY(0) - pointerPositions[2]);
        int mpositionBy = (int) (event.getY(1) - pointerPositions[3]);

        if (Math.abs(mpositionAx) > Math.abs(mpositionAy) && Math.abs(mpositionBx) > Math.abs(mpositionBy)) {
            return (mpositionAx >= 1 && mpositionBx <= -1)
                    || (mpositionAx <= -1 && mpositionBx >= 1);
        } else {
            return (mpositionAy >= 1 && mpositionBy <= -1)
                    || (mpositionAy <= -1 && mpositionBy >= 1);
        }
    }


    /**
     * Pulses the trash icon about its centre with an overshoot over 540 ms. Showing grows it from
     * normal to 1.4 times; hiding shrinks it from 1.4 wide and 1.44 tall back to normal.
     * Fill-after holds the end scale between calls.
     */
    private void setAnimation(final boolean show, View view) {
        float startFactor, endFactor, pivot;
        startFactor = show ? 1.0f : 1.4f;
        endFactor = show ? 1.4f : 1.0f;
        float startScaleY = show ? 1.0f : 1.44f;
        float endScaleY = show ? 1.4f : 1.0f;
        pivot = 0.5f;
        float pivotY = show ? 0.5f : 0.5f;
        int duration = 90 * 6;
        ScaleAnimation animation = new ScaleAnimation(startFactor, endFactor, startScaleY, endScaleY, Animation.RELATIVE_TO_SELF, pivot, Animation.RELATIVE_TO_SELF, pivotY);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        animation.setDuration(duration);
        animation.setInterpolator(new OvershootInterpolator());
        view.setAnimation(animation);

    }


    /**
     * Scales a view in from nothing or out to nothing about its centre. Any running animation is
     * cleared first so the new one replaces it. VISIBLE is set when a show starts and GONE when a
     * hide ends, so a hidden view takes no space.
     */
    private void setVisibilityAnimation(final boolean show, final View view, final int duration) {
        view.clearAnimation();
        float startFactor, endFactor;
        float pivot = 0.5f;

        startFactor = show ? 0f : 1.0f;
        endFactor = show ? 1.0f : 0.0f;
        float startScaleY = show ? 0.0f : 1.0f;
        float endScaleY = show ? 1.0f : 0.0f;
        final ScaleAnimation animation = new ScaleAnimation(startFactor, endFactor, startScaleY, endScaleY, Animation.RELATIVE_TO_SELF, pivot, Animation.RELATIVE_TO_SELF, pivot);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        animation.setDuration(duration);
        animation.setInterpolator(new AccelerateInterpolator());
        view.setAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (show) {
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!show) {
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
     * Adds a sticker centred in the container; Glide loads filePath into it asynchronously, so the
     * view can be empty at first. Its touches go through viewRotation like text labels, but taps
     * do not open it for editing. The same params are applied again on each touch, which keeps the
     * layout at centred wrap-content while translation, scale and rotation carry its placement.
     */
    public void createSticker(String filePath) {
        final ImageView imageView = new ImageView(StitchImageEditingActivity.this);
        Glide.with(StitchImageEditingActivity.this).load(filePath).into(imageView);

        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                ImageView imageView = (ImageView) view;

                imageView.bringToFront();
                trashView.bringToFront();
                imageView.setLayoutParams(params);
                viewRotation(imageView, motionEvent);
                return true;
            }
        });

        container.addView(imageView, params);
    }

    private String filePath;
    private int mPosition;
    private float screenRatio;
    /**
     * Width-to-height target for the container (9:16); the 1.7777778 in onCreate is its inverse.
     */
    private float constantRatio = 0.5625f;
    /**
     * Offsets of the container on screen; viewRotation subtracts them from raw touch coordinates
     * before the trash hit tests. Depending on which sizing branch ran, one of them stays 0.
     */
    private float verticalMargin = 0;
    private float horizontalMargin = 0;

    /**
     * Builds the collage grid from the filter JSON cached in preferences, when the stored string
     * is not empty. The item at position picks the layout: split "row" stacks horizontal strips in
     * a vertical wrapper, and any other value puts vertical strips side by side. Every span
     * becomes a weight-1 strip and every entry in its type list a weight-1 CENTER_CROP cell, so
     * strips and cells share space equally. Example: "row" with spans ["0","0"] and ["0"] gives a
     * top row holding bitmaps 0 and 1 and a bottom row holding bitmap 2.
     */
    private void initViews(int position, ArrayList<Bitmap> bitmapList) {
        int sDK_INT = Build.VERSION.SDK_INT;

        if (!PreferenceUtils.getStitchResponseObject("").equals("")) {

            // TypeToken gives Gson the target type; a malformed string makes fromJson throw.
            StitchFilterResponseObject stitchFilterResponseObject = new Gson().fromJson(PreferenceUtils.getStitchResponseObject(""), new TypeToken<StitchFilterResponseObject>() {
            }.getType());
            if (null != stitchFilterResponseObject) {


                ArrayList<FilterItem> filterArrayList = stitchFilterResponseObject.getFiltersArray();
                // position must be a valid index into the filter array, or get throws.
                FilterItem filterItem = filterArrayList.get(position);


                if (filterItem.getSplit().equals("row")) {
                    mLinearLayout.setOrientation(LinearLayout.VERTICAL);
                } else {
                    mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                }

                int bitTemp = 0;

                for (int i = 0; i < filterItem.getSpanArrayList().size(); i++) {

                    LinearLayout linearLayout = new LinearLayout(StitchImageEditingActivity.this);

                    if (filterItem.getSplit().equals("row")) {
                        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    } else {
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                    }

                    LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    linearLayoutParams.weight = 1.0f;
                    linearLayout.setLayoutParams(linearLayoutParams);
                    mLinearLayout.addView(linearLayout);


                    for (int j = 0; j < filterItem.getSpanArrayList().get(i).getTypeArrayList().size(); j++) {

                        ImageView imageView = new ImageView(StitchImageEditingActivity.this);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        params1.weight = 1.0f;
                        imageView.setLayoutParams(params1);

                        linearLayout.addView(imageView);


                        // Only cells typed "0" take a bitmap, and bitTemp advances only for them,
                        // so bitmapList needs at least as many entries as there are "0" cells
                        // across all spans.
                        if (filterItem.getSpanArrayList().get(i).getTypeArrayList().get(j).equals("0")) {
                            imageView.setImageBitmap(bitmapList.get(bitTemp));
                            bitTemp++;
                        }
                    }
                }


                // Overlays are read from a per-position folder under external storage. The
                // foreground is always Foreground.png there, and a file that fails to decode
                // leaves the view unchanged.
                if (filterArrayList.get(position).getForeground() != null) {
                    File file = new File(Environment.getExternalStorageDirectory()
                            .getAbsolutePath() + File.separator + (getString(R.string.app_name)) + File.separator + "Stitch" + File.separator + String.valueOf(position));
                    if (file.exists()) {
                        File foreground = new File(file, "Foreground.png");
                        if (foreground.exists()) {
                            Bitmap foregroundBitmap = BitmapFactory.decodeFile(foreground.getAbsolutePath());
                            if (foregroundBitmap != null) {
                                BitmapDrawable drawable = new BitmapDrawable(getResources(), foregroundBitmap);
                                if (sDK_INT < 16) {
                                    foregroundView.setImageDrawable(drawable);
                                } else {
                                    foregroundView.setImageDrawable(drawable);
                                }
                            }
                        }
                    }
                }

                if (filterArrayList.get(position).getBackground() != null) {
                    File file = new File(Environment.getExternalStorageDirectory()
                            .getAbsolutePath() + File.separator + (getString(R.string.app_name)) + File.separator + "Stitch" + File.separator + String.valueOf(position));
                    if (file.exists()) {
                        String imageUrl = filterArrayList.get(position).getBackground().getImage();
                        // The background file name is the text after the last slash of the image
                        // URL, so "a/b/wood.png" gives "wood.png"; with no slash, lastIndexOf
                        // returns -1 and the whole string is used.
                        String name = imageUrl.substring(imageUrl.lastIndexOf("/") + 1, imageUrl.length());
                        File foreground = new File(file, name);
                        if (foreground.exists()) {
                            Bitmap foregroundBitmap = BitmapFactory.decodeFile(foreground.getAbsolutePath());
                            if (foregroundBitmap != null) {
                                BitmapDrawable drawable = new BitmapDrawable(getResources(), foregroundBitmap);
                                if (sDK_INT < 16) {
                                    backgroundView.setImageDrawable(drawable);
                                } else {
                                    backgroundView.setImageDrawable(drawable);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * function to set the first colour of the palette as the initial text colour
     */
    private void setPrimitiveColor() {
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, and an
        // empty array fails at index 0.
        String[] stringArray = StitchImageEditingActivity.this.getApplicationContext().getResources().getStringArray(R.array.rainbow);
        if (null != includeEditText) {
            includeEditText.setTextColor(Color.parseColor(stringArray[0]));
            currentColor = Color.parseColor(stringArray[0]);
        }
    }

    /**
     * Parses every entry in order, so each adapter position maps to the same index in the resource
     * array.
     */
    private void populateColorArray() {
        String[] stringArray = getApplicationContext().getResources().getStringArray(R.array.rainbow);

        for (int i = 0; i < stringArray.length; i++) {
            int color = Color.parseColor(stringArray[i]);
            arrayList.add(color);
        }
    }


    /**
     * The halves are truncated to ints, so an odd pixel count loses one pixel after doubling: 1081
     * becomes 540 and then 1080.
     */
    private void setScreenParamters() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = (int) ((float) displayMetrics.widthPixels / 2);
        screenHeight = (int) ((float) displayMetrics.heightPixels / 2);

    }

    /**
     * Captures the container as it is drawn. The controls are hidden for the capture and shown
     * again afterwards. Bitmap.createBitmap copies the cache because disabling the drawing cache
     * releases it.
     */
    private Bitmap takeScreenShot() {
        textButton.setVisibility(View.GONE);
        includeView.setVisibility(View.GONE);
        stickerButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);

        container.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(container.getDrawingCache());
        container.setDrawingCacheEnabled(false);

        textButton.setVisibility(View.VISIBLE);
        includeView.setVisibility(View.VISIBLE);
        stickerButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);

        return bitmap;
    }

    /**
     * Shares through a FileProvider URI whose authority is "com.myfileprovider." followed by the
     * package name; it has to match a provider declared for the app, or getUriForFile throws. The
     * read grant lets the receiving app open the file. Nothing happens when writeBitmap returns
     * null.
     */
    private void shareStitchImage() {
        Bitmap bitmap = takeScreenShot();
        if (null != bitmap) {
            String str = writeBitmap(bitmap);
            if (null != str && !str.equals("")) {
                File file = new File(str);
                if (file.exists()) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    Uri uri;
                    uri = FileProvider.getUriForFile(StitchImageEditingActivity.this, "com.myfileprovider." + getPackageName(), file);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(shareIntent, "Share using Pixquilt"));
                } else {
                    Utility.showToast(StitchImageEditingActivity.this, getString(R.string.file_doesnot_exist_err_msg));
                }
            }
        }
    }

    /**
     * function to handle the saving of the image
     */
    private void saveStitchImage() {
        // A null or empty path from writeBitmap means the write failed and shows the error toast.
        Bitmap bitmap = takeScreenShot();
        if (null != bitmap) {
            String str = writeBitmap(bitmap);
            if (null != str && !str.equals("")) {
                Utility.showToast(this, getString(R.string.teleportation_complete));
            } else {
                Utility.showToast(this, MainApplication.mContext.getString(R.string.error_msg_uber));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Writes the bitmap as a quality-100 JPEG, named by the current milliseconds, into a "Pixquilt
     * Images" folder under external storage. It returns the absolute path on success, or null when
     * opening or writing fails, in which case any partial file is deleted. The stream is closed in
     * finally either way.
     */
    private String writeBitmap(Bitmap bitmap) {
        String str = null;
        File file = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + File.separator + (getString(R.string.app_name)));

        File imagesFolder = new File(file.getAbsolutePath() + File.separator + "Pixquilt Images");

        if (!imagesFolder.exists()) {
            imagesFolder.mkdirs();
        }

        // destination is the same folder, and the second mkdirs runs only when the first did not
        // leave it in place.
        File destination = new File(imagesFolder.getAbsolutePath());
        File file1 = null;
        OutputStream fileOutputStream = null;

        if (destination.exists()) {
            file1 = new File(destination, (String.valueOf(System.currentTimeMillis()) + ".jpeg"));
        } else {
            destination.mkdirs();
            file1 = new File(destination, (String.valueOf(System.currentTimeMillis()) + ".jpeg"));
        }

        try {
            // FileOutputStream throws when the folder could not be created, which sends control to
            // the catch and leaves str null.
            fileOutputStream = new FileOutputStream(file1);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            str = file1.getAbsolutePath();

        } catch (Exception e) {
            if (null != file1 && file1.exists()) {
                file1.delete();
            }
            e.printStackTrace();
        } finally {
            try {
                if (null != fileOutputStream) {
                    fileOutputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return str;
    }
}
