/*
 * Builds and shows a coach mark: a full-window shade added to the activity's decor view, with the
 * anchor view's bounds cut out as a rectangle or circle, plus an optional pulsing outline, an
 * optional arrow and an optional helper bubble with text and buttons. The constructor finds the
 * anchor by resource id or tag and measures the window. The setters then store styling on the
 * builder or directly on the inner CoachMarkView, and show() attaches that view. Attaching runs
 * onAttachedToWindow, which builds paints, inflates and styles the helper and starts the pulse;
 * onLayout positions the helper and arrow, and dispatchDraw and draw paint them. A touch, a
 * delayed runnable or a button action then hides the view, and dismissal is reported through
 * ApxController.
 */
package com.ixtelin.androidsdk.coachmark;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.R;
import com.ixtelin.androidsdk.config2.Bounds;
import com.ixtelin.androidsdk.event.GestureEvent;
import com.ixtelin.androidsdk.inappmessaging.layout.ActionCallback;
import com.ixtelin.androidsdk.inappmessaging.layout.ActionConfig;
import com.ixtelin.androidsdk.inappmessaging.layout.ButtonConfig;
import com.ixtelin.androidsdk.inappmessaging.views.ButtonsLayout;
import com.ixtelin.androidsdk.support.ActionHandler;
import com.ixtelin.androidsdk.support.DebugLog;

import java.util.ArrayList;

/**
 * CoachMarkBuilder class builds a coach mark popup for a particular view specified at the time of
 * creation
 */
class CoachMarkBuilder implements EventFilter {

    /**
     * When true, onAttachedToWindow creates the pulse paint and drawShade draws the fading outline
     * around the cut-out; it is read when the view attaches, so it must be set before show().
     */
    private boolean showOuterShade;
    /**
     * Notified through onDone() at the end of hide() when non-null.
     */
    private MessageCallback dismissListener;
    /**
     * Delay in milliseconds, as passed to Handler.postDelayed, before the overlay dismisses
     * itself; zero or a negative value schedules no timer.
     */
    private long dismissDelay;
    private ViewGroup rootView;
    private CoachMarkView overlay;
    /**
     * Read only through getAnchorId(); the anchor that is actually highlighted comes from the
     * constructor's viewId.
     */
    private String anchorId;
    private boolean showArrow;
    /**
     * Stroke width in pixels for all three arrow lines.
     */
    private int arrowWidth;
    private String arrowColor;
    /**
     * Passed to ApxController when shown and dismissed events are tracked, and to ActionHandler
     * for button actions.
     */
    private String campaignId;

    /**
     * Creates a CoachMarkBuilder passing parent activity context, view id (String in resource id
     * format), and the message string to be shown
     * <p>
     *
     * @param viewId        ID of the view to be associated with the text
     * @param text          Text message
     * @param activity      parent activity
     */
    CoachMarkBuilder(String campaignId, String viewId, String text, Activity activity) {
        // The overlay is created here, so anchor lookup and window measurement happen at
        // construction; if the anchor is missing or hidden, canShow is false and show() does
        // nothing.
        rootView = (ViewGroup) activity.getWindow().getDecorView();
        overlay = new CoachMarkView(activity, viewId, text);
        // View-wide alpha that multiplies the shade paint's own alpha; for example 0.78 × 216
        // gives an effective shade alpha of about 168.
        overlay.setAlpha(0.78f);
        this.campaignId = campaignId;
    }


    /**
     * Shows the coach mark pop up
     */
    public void show() {
        // Adds the overlay only if the anchor passed the constructor's checks; the delayed
        // dismissal is scheduled there as well.
        overlay.attachTo(rootView);
    }

    /**
     * Accepts every gesture event unconditionally.
     */
    @Override
    public boolean accepts(GestureEvent event) {
        return true;
    }

    /**
     * Converted to a 0–255 paint alpha on attach, so 0.85 becomes (int)(0.85 × 255) = 216.
     */
    void setShadeAlpha(double shadeAlpha) {
        overlay.shadeAlpha = (float) shadeAlpha;
    }

    /**
     * Either a family name passed to Typeface.create or, when it starts with "fonts", an asset
     * path loaded with Typeface.createFromAsset.
     */
    void setFontFamily(String fontFamily) {
        overlay.fontFamily = fontFamily;
    }

    /**
     * Parsed with Color.parseColor on attach; an empty string keeps the layout's text color.
     */
    public void setTextColor(String textColor) {
        overlay.textColor = textColor;
    }

    /**
     * Accepts "normal", "bold", "italic" or "bold|italic"; any other non-empty value falls back to
     * normal, and an empty string leaves the typeface unchanged.
     */
    public void setFontStyle(String fontStyle) {
        overlay.fontStyle = fontStyle;
    }

    /**
     * Parsed with Float.valueOf and passed to TextView.setTextSize, which treats it as scaled
     * pixels; an empty string keeps the layout's size.
     */
    public void setTextSize(String textSize) {
        overlay.textSize = textSize;
    }

    /**
     * Parsed as a color string, but the paint's alpha is then replaced by the shade alpha, so only
     * its RGB part shows.
     */
    void setOverlayColor(String overlayColor) {
        overlay.overlayColor = overlayColor;
    }

    /**
     * When false, no helper bubble is inflated, leaving only the shade, the cut-out, the pulse and
     * the arrow.
     */
    void setHelperEnabled(boolean helperEnabled) {
        overlay.showHelper = helperEnabled;
    }

    /**
     * When false, only touches strictly inside the anchor's rectangle dismiss the overlay; touches
     * elsewhere are consumed with no effect.
     */
    void setDismissOnTouch(boolean dismissOnTouch) {
        overlay.dismissOnTouchOutside = dismissOnTouch;
    }

    /**
     * "rectangle" and "circle" select the cut-out shape; any other value makes drawShade hide the
     * whole overlay.
     */
    void setShape(String shape) {
        overlay.shape = shape;
    }

    public void setDismissDelay(long dismissDelay) {
        this.dismissDelay = dismissDelay;
    }

    void setOuterShade(boolean outerShade) {
        showOuterShade = outerShade;
    }

    /**
     * When true, the arrow paint is created on attach and draw() renders a shaft and two head
     * lines; LEFT and RIGHT helpers are also pushed 100 px further out to clear the arrow.
     */
    void setArrowEnabled(boolean arrowEnabled) {
        showArrow = arrowEnabled;
    }

    void setArrowWidth(int arrowWidth) {
        this.arrowWidth = arrowWidth;
    }

    void setArrowColor(String arrowColor) {
        this.arrowColor = arrowColor;
    }

    /**
     * Applied only when the Bounds report themselves loaded; the values are scaled by screen
     * density when the helper is built, so they act as density-independent units.
     */
    void setMargins(Bounds bounds) {
        if (bounds.isLoaded()) {
            overlay.setMarginValues(bounds.getTop(), bounds.getLeft(), bounds.getBottom(), bounds.getRight());
        }
    }

    /**
     * Same rule as setMargins, but the values become the helper text's padding.
     */
    void setPadding(Bounds bounds) {
        if (bounds.isLoaded()) {
            overlay.setPaddingValues(bounds.getTop(), bounds.getLeft(), bounds.getBottom(), bounds.getRight());
        }
    }

    /**
     * Unknown strings, including "CENTER", parse to null, which lets onAttachedToWindow pick TOP
     * or BOTTOM from the anchor's position.
     */
    void setPlacement(String placement) {
        overlay.setPlacement(placement);
    }

    void setAnchorId(String id) {
        anchorId = id;
    }

    public void dismiss() {
        overlay.dismiss();
    }

    /**
     * Returns canShow, which is false when the anchor could not be used or after the timed
     * dismissal has run; other kinds of dismissal leave it true.
     */
    boolean isShowing() {
        return overlay.canShow;
    }

    String getAnchorId() {
        return anchorId;
    }

    /**
     * Read on attach; a null or empty list hides the helper's button row.
     */
    void setButtons(ArrayList<ButtonConfig> buttons) {
        overlay.buttons = buttons;
    }

    /**
     * Full-window overlay holding all the drawing state. Its lifecycle is: construct (locate the
     * anchor, measure the window), attachTo, onAttachedToWindow (paints and helper), onLayout
     * (positions), draw passes, then dismiss or hide.
     */
    private class CoachMarkView extends RelativeLayout implements ButtonsLayout.OnButtonClickListener {

        public ArrayList<ButtonConfig> buttons;
        /**
         * Starts true and turns false when the anchor cannot be used; attachTo and
         * onAttachedToWindow do nothing while it is false.
         */
        private boolean canShow = true;
        private String message;
        private final View decorView;
        private final int anchorResId;
        /**
         * Base pulse distance in pixels; the outline grows from one to two times this value
         * outside the cut-out.
         */
        private int pulseSize = 100;
        private float pulseOffset;
        private float pulseRadius = 0;
        /**
         * Runs 1500 ms per cycle after a 100 ms start delay and repeats until it is cancelled in
         * onDetachedFromWindow or hide().
         */
        private ValueAnimator pulseAnimator = new AnimatorBuilder().setStartDelay(100).setDuration(1500).setRepeatCount(ValueAnimator.INFINITE).setInterpolator(new AccelerateDecelerateInterpolator()).addUpdateListener(new AnimatorBuilder.AnimationUpdateListener() {

            @Override
            public void onUpdate(float val) {
                // The first half of each cycle leaves the pulse state unchanged, so the outline
                // stays at the near-zero alpha where the previous cycle ended.
                if (val < 0.5f) return;

                // Maps the second half of the cycle onto 0..1. For example, val 0.75 gives
                // progress 0.5, offset 1.5 × 100 = 150 px and alpha (int)(0.5 × 255) = 127, so the
                // outline expands while it fades.
                float progress = normalizeProgress(val, 0.5f);
                pulseOffset = (1 + progress) * pulseSize;
                pulseAlpha = (int) ((1 - progress) * 255);
                // With val 0.75, pulseCurve gives 0.5, so the radius is 100 + 0.5 × 10 = 105.
                pulseRadius = pulseSize + pulseCurve(val) * (pulseSize * 0.1f);
                // Redraws so that drawShade picks up the new offset and alpha.
                CoachMarkView.this.invalidate();
            }
        }).getAnimator();
        /**
         * Triangle curve that is 0 at 0, 1 at the midpoint and 0 again at 1; called from onUpdate,
         * it only ever sees the falling half.
         */
        private float pulseCurve(float p) {
            if (p < 0.5f) {
                // Rise (0 → 1)
                return p / 0.5f;
            } else {
                // Fall (1 → 0)
                return (1 - p) / 0.5f;
            }
        }

        /**
         * Linear remap of [pivot, 1] onto [0, 1], with anything below pivot clamped to 0; for
         * example, pivot 0.5 and val 0.6 give 0.2.
         */
        private float normalizeProgress(float val, float pivot) {
            if (val < pivot) return 0;
            return (val - pivot) / (1 - pivot);
        }
        /**
         * Resolved in the constructor; it is null only when canShow is false.
         */
        private View anchorView;
        public float shadeAlpha = 0.85f;
        public String fontFamily = "";
        public String textColor = "#000000";
        public String fontStyle = "";
        public String textSize = "";
        /**
         * Default shade color string; its alpha is overridden by shadeAlpha when the paint is
         * built.
         */
        public String overlayColor = "#88" + "000000";
        public boolean showHelper = true;
        /**
         * windowTop through windowBottom bound the shade rectangle drawn in dispatchDraw: the
         * decor view's hit rect, trimmed in portrait by the status bar and navigation bar heights.
         */
        private int windowTop;
        private int windowLeft;
        /**
         * Anchor center in screen coordinates, used for the circle cut-out, arrow alignment and
         * the origin of the reveal animation.
         */
        private int centerX;
        private int centerY;
        /**
         * Larger anchor side divided by 1.8, a little more than half, so the circle extends beyond
         * the anchor.
         */
        private float targetRadius;
        private int windowRight;
        private int windowBottom;
        /**
         * Display size from DisplayMetrics, used to size and place the helper.
         */
        private int screenWidth;
        private int screenHeight;
        /**
         * Anchor bounds in screen coordinates, set on attach; the rectangle cut-out and the
         * inside-touch test both use them.
         */
        private int targetTop;
        private int targetLeft;
        private int targetRight;
        private int targetBottom;
        /**
         * Equal to the target bounds when set; the pulse rectangle is expanded from these by
         * pulseOffset.
         */
        private int pulseTop;
        private int pulseLeft;
        private int pulseBottom;
        private int pulseRight;
        private Paint overlayPaint;
        private Paint clearPaint, pulsePaint;
        private boolean dismissOnTouchOutside = true;
        private String shape = "rectangle";
        /**
         * Range 0–255, written by the pulse animator; at zero, drawShade skips the outline.
         */
        private int pulseAlpha = 0;
        /**
         * Set by setMarginValues; without it the helper text keeps its layout's own params.
         */
        private boolean hasMargins = false;
        private double marginTop, marginLeft, marginBottom, marginRight, paddingTop, paddingLeft, paddingBottom, paddingRight;
        private boolean hasPadding = false;
        private Typeface helperTypeface;
        private boolean isPortrait;
        /**
         * Reused: onLayout first stores the helper's Y translation here, and layoutArrow then
         * overwrites it with the arrow tail's Y.
         */
        private int arrowTailY;
        /**
         * Makes dismiss() run its tracking and disabling only once per dismissal; onLayout resets
         * it when the layout changes.
         */
        private boolean dismissed;
        private boolean isDarkTheme;
        private Handler dismissHandler;
        /**
         * Timed dismissal posted by attachTo; it flips canShow to false so that isShowing()
         * reports it.
         */
        private Runnable dismissRunnable = new Runnable() {

            @Override
            public void run() {
                // Skipped when the view could never show, so a view that failed construction is
                // neither dismissed nor tracked.
                if (canShow) {
                    CoachMarkView.this.dismiss();
                    canShow = !canShow;
                }
            }
        };
        private View helperView;
        /**
         * Buffers reused on every onLayout pass instead of allocating new ones.
         */
        private int[] anchorLocation = new int[2];
        private Rect anchorRect = new Rect();
        private Rect anchorBounds = new Rect();
        /**
         * Null until setPlacement parses a known value or onAttachedToWindow picks one.
         */
        private Placement helperPlacement;
        private TextView helperText;
        private Paint arrowPaint;
        /**
         * Arrow geometry filled by layoutArrow: arrowTipX, arrowHeadLeftX and arrowHeadRightX
         * serve TOP and BOTTOM, while the tail, head X and head Y fields serve LEFT and RIGHT.
         */
        private int arrowTailX, arrowTipX, arrowTipY, arrowHeadX, arrowHeadTopY, arrowHeadBottomY, arrowHeadLeftX, arrowHeadRightX, arrowHeadY;
        public CoachMarkView(Activity activity, String viewId, String message) {
            // The view is built on the application context, so theme lookups through getContext()
            // use the application's theme, not the activity's.
            super(activity.getApplicationContext());
            this.message = message;
            this.decorView = activity.getWindow().getDecorView();
            // getIdentifier returns 0 when no id with this name exists in the app's package, which
            // leaves the tag lookup below as the fallback.
            this.anchorResId = activity.getResources().getIdentifier(viewId, "id", activity.getPackageName());
            anchorView = decorView.findViewById(anchorResId);
            // An id match that is missing or not VISIBLE falls back to a view tagged with the same
            // string.
            if(anchorView == null || anchorView.getVisibility() != VISIBLE) {
                anchorView = decorView.findViewWithTag(viewId);
                if(anchorView == null || anchorView.getVisibility() != VISIBLE) {
                    DebugLog.error("CoachMarkBuilder", "View is not visible yet");
                    anchorView = null;
                    canShow = false;
                    // Any failure to find a usable anchor disables the "IN_LINE" channel in
                    // ApxController.
                    ApxController.getInstance().setInAppEnabled("IN_LINE", false);
                    return;
                }
            }

            Rect r = new Rect();
            // A VISIBLE view can still be fully clipped or off-screen; getGlobalVisibleRect then
            // returns false and the coach mark is abandoned in the same way.
            if(!anchorView.getGlobalVisibleRect(r)) {
                DebugLog.error("CoachMarkBuilder", "View is not visible yet");
                anchorView = null;
                canShow = false;
                ApxController.getInstance().setInAppEnabled("IN_LINE", false);
                return;
            }


            Rect rect = new Rect();
            // The shade starts from the decor view's hit rect, its bounds within its own parent.
            decorView.getHitRect(rect);
            windowLeft = rect.left;
            windowTop = rect.top;
            windowRight = rect.right;
            windowBottom = rect.bottom;
            WindowManager wm = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);

            // The bar trimming below runs only in portrait; landscape keeps the full decor rect.
            isPortrait = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

            if (isPortrait) {
                Resources resources = getResources();
                // Looks up the platform's dimension by name, and a result of 0 means not found, so
                // that bar is ignored. For example, a decor bottom of 2340 with a 126 px
                // navigation bar gives windowBottom 2214.
                int resourceIdNav = resources.getIdentifier("navigation_bar_height", "dimen", "android");
                if (resourceIdNav > 0) {
                    windowBottom -= resources.getDimensionPixelSize(resourceIdNav);
                }

                int resourceIdStatus = resources.getIdentifier("status_bar_height", "dimen", "android");
                if (resourceIdStatus > 0) {
                    windowTop += resources.getDimensionPixelSize(resourceIdStatus);
                }
            }

            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            // Clears the skip-draw flag a ViewGroup has by default, so the overridden draw() that
            // paints the arrow is called.
            setWillNotDraw(false);
            // dark theme when the isLightTheme attribute resolves to false
            isDarkTheme = resolveThemeAttribute(getContext(), "isLightTheme") == 0;
        }

        // returns -1 when the theme or the attribute is missing
        private int resolveThemeAttribute(Context context, String attributeName) {
            // The attribute name is looked up in the context's own package; for a boolean
            // attribute, value.data holds 0 when it is false.
            int color = Color.WHITE;
            Resources.Theme theme = context.getTheme();
            if (theme != null) {
                TypedValue value = new TypedValue();
                // getIdentifier returns 0 when no attribute with this name exists there, which
                // keeps the default.
                int attrId = context.getResources().getIdentifier(attributeName, "attr", context.getPackageName());
                if (attrId != 0) {
                    theme.resolveAttribute(attrId, value, true);
                    color = value.data;
                }
            }
            return color;
        }

        /**
         * Adding the view to rootView triggers onAttachedToWindow, where all remaining setup
         * happens.
         */
        public void attachTo(ViewGroup rootView) {
            if (canShow) {
                // The timer starts before the view is added; onDetachedFromWindow and hide()
                // remove it.
                if (dismissDelay > 0) {
                    dismissHandler = ApxController.getInstance().getMainHandler();
                    dismissHandler.postDelayed(dismissRunnable, dismissDelay);
                }
                // MATCH_PARENT in both directions, so the overlay covers the whole decor view.
                rootView.addView(this, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        @Override
        public void onAttachedToWindow() {
            super.onAttachedToWindow();
            // All setup sits in one try block; any exception reports an error, dismisses the
            // overlay and disables the IN_LINE channel.
            if(canShow) {
                try {
                    Rect rect0 = new Rect();
                    int[] windowLocation = new int[2];
                    // getHitRect gives bounds relative to the anchor's parent, and offsetTo moves
                    // the rect to the anchor's position on screen.
                    anchorView.getHitRect(rect0);
                    anchorView.getLocationOnScreen(windowLocation);
                    rect0.offsetTo(windowLocation[0], windowLocation[1]);
                    centerX = rect0.centerX();
                    centerY = rect0.centerY();
                    int w = rect0.width();
                    int h = rect0.height();
                    // For example, a 180 × 90 anchor gives a radius of 180 / 1.8 = 100 px.
                    targetRadius = (float) (w > h ? w / 1.8 : h / 1.8);

                    this.pulseTop = rect0.top;
                    this.pulseLeft = rect0.left;
                    this.pulseRight = rect0.right;
                    this.pulseBottom = rect0.bottom;
                    this.targetTop = pulseTop;
                    this.targetLeft = pulseLeft;
                    this.targetRight = pulseRight;
                    this.targetBottom = pulseBottom;
                    overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    overlayPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    overlayPaint.setColor(Color.parseColor(overlayColor));
                    // Replaces the alpha parsed from overlayColor; shadeAlpha 0.85 gives 216.
                    overlayPaint.setAlpha((int) (shadeAlpha * 255));

                    clearPaint = new Paint();
                    clearPaint.setAntiAlias(true);
                    // CLEAR mode erases the shade under the cut-out shape regardless of color; the
                    // color set next matters only because pulsePaint copies it.
                    clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    clearPaint.setColor(isDarkTheme ? Color.WHITE: Color.BLACK);

                    if (showOuterShade) {
                        pulsePaint = new Paint();
                        pulsePaint.setAntiAlias(true);
                        // The pulse outline is white on a dark theme and black on a light one.
                        pulsePaint.setColor(clearPaint.getColor());
                    }

                    if (showArrow) {
                        arrowPaint = new Paint();
                        arrowPaint.setAntiAlias(true);
                        // arrowColor must hold a parseable color whenever the arrow is enabled; a
                        // parse failure ends in the catch block and dismisses the overlay.
                        arrowPaint.setColor(Color.parseColor(arrowColor));
                        arrowPaint.setStrokeWidth(arrowWidth);
                    }

                    pulseAnimator.start();
                    if (showHelper) {
                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Inflated with no parent so the params set next apply; it is attached to
                        // a parent further down.
                        helperView = LayoutInflater.from(getContext()).inflate(R.layout.helper_layout, null, false);
                        helperView.setLayoutParams(layoutParams);
                        helperView.setPadding(10, 10, 10, 10);
                        helperText = helperView.findViewById(R.id.ixtelin_helper_text);

                        // For example, a 1080 px wide screen limits the text to 972 px.
                        helperText.setMaxWidth((int) Math.round(screenWidth * .9));

                        // With no explicit placement, an anchor whose bottom lies below mid-screen
                        // gets the helper above it; for example, screenHeight 2000 and
                        // targetBottom 1200 give TOP.
                        if (helperPlacement == null) {
                            if (targetBottom > screenHeight / 2) helperPlacement = Placement.TOP;
                            else helperPlacement = Placement.BOTTOM;
                        }

                        if (helperPlacement.equals(Placement.TOP) || helperPlacement.equals(Placement.BOTTOM)) {
                            // Initial offset of 10% of the screen width; onLayout later overwrites
                            // the X translation.
                            helperView.setTranslationX((int) Math.round(screenWidth * .1));
                        } else {
                            // For LEFT or RIGHT, the side is re-chosen from the anchor's right
                            // edge, so a requested side can be swapped, and the text width is
                            // limited to the room on that side.
                            int width;
                            if (targetRight > screenWidth / 2) {
                                helperPlacement = Placement.LEFT;
                                // For example, targetLeft 600 with the arrow enabled gives 600 −
                                // 180 = 420 px.
                                width = showArrow ? targetLeft - 3*60 : targetLeft -  60;
                                helperText.setMaxWidth(width);
                            } else {
                                helperPlacement = Placement.RIGHT;
                                // For example, screenWidth 1080 and targetRight 300 with the arrow
                                // enabled give 780 − 140 = 640 px.
                                width = screenWidth - targetRight;
                                if(showArrow) width -= 2*70;
                                else width -= 20;
                                helperText.setMaxWidth(width);
                            }
                        }
                        // The helper is added to the overlay's parent after the overlay, so it is
                        // drawn above the shade that dispatchDraw paints; it stays invisible until
                        // onLayout positions it.
                        if (getParent() != null) {
                            ((ViewGroup) getParent()).addView(helperView);
                            helperView.setVisibility(INVISIBLE);
                        }

                        // An empty string in any text setting means keep the layout's value.
                        if (!textColor.isEmpty())
                            helperText.setTextColor(Color.parseColor(textColor));
                        if (!textSize.isEmpty())
                            helperText.setTextSize(Float.valueOf(textSize));
                        if (!fontStyle.isEmpty()) {
                            // Unrecognized styles take the default branch together with "normal".
                            switch (fontStyle) {
                                case "normal":
                                default:
                                    helperTypeface = Typeface.defaultFromStyle(Typeface.NORMAL);
                                    break;
                                case "bold":
                                    helperTypeface = Typeface.defaultFromStyle(Typeface.BOLD);
                                    break;
                                case "italic":
                                    helperTypeface = Typeface.defaultFromStyle(Typeface.ITALIC);
                                    break;
                                case "bold|italic":
                                    helperTypeface = Typeface.defaultFromStyle(Typeface.BOLD_ITALIC);
                                    break;
                            }
                            helperText.setTypeface(helperTypeface);
                        }
                        if (!fontFamily.isEmpty()) {
                            // When a family is given without a style, NORMAL is the base style.
                            if (helperTypeface == null)
                                helperTypeface = Typeface.defaultFromStyle(Typeface.NORMAL);

                            Typeface typefaceCreated = helperTypeface;
                            // Values starting with "fonts" are loaded from assets, and anything
                            // else is treated as a family name; if asset loading throws, the
                            // style-based typeface is kept and the error is reported.
                            if (!fontFamily.startsWith("fonts")) {
                                typefaceCreated = Typeface.create(fontFamily, helperTypeface.getStyle());
                            } else
                                try {
                                    typefaceCreated = Typeface.createFromAsset(getContext().getAssets(), fontFamily);
                                } catch (Exception e) {
                                    DebugLog.debug("CoachMarkBuilder", "", e);
                                    ApxController.getInstance().reportError("ON_ATCH_TO_WND_TYPFC", e);
                                }
                            helperText.setTypeface(typefaceCreated);
                        }

                        helperText.setText(message);
                        helperText.setBackgroundColor(Color.TRANSPARENT);

                        // Factor from density-independent units to pixels; for example, 480 dpi /
                        // 160 = 3.0, so a padding of 8 becomes 24 px.
                        final double logicalDensity = getContext().getResources().getDisplayMetrics().densityDpi / (double) DisplayMetrics.DENSITY_DEFAULT;
                        if (hasPadding)
                            helperText.setPadding((int) (logicalDensity * paddingLeft), (int) (logicalDensity * paddingTop), (int) (logicalDensity * paddingRight), (int) (logicalDensity * paddingBottom));

                        if (hasMargins) {
                            FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams1.setMargins((int) (logicalDensity * marginLeft), (int) (logicalDensity * marginTop), (int) (logicalDensity * marginRight), (int) (logicalDensity * marginBottom));
                            helperText.setLayoutParams(layoutParams1);
                        }

                        RelativeLayout layout = helperView.findViewById(R.id.buttons);
                        // The button row appears only for a non-empty list when the layout
                        // contains the row; this overlay receives the clicks.
                        if (buttons != null && buttons.size() > 0) {
                            if(layout != null) {
                                ButtonsLayout buttonsLayout = layout.findViewById(R.id.buttonsLayout);
                                buttonsLayout.setButtons(buttons, "separated", true);
                                buttonsLayout.setButtonOnClickListener(this);
                                layout.setVisibility(VISIBLE);
                                if(isPortrait && !helperPlacement.equals(Placement.LEFT) && !helperPlacement.equals(Placement.RIGHT)) {
                                    // In portrait, with the helper above or below the anchor,
                                    // buttons force the text to the full screen width.
                                    helperText.setMinWidth(screenWidth);
                                }
                            }
                        } else {
                            layout.setVisibility(GONE);
                        }

                        // Used when the overlay had no parent at this point: the helper becomes a
                        // child of the overlay itself.
                        if (helperView.getParent() == null)
                            this.addView(helperView);

                        // Circular reveal needs API 21; on older versions the overlay appears
                        // without this animation.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // The screen diagonal, so the reveal covers the whole screen from any
                            // origin; 1080 × 2340 gives about 2577.
                            float finalRadius = (float) Math.hypot(screenWidth, screenHeight);
                            Animator anim = ViewAnimationUtils.createCircularReveal(this, centerX, centerY, 0, finalRadius);
                            anim.start();
                        }

                    }
                    // Reached only when setup succeeds: the shown event is tracked and the
                    // campaign's message is removed through ApxController.
                    ApxController.getInstance().trackMessageOpened("inline_shown", campaignId);
                    ApxController.getInstance().removeMessage(campaignId);
                }catch (Exception e) {
                    DebugLog.debug("CoachMarkBuilder", "", e);
                    ApxController.getInstance().reportError("ON_ATCH_TO_WND", e);
                    dismiss();
                    ApxController.getInstance().setInAppEnabled("IN_LINE", false);
                }
            }

        }

        @Override
        protected void onDetachedFromWindow() {
            // Stops the repeating animator and the pending timer so that neither runs against a
            // detached view.
            pulseAnimator.cancel();
            if (dismissHandler != null)
                dismissHandler.removeCallbacks(dismissRunnable);
            super.onDetachedFromWindow();
        }

        @Override
        public void dispatchDraw(Canvas canvas) {
            // Children are drawn first, then the shade and cut-out are painted over them.
            super.dispatchDraw(canvas);
            canvas.drawRect(windowLeft, windowTop, windowRight, windowBottom, overlayPaint);
            drawShade(canvas);
        }

        private void drawShade(Canvas canvas) {
            // Returns while the paints have not been built, as happens before onAttachedToWindow
            // or when its setup failed early.
            if (canvas == null || overlayPaint == null || (showOuterShade && pulsePaint == null) || clearPaint == null) return;
            switch (shape) {
                case "rectangle":
                    if (showOuterShade && pulseAlpha > 0) {
                        pulsePaint.setAlpha(pulseAlpha);
                        // For example, pulseOffset 150 enlarges the rectangle by 150 px on each
                        // side.
                        canvas.drawRect(pulseLeft - pulseOffset, pulseTop - pulseOffset, pulseRight + pulseOffset, pulseBottom + pulseOffset, pulsePaint);
                    }
                    canvas.drawRect(targetLeft, targetTop, targetRight, targetBottom, clearPaint);
                    break;

                case "circle":
                    if (showOuterShade && pulseAlpha > 0) {
                        pulsePaint.setAlpha(pulseAlpha);
                        canvas.drawCircle(centerX, centerY, (targetRadius + pulseOffset), pulsePaint);
                    }
                    canvas.drawCircle(centerX, centerY, targetRadius, clearPaint);
                    break;

                default:
                    this.setVisibility(INVISIBLE);
                    break;
            }
        }

        /**
         * Positions the helper and computes the arrow only when the layout bounds changed, because
         * both depend on the helper's measured size.
         */
        @Override
        public void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);

            if(this.helperView!=null) {
                helperView.layout(helperView.getLeft(), helperView.getTop(), helperView.getMeasuredWidth(), helperView.getMeasuredHeight());
                if(changed) {
                    int pH = helperView.getHeight(), pW = helperView.getWidth();
                    // Refreshes the anchor's screen rect; anchorBounds is a copy read only by the
                    // debug log below.
                    anchorView.getHitRect(anchorRect);
                    anchorView.getLocationOnScreen(anchorLocation);
                    anchorRect.offsetTo(anchorLocation[0], anchorLocation[1]);
                    anchorBounds.set(anchorRect);
                    arrowTailY = -1;
                    if (helperPlacement.equals(Placement.TOP) || helperPlacement.equals(Placement.BOTTOM)) {
                        // For example, TOP with a rectangle, targetTop 800 and helper height 200
                        // gives 800 − 200 − 100 = 500, so the helper's bottom sits 100 px above
                        // the anchor.
                        if (helperPlacement.equals(Placement.TOP)) {
                            if (shape.equals("circle"))
                                arrowTailY = ((int)(centerY - targetRadius)) - pH - 100;
                            else
                                arrowTailY = targetTop - pH - 100;
                        } else {
                            if (shape.equals("circle"))
                                arrowTailY = ((int)(centerY + targetRadius)) + 100;
                            else
                                arrowTailY = targetBottom + 100;
                        }
                        // Must be applied before layoutArrow runs, because layoutArrow overwrites
                        // arrowTailY with the arrow tail position.
                        helperView.setTranslationY(arrowTailY);
                    } else {
                        // For LEFT and RIGHT, the helper is centered vertically on the anchor when
                        // that keeps its top on screen; otherwise it is aligned with the anchor's
                        // top.
                        if(targetTop > pH / 2) {
                            helperView.setTranslationY(centerY - pH/2);
                        } else {
                            helperView.setTranslationY(targetTop);
                        }
                    }
                    DebugLog.debug("CoachMarkBuilder", "onLayout: positions-> 1. " + anchorBounds.top + ":"+anchorBounds.bottom + "\t2. Height: " + arrowTailY);

                    // Shown only now that it has a position; the dismissed flag is cleared here as
                    // well.
                    helperView.setVisibility(VISIBLE);
                    dismissed = false;
                    layoutArrow();
                    anchorView.getLocationOnScreen(anchorLocation);

                    switch (helperPlacement) {
                        case TOP:
                        case BOTTOM:
                            // For an anchor in the left half, the helper is centered on the arrow
                            // tip when it starts right of 0 and has room, and pinned 10 px from
                            // the left otherwise. For example, screenWidth 1080, arrowTipX 300 and
                            // pW 400 give x = 100 with 780 > 200 of room, so X is 100.
                            if(centerX <= screenWidth/2) {
                                int x = arrowTipX - pW/2;
                                if (x > 0 && (pW <= anchorLocation[0] || (screenWidth - arrowTipX) > (pW / 2))) {
                                    helperView.setTranslationX(x);
                                } else {
                                    helperView.setTranslationX(10);
                                }
                            } else {
                                // Space to the right of the anchor's right edge; it equals
                                // screenWidth only when that edge is at 0.
                                int margin = screenWidth - (anchorLocation[0] + anchorView.getWidth());
                                if ((pW > margin && (screenWidth - arrowTipX) <= arrowTipX - (screenWidth - pW)) || margin == screenWidth) {
                                    // Aligns the helper's right edge with the screen's right edge.
                                    helperView.setTranslationX(screenWidth - pW);
                                }
                                else {
                                    helperView.setTranslationX(arrowTipX- pW/2);
                                }
                            }
                            break;
                        case LEFT:
                            int x = arrowTipX - pW;
                            // The arrow tail lies 100 px beyond the tip, so subtracting 100 puts
                            // the helper's right edge at the tail; without the arrow, the edge is
                            // at the tip.
                            helperView.setTranslationX(showArrow ? x - (2 * 50) : x);
                            break;
                        case RIGHT:
                            // Likewise puts the helper's left edge at the tail X, or at the tip
                            // without the arrow.
                            helperView.setTranslationX(showArrow ? (arrowTipX + 2 * 50) : arrowTipX);
                            break;
                    }
                }
            }
        }

        // Computes the arrow's tip, tail and head points for the current placement
        private void layoutArrow() {
            // TOP and BOTTOM arrows are vertical at the anchor's center X, with the tip 20 px off
            // the cut-out and a 100 px shaft; the head lines end a quarter of the shaft back and
            // 25 px to each side. For example, TOP with targetTop 500 gives tip Y 480, tail Y 380,
            // head Y 455 and head X at centerX ± 25.
            if (helperPlacement.equals(Placement.TOP) || helperPlacement.equals(Placement.BOTTOM)) {
                int dist;
                this.arrowTipX = centerX;
                if (helperPlacement.equals(Placement.TOP)) {
                    this.arrowTipY = shape.equals("circle")? (((int) (centerY - targetRadius))-20): (targetTop - 20);
                    arrowTailY = this.arrowTipY - 100;
                    dist = Math.abs(arrowTailY - this.arrowTipY);
                    arrowHeadY = this.arrowTipY - dist/4;
                } else {
                    this.arrowTipY = shape.equals("circle")? (((int) (centerY + targetRadius))+20): (targetBottom + 20);
                    arrowTailY = this.arrowTipY + 100;
                    dist = Math.abs(arrowTailY - this.arrowTipY);
                    arrowHeadY = this.arrowTipY + dist/4;
                }
                arrowHeadLeftX = this.arrowTipX - dist/4;
                arrowHeadRightX = this.arrowTipX + dist/4;
            } else {
                // LEFT and RIGHT mirror the same geometry horizontally at centerY.
                int dist;
                this.arrowTipY = centerY;
                if (helperPlacement.equals(Placement.LEFT)) {
                    this.arrowTipX = shape.equals("circle")? (((int)(centerX - targetRadius))-20): (targetLeft - 20);
                    arrowTailX = this.arrowTipX - 100;
                    dist = Math.abs(arrowTailX - this.arrowTipX);
                    arrowHeadX = this.arrowTipX - dist/4;
                } else {
                    this.arrowTipX = shape.equals("circle")? (((int)(centerX + targetRadius))+20): (targetRight + 20);
                    arrowTailX = this.arrowTipX + 100;
                    dist = Math.abs(arrowTailX - this.arrowTipX);
                    arrowHeadX = this.arrowTipX + dist/4;
                }
                arrowHeadTopY = this.arrowTipY - dist/4;
                arrowHeadBottomY = this.arrowTipY + dist/4;
            }
        }
        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            // A null placement means onAttachedToWindow has not chosen one yet, so there is no
            // arrow geometry to draw.
            if(showArrow && helperPlacement != null) {
                if (helperPlacement.equals(Placement.TOP) || helperPlacement.equals(Placement.BOTTOM)) {
                    canvas.drawLine(arrowTipX, arrowTipY, arrowTipX, arrowTailY, arrowPaint);
                    // The two head lines start 2.5 px either side of the tip.
                    canvas.drawLine(arrowTipX+2.5f, arrowTipY, arrowHeadLeftX, arrowHeadY, arrowPaint);
                    canvas.drawLine(arrowTipX-2.5f, arrowTipY, arrowHeadRightX, arrowHeadY, arrowPaint);
                } else {
                    canvas.drawLine(arrowTipX, arrowTipY, arrowTailX, arrowTipY, arrowPaint);
                    canvas.drawLine(arrowTipX, arrowTipY+2.5f,arrowHeadX, arrowHeadTopY, arrowPaint);
                    canvas.drawLine(arrowTipX, arrowTipY-2.5f,arrowHeadX, arrowHeadBottomY, arrowPaint);
                }
            }
        }
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float px = event.getX(), py = event.getY();
            // Coordinates are relative to the overlay; with dismissOnTouchOutside false, only a
            // touch strictly inside the target rectangle dismisses.
            if (dismissOnTouchOutside || (px > targetLeft && px < targetRight && py > targetTop && py < targetBottom)) {
                this.dismiss();
            }
            // Always consumes the event, so touches do not reach views beneath the overlay.
            return true;
        }

        /**
         * Full dismissal: hides the overlay, disables IN_LINE and tracks "inline_dismissed", at
         * most once until onLayout clears the flag.
         */
        private void dismiss() {
            if (!dismissed) {
                hide();
                ApxController.getInstance().setInAppEnabled("IN_LINE", false);
                ApxController.getInstance().trackMessageOpened("inline_dismissed", campaignId);
            }

        }

        /**
         * Teardown without tracking; button actions call it directly, so they neither disable
         * IN_LINE nor record a dismissal.
         */
        private void hide() {
            this.setVisibility(INVISIBLE);
            dismissed = true;
            if (showHelper)
                if (helperView != null)
                    helperView.setVisibility(INVISIBLE);
            if (dismissHandler != null)
                dismissHandler.removeCallbacks(dismissRunnable);
            removeViews();
            pulseAnimator.cancel();
            if (dismissListener != null) {
                dismissListener.onDone();
            }
        }

        private void removeViews () {
            ViewParent parent = getParent();
            // Removing both from the parent covers either place the helper was added; a helper
            // inside the overlay leaves along with it.
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(this);
                if (helperView != null) {
                    ((ViewGroup) parent).removeView(helperView);
                }
            }
        }

        /**
         * Stored as given; onAttachedToWindow converts the values to pixels with the screen
         * density.
         */
        public void setMarginValues(double margin_top, double margin_left, double margin_bottom, double margin_right) {
            hasMargins = true;
            marginTop = margin_top;
            marginLeft = margin_left;
            marginBottom = margin_bottom;
            marginRight = margin_right;
        }

        public void setPaddingValues(double padding_top, double padding_left, double padding_bottom, double padding_right) {
            hasPadding = true;
            paddingTop = padding_top;
            paddingLeft = padding_left;
            paddingBottom = padding_bottom;
            paddingRight = padding_right;
        }

        /**
         * When called before attach, this overrides the automatic TOP or BOTTOM choice.
         */
        public void setPlacement(String placement) {
            helperPlacement = parsePlacement(placement);
        }

        private Placement parsePlacement(String placement) {
            Placement pos = null;
            // Only exact, case-sensitive matches are recognized, and CENTER is never produced.
            switch (placement) {
                case "BOTTOM":
                    pos = Placement.BOTTOM;
                    break;
                case "TOP":
                    pos = Placement.TOP;
                    break;
                case "LEFT":
                    pos = Placement.LEFT;
                    break;
                case "RIGHT":
                    pos = Placement.RIGHT;
                    break;
            }
            return pos;
        }

        @Override
        public void onButtonClick(View view, ButtonConfig buttonConfig) {
            ActionConfig actionConfig = buttonConfig.getActionConfig();
            // Clicks with no view or no action config are ignored; otherwise ActionHandler runs
            // the action, and its callback hides the overlay.
            if(view != null && actionConfig != null) {
                ActionHandler.handleAction(false, campaignId, getContext(), actionConfig, new ActionCallback() {
                    @Override
                    public void execute() {
                        hide();
                    }
                });
            }
        }
    }
}
