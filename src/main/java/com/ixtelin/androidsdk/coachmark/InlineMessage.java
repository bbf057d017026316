/*
 * Shows a tooltip-style bubble next to an on-screen view that is found by resource-id name or by
 * tag, and removes it again on touch, on a timer or from a button. The outer object collects
 * styling through setters. show() adds a full-screen InlineMessageLayout to the activity's decor
 * view. On attach, that layout checks that the anchor lies on screen and builds the message view.
 * On layout, it tries placements around the anchor until one fits and aims an ArrowBackground at
 * the anchor. The outer fields are shared state: the inner layout reads them at attach time and
 * writes the margin and padding values into them.
 */
package com.ixtelin.androidsdk.coachmark;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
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
import java.util.Arrays;
import java.util.List;

/**
 * Gesture filter that owns a single overlay. The overlay's readiness is decided in the
 * constructor, so check isReady before calling show.
 */
class InlineMessage implements EventFilter {
    private InlineMessageLayout layoutView;
    private String campaignId;
    private ViewGroup rootView;
    private boolean animated;

    private String backgroundColor;
    private double alpha;
    private String placement;
    private String animationType;
    /**
     * Milliseconds for one swing of the bounce or cycle animation. setAnimationDuration restores
     * this default for values of zero or below.
     */
    private int animationDuration = 400;
    private String borderColor;
    private int borderWidth;
    private float cornerRadius;
    /**
     * When false, ArrowBackground keeps its built-in 12 px corner radius and cornerRadius is
     * ignored.
     */
    private boolean hasCornerRadius;
    /**
     * When true, accepts() dismisses on any gesture. When false, only gestures that start on the
     * anchor, or at (0,0), dismiss.
     */
    private boolean dismissOnOutsideTouch = true;
    private String textSize;
    private String fontStyle;
    private String textColor;
    private String fontFamily;
    private String targetId;
    private double marginTop;
    private double marginLeft;
    private double marginBottom;
    private double marginRight;
    private double paddingTop;
    private double paddingLeft;
    private double paddingBottom;
    private double paddingRight;
    /**
     * These flags are set by the inner layout's setMargins and setPadding. renderMessage applies
     * the matching values only when they are true.
     */
    private boolean hasMargins = false;
    private boolean hasPadding = false;

    InlineMessage(String campaignId, String targetId, String message, long autoDismiss, Activity activity) {
        this.campaignId = campaignId;
        // The layout looks up the anchor immediately. If it is missing or not visible, the
        // layout's ready flag is false and show() does nothing.
        layoutView = new InlineMessageLayout(this, activity, targetId, message, autoDismiss);
        // The decor view is the window's top view, so the overlay added to it covers the whole
        // window.
        rootView = (ViewGroup) activity.getWindow().getDecorView();
    }

    public void show() {
        layoutView.addTo(rootView);
    }

    public void dismiss() {
        layoutView.dismiss();
    }

    void setPlacement(String placement) { this.placement = placement; }

    void setHasCornerRadius(boolean hasCornerRadius) { this.hasCornerRadius = hasCornerRadius; }

    void setCornerRadius(double cornerRadius) { this.cornerRadius = (float) cornerRadius; }

    void setBackgroundColor(String backgroundColor) { this.backgroundColor = backgroundColor; }

    void setTextSize(String textSize) { this.textSize = textSize; }

    void setFontStyle(String fontStyle) { this.fontStyle = fontStyle; }

    void setTextColor(String textColor) { this.textColor = textColor; }

    void setFontFamily(String fontFamily) { this.fontFamily = fontFamily; }

    void setAnimated(boolean animated) { this.animated = animated; }

    void setAnimationType(String animationType) { this.animationType = animationType; }

    void setAlpha(double alpha) { this.alpha = alpha; }

    /**
     * Non-positive durations fall back to 400: 0 gives 400, and 250 stays 250.
     */
    void setAnimationDuration(int animationDuration) { this.animationDuration = animationDuration > 0 ? animationDuration : 400; }

    /**
     * An empty string or a bare "#" leaves the previous value, which starts as null. A null border
     * color means ArrowBackground creates no stroke paint and draws no border.
     */
    void setBorderColor(String borderColor) {
        if(!borderColor.isEmpty() && !borderColor.equals("#")) {
            this.borderColor = borderColor;
        }
    }

    void setBorderWidth(int borderWidth) { this.borderWidth = borderWidth; }

    @Override
    public boolean accepts(GestureEvent e) {
        // The return value reports whether the gesture was consumed. It stays true when the anchor
        // is null, even though nothing is dismissed in that case.
        boolean eat = true;
        if (dismissOnOutsideTouch) {
            dismiss();
        } else if (null != layoutView.anchorView) {
            int[] startPosition = e.getStartPosition();
            // A start point of exactly (0,0) is treated as dismissing, whatever the anchor bounds
            // are.
            if (((startPosition[0] == 0) && (startPosition[1] == 0))) {
                dismiss();
            }else {
                final Rect hitRect = layoutView.hitRect;
                // The test against the anchor's screen bounds includes the edges. For anchor
                // bounds (100,500)-(300,600), a start at (300,550) is inside and dismisses, while
                // (301,550) is outside and is not eaten.
                eat =
                        (null != hitRect)
                                && !(startPosition[0] < hitRect.left
                                || startPosition[0] > hitRect.right
                                || startPosition[1] < hitRect.top
                                || startPosition[1] > hitRect.bottom);
                if (eat) {
                    dismiss();
                }
            }
        }
        return eat;
    }

    void applyMargins(Bounds bounds) {
        // Unloaded bounds are ignored, so earlier margin values, or none, stay in effect.
        if (bounds.isLoaded()) {
            layoutView.setMargins(bounds.getTop(), bounds.getLeft(), bounds.getBottom(), bounds.getRight());
        }
    }

    void applyPadding(Bounds bounds) {
        if (bounds.isLoaded()) {
            layoutView.setPadding(bounds.getTop(), bounds.getLeft(), bounds.getBottom(), bounds.getRight());
        }
    }

    /**
     * Writes straight into the layout's list. It is read only in renderMessage, so it must be set
     * before show().
     */
    void setButtons(ArrayList<ButtonConfig> buttons) { layoutView.buttons = buttons; }

    void setDismissOnOutsideTouch(boolean dismiss) { this.dismissOnOutsideTouch = dismiss; }

    void setTargetId(String targetId) { this.targetId = targetId; }

    /**
     * False when the constructor could not find a visible anchor by id or by tag.
     */
    boolean isReady() { return layoutView.ready; }

    /**
     * Returns the value from setTargetId, not the target id passed to the constructor, which only
     * the layout uses.
     */
    String getTargetId() { return targetId; }

    @SuppressLint("ViewConstructor")
    private class InlineMessageLayout extends RelativeLayout implements ButtonsLayout.OnButtonClickListener {
        /**
         * Guards hide() so that making the view invisible and removing it from its parent happen
         * at most once.
         */
        public boolean removed;

        private View anchorView;
        /**
         * Reused point. computeArrowPoint fills it, and ArrowBackground.buildPath later overwrites
         * it with the clamped arrow tip.
         */
        private Point arrowPoint;
        private ArrowBackground arrow;

        private int[] location;
        /**
         * Anchor bounds in screen coordinates, captured on attach and read by accepts().
         * anchorRect holds the same bounds recomputed at layout time.
         */
        private Rect hitRect;
        private Rect anchorRect;
        private Rect screenRect;
        /**
         * Candidate bubble rectangle in screen coordinates. Each attempt in layoutPopup overwrites
         * it.
         */
        private Rect popupRect;
        private Rect hitRectOnLayout;

        /**
         * Half the base width of the arrow triangle, in pixels, used by buildPath.
         */
        private int arrowHalfWidth;
        /**
         * The preferred placement, parsed on attach. It also decides which edge ArrowBackground
         * draws the arrow on and which axis the animation moves.
         */
        private Placement position;
        private long autoDismissDelay = 0;
        private boolean ready;
        private String message;
        private Context context;

        private View messageView;
        /**
         * Pixel padding inside the bubble. It is also passed to ArrowBackground as the inset band
         * the arrow occupies.
         */
        private int padding;
        private Handler handler;
        private int screenWidth;
        private boolean portrait;
        private ValueAnimator animator;
        private Typeface typeface;

        private InlineMessage owner;
        private int arrowOffset;

        public ArrayList<ButtonConfig> buttons;

        public InlineMessageLayout(InlineMessage owner, Activity activity, String anchor, String message, long autoDismiss) {
            super(activity.getApplicationContext());
            this.anchorRect = new Rect();
            this.hitRect = new Rect();
            this.screenRect = new Rect();
            this.popupRect = new Rect();
            this.hitRectOnLayout = new Rect();
            this.arrowPoint = new Point();
            this.location = new int[2];
            this.position = Placement.TOP;
            this.padding = 30;
            this.arrowHalfWidth = 18;
            this.ready = true;
            this.owner = owner;
            this.context = activity.getApplicationContext();
            this.message = message;
            this.autoDismissDelay = autoDismiss;
            this.handler = ApxController.getInstance().getMainHandler();
            // The anchor string is first treated as an id resource name in the app package and
            // then, as a fallback, as a view tag.
            int id = activity.getResources().getIdentifier(anchor, "id", activity.getPackageName());
            this.anchorView = activity.getWindow().getDecorView().findViewById(id);
            if (anchorView == null || anchorView.getVisibility() != View.VISIBLE) {
                // try tag
                anchorView = activity.getWindow().getDecorView().findViewWithTag(anchor);
                if (anchorView == null || anchorView.getVisibility() != View.VISIBLE) {
                    DebugLog.error("InlineMessageLayout", "View is not visible yet");
                    anchorView = null;
                    // Leaves the layout unready, turns off IN_LINE in-app messages and returns
                    // before setWillNotDraw, so this instance cannot be shown.
                    ready = false;
                    ApxController.getInstance().setInAppEnabled("IN_LINE", false);
                    return;
                }
            }
            // A RelativeLayout skips its own drawing by default. This turns that drawing back on.
            setWillNotDraw(false);
        }

        /**
         * Any string other than the four names, such as "CENTER" or "top" in lower case, becomes
         * TOP, so CENTER is never the preferred placement.
         */
        private Placement parsePosition(String positionAsString) {
            Placement message_position;
            switch (positionAsString) {
                case "TOP":
                    message_position = Placement.TOP;
                    break;
                case "BOTTOM":
                    message_position = Placement.BOTTOM;
                    break;
                case "LEFT":
                    message_position = Placement.LEFT;
                    break;
                case "RIGHT":
                    message_position = Placement.RIGHT;
                    break;
                default:
                    message_position = Placement.TOP;
            }
            return message_position;
        }

        public void addTo(ViewGroup rootView) {
            // When the anchor was not found, the overlay is never attached, and neither rendering
            // nor auto-dismiss happens.
            if (ready) {
                rootView.addView(this, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        @Override
        public void onAttachedToWindow() {
            if (anchorView == null) {
                DebugLog.error("InlineMessageLayout", "View is not visible");
                ApxController.getInstance().setInAppEnabled("IN_LINE", false);
            } else {
                super.onAttachedToWindow();
                anchorView.getHitRect(hitRect);
                anchorView.getLocationOnScreen(location);
                // getHitRect gives bounds in the parent's coordinates. offsetTo then moves the
                // rectangle to the anchor's screen position while keeping its size. For example, a
                // 200x100 anchor at screen (50,400) becomes (50,400)-(250,500).
                hitRect.set(hitRect);
                hitRect.offsetTo(location[0], location[1]);
                position = parsePosition(owner.placement);
                // Ten density-independent pixels, truncated: 2.75 gives 27. This value later
                // insets the on-screen check in clampToScreen.
                arrowOffset = (int) (getResources().getDisplayMetrics().density * 10);
                screenWidth = getResources().getDisplayMetrics().widthPixels;
                portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRectSize(screenRect);
                if (hitRect.top >= screenRect.top
                        && hitRect.left >= screenRect.left
                        && hitRect.bottom <= screenRect.bottom
                        && hitRect.right <= screenRect.right) {
                    renderMessage();
                    if (autoDismissDelay > 0) {
                        // Any earlier pending dismissal is removed first, so attaching again
                        // restarts the countdown instead of queuing a second one.
                        handler.removeCallbacks(dismissTask);
                        handler.postDelayed(dismissTask, autoDismissDelay);
                    }
                } else {
                    DebugLog.error("InlineMessageLayout", "View is not in viewport");
                    // The overlay stays attached but invisible, and IN_LINE messages are disabled.
                    setVisibility(INVISIBLE);
                    ApxController.getInstance().setInAppEnabled("IN_LINE", false);
                }
            }
        }

        /**
         * Builds the message view from the owner's settings. textColor, textSize, fontStyle and
         * fontFamily are each tested with isEmpty, so all four must be non-null, with empty
         * meaning "skip".
         */
        private void renderMessage() {
            ViewGroup.LayoutParams messageViewParams = new ViewGroup.LayoutParams
                    (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            messageView = LayoutInflater.from(context).inflate(R.layout.helper_layout, this, false);
            messageView.setLayoutParams(messageViewParams);
            TextView body = messageView.findViewById(R.id.ixtelin_helper_text);
            body.setText(message);
            // In landscape, or for LEFT and RIGHT placements, the text is narrowed to the room
            // beside the anchor. With a width of 1080, an anchor spanning 700–900 has its right
            // edge past 540, so the maximum is 700-60=640. An anchor spanning 100–300 gets
            // 1080-300-20=760.
            if (!portrait || (!position.equals(Placement.TOP) && !position.equals(Placement.BOTTOM))) {
                if (hitRect.right > screenWidth / 2) {
                    body.setMaxWidth(hitRect.left - 60);
                } else {
                    body.setMaxWidth(screenWidth - hitRect.right - 20);
                }
            }
            if (!owner.textColor.isEmpty()) {
                body.setTextColor(Color.parseColor(owner.textColor));
            }
            if (!owner.textSize.isEmpty()) {
                // The string must parse as a float. TextView.setTextSize(float) treats it as
                // scaled pixels.
                body.setTextSize(Float.valueOf(owner.textSize));
            }
            if (!owner.fontStyle.isEmpty()) {
                switch (owner.fontStyle) {
                    case "bold":
                        typeface = Typeface.defaultFromStyle(Typeface.BOLD);
                        break;
                    case "italic":
                        typeface = Typeface.defaultFromStyle(Typeface.ITALIC);
                        break;
                    case "bold|italic":
                        typeface = Typeface.defaultFromStyle(Typeface.BOLD_ITALIC);
                        break;
                    // Unrecognised styles get the normal style. The choice stays in typeface so
                    // that a font family can reuse its style.
                    default:
                        typeface = Typeface.defaultFromStyle(Typeface.NORMAL);
                        break;
                }
                body.setTypeface(typeface);
            }
            Typeface font;
            if (!owner.fontFamily.isEmpty()) {
                if (typeface == null) {
                    typeface = Typeface.defaultFromStyle(Typeface.NORMAL);
                }
                // A value starting with "fonts" is loaded as an asset path. Any other value is a
                // system family name created in the chosen style.
                if (!owner.fontFamily.startsWith("fonts")) {
                    font = Typeface.create(owner.fontFamily, typeface.getStyle());
                } else {
                    try {
                        font = Typeface.createFromAsset(context.getAssets(), owner.fontFamily);
                    } catch (Exception e) {
                        // If the asset font fails to load, the code falls back to the plain style
                        // typeface and reports the error.
                        font = typeface;
                        DebugLog.debug("InlineMessageLayout", "", e);
                        ApxController.getInstance().reportError("ON_ATCH_TO_WND_TYPFC_INLINE", e);
                    }
                }
                body.setTypeface(font);
            }
            arrow = new ArrowBackground(owner);
            messageView.setBackgroundDrawable(arrow);
            messageView.setPadding(padding, padding, padding, padding);
            // Alpha is applied only within (0,1]. The default of 0, or any value outside that
            // range, leaves the view opaque.
            if (owner.alpha > 0 && owner.alpha <= 1) {
                messageView.setAlpha((float) owner.alpha);
            }
            // densityDpi / 160, so 420 dpi gives 2.625 and 120 dpi gives 0.75. Margin and padding
            // values are multiplied by this factor.
            double density = getContext().getResources().getDisplayMetrics().densityDpi / 160.0;
            // Padding and margins apply to the text body, not the bubble. For example, a padding
            // of 8 at 420 dpi becomes (int)(8*2.625)=21 pixels.
            if (hasPadding) {
                body.setPadding(
                        (int) (paddingLeft * density),
                        (int) (paddingTop * density),
                        (int) (paddingRight * density),
                        (int) (paddingBottom * density)
                );
            }
            if (hasMargins) {
                FrameLayout.LayoutParams marginParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                );
                marginParams.setMargins(
                        (int) (marginLeft * density),
                        (int) (marginTop * density),
                        (int) (marginRight * density),
                        (int) (marginBottom * density)
                );
                body.setLayoutParams(marginParams);
            }
            RelativeLayout messageButtonViewGroup = (RelativeLayout) messageView.findViewById(R.id.buttons);
            // With buttons present, they are laid out "separated" and their clicks route to
            // onButtonClick. The minimum text width becomes the full screen width, which makes the
            // bubble span the screen.
            if (null != buttons && buttons.size() > 0) {
                if (null != messageButtonViewGroup) {
                    ButtonsLayout messageButtonsLayout = messageButtonViewGroup.findViewById(R.id.buttonsLayout);
                    messageButtonsLayout.setButtons(buttons, "separated", true);
                    messageButtonsLayout.setButtonOnClickListener(this);
                    messageButtonViewGroup.setVisibility(View.VISIBLE);
                    body.setMinWidth(screenWidth);
                }
            } else {
                messageButtonViewGroup.setVisibility(View.GONE);
            }
            // The message is added last. From this point onMeasure measures it and onLayout
            // positions it.
            addView(messageView);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int mode = MeasureSpec.getMode(widthMeasureSpec);
            int modeH = MeasureSpec.getMode(heightMeasureSpec);
            int sizeW = MeasureSpec.getSize(widthMeasureSpec);
            int sizeH = MeasureSpec.getSize(heightMeasureSpec);
            if (mode == MeasureSpec.UNSPECIFIED) {
                sizeW = 0;
            }
            if (modeH == MeasureSpec.UNSPECIFIED) {
                sizeH = 0;
            }
            if (messageView != null) {
                if (messageView.getVisibility() != GONE) {
                    int tw = MeasureSpec.makeMeasureSpec(sizeW, MeasureSpec.AT_MOST);
                    int th = MeasureSpec.makeMeasureSpec(sizeH, MeasureSpec.AT_MOST);

                    // The message view may take at most the available size
                    messageView.measure(tw, th);
                } else {
                    sizeW = sizeH = 0;
                }
            }

            setMeasuredDimension(sizeW, sizeH);
        }

        @Override
        public void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            if (messageView != null) {
                // The measured width and height are passed as right and bottom. This sizes the
                // message correctly only while its left and top stay 0, and its visible position
                // comes from the translation in layoutPopup.
                messageView.layout(messageView.getLeft(), messageView.getTop(),
                        messageView.getMeasuredWidth(), messageView.getMeasuredHeight());
            }
            // Placement is recomputed only when the overlay's bounds change, from fresh anchor
            // bounds taken in screen coordinates.
            if (changed) {
                if (anchorView != null) {
                    anchorView.getHitRect(hitRectOnLayout);
                    anchorView.getLocationOnScreen(location);
                    hitRectOnLayout.offsetTo(location[0], location[1]);
                    anchorRect.set(hitRectOnLayout);
                }
                if (messageView != null) {
                    updatePositions();
                }
            }
        }

        /**
         * Puts the preferred placement first, followed by the rest in LEFT, RIGHT, TOP, BOTTOM,
         * CENTER order. BOTTOM gives [BOTTOM, LEFT, RIGHT, TOP, CENTER]. Each call also records an
         * "inline_shown" event and removes the campaign message.
         */
        private void updatePositions() {
            sortedPositions.clear();
            sortedPositions.addAll(positions);
            sortedPositions.remove(position); // make suggested position first
            sortedPositions.add(0, position);

            layoutPopup(sortedPositions);

            ApxController.getInstance().trackMessageOpened("inline_shown", campaignId);
            ApxController.getInstance().removeMessage(campaignId);
        }

        private final List<Placement> positions = new ArrayList<>(
                Arrays.asList(Placement.LEFT, Placement.RIGHT, Placement.TOP,
                        Placement.BOTTOM, Placement.CENTER));

        private final List<Placement> sortedPositions = new ArrayList<>(positions);

        /**
         * Takes placements from the front of the list and recurses whenever clampToScreen reports
         * that the candidate runs past the screen bottom. An empty list does nothing. CENTER sets
         * no rectangle, so it reuses whatever rectangle the previous attempt left after clamping.
         */
        private void layoutPopup(List<Placement> possible) {
            // compute the popup position
            final int w = messageView.getWidth();
            final int h = messageView.getHeight();
            final int statusBarHeight = screenRect.top;
            Placement positionTye;
            if (possible.size() >= 1) {
                positionTye = possible.remove(0);
                if (positionTye == Placement.TOP) {
                    // The bubble is centred horizontally above the anchor. With w=400, h=200 and
                    // an anchor of (100,500)-(300,600), centerX is 200, giving (0,300)-(400,500).
                    popupRect.set(anchorRect.centerX() - w / 2, anchorRect.top - h, anchorRect.centerX() + w / 2, anchorRect.top);
                    if (clampToScreen(statusBarHeight)) {
                        layoutPopup(possible);
                        return;
                    }
                } else if (positionTye == Placement.BOTTOM) {
                    // The top sits 5 px above the anchor's bottom, so the bubble overlaps the
                    // anchor slightly and is h+5 tall.
                    popupRect.set(anchorRect.centerX() - w / 2, anchorRect.bottom - 5, anchorRect.centerX() + w / 2, anchorRect.bottom + h);
                    if (clampToScreen(statusBarHeight)) {
                        layoutPopup(possible);
                        return;
                    }
                } else if (positionTye == Placement.LEFT) {
                    popupRect.set(anchorRect.left - w, anchorRect.centerY() - h / 2, anchorRect.left, anchorRect.centerY() + h / 2);
                    if (clampToScreen(statusBarHeight)) {
                        layoutPopup(possible);
                        return;
                    }
                } else if (positionTye == Placement.RIGHT) {
                    popupRect.set(anchorRect.right, anchorRect.centerY() - h / 2, anchorRect.right + w, anchorRect.centerY() + h / 2);
                    if (clampToScreen(statusBarHeight)) {
                        layoutPopup(possible);
                        return;
                    }
                }

                // popupRect is in screen coordinates. Its top-left becomes the message's
                // translation from the overlay's origin.
                messageView.setTranslationX(popupRect.left);
                messageView.setTranslationY(popupRect.top);

                if (arrow != null) {
                    computeArrowPoint(positionTye, arrowPoint);
                    arrow.setArrowTarget(arrowPoint, padding);
                }

                // The animation follows the preferred placement, not the one actually chosen. TOP
                // and BOTTOM swing along Y, and the others along X.
                if (owner.animated && !owner.animationType.isEmpty()) {
                    // A running animator is cancelled so that a repeated layout does not stack
                    // infinite animations.
                    if (animator != null)
                        animator.cancel();

                    int animation = (this.position == Placement.TOP || this.position == Placement.BOTTOM) ? 2 : 1;
                    String axis = animation == 1 ? "translationX" : "translationY";
                    switch (owner.animationType) {
                        case "bounce":
                        case "cycle":
                            // Moves the whole overlay between -4 and +4 pixels, reversing forever.
                            animator = ObjectAnimator.ofFloat(this, axis, -4, 4);
                            animator.setDuration(owner.animationDuration);
                            animator.setInterpolator(new AccelerateDecelerateInterpolator());
                            animator.setRepeatMode(ValueAnimator.REVERSE);
                            animator.setRepeatCount(ValueAnimator.INFINITE);
                            animator.start();
                            break;
                        case "blink":
                            this.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(context, R.anim.blink_lo));
                            break;
                        // These types start no animation.
                        case "slide":
                        case "fade":
                            break;
                    }
                }
            }
        }

        /**
         * Picks a point 20 px beyond the anchor edge that faces the bubble, or the anchor's centre
         * for CENTER. It then converts that point to bubble-relative coordinates and shifts it
         * back by padding/2 (15) along the edge. For a BOTTOM bubble at left 0 with anchor centerX
         * 200, x becomes 185.
         */
        void computeArrowPoint(Placement positionType, Point target) {
            // get the point the arrow should point at
            if (positionType == Placement.BOTTOM) {
                target.x = anchorRect.centerX();
                target.y = anchorRect.bottom + 20;
            } else if (positionType == Placement.TOP) {
                target.x = anchorRect.centerX();
                target.y = anchorRect.top - 20;
            } else if (positionType == Placement.RIGHT) {
                target.x = anchorRect.right + 20;
                target.y = anchorRect.centerY();
            } else if (positionType == Placement.LEFT) {
                target.x = anchorRect.left - 20;
                target.y = anchorRect.centerY();
            } else if (positionType == Placement.CENTER) {
                target.x = anchorRect.centerX();
                target.y = anchorRect.centerY();
            }
            target.x -= popupRect.left; // relative to popup rect
            target.y -= popupRect.top;

            if (positionType == Placement.LEFT || positionType == Placement.RIGHT) {
                target.y -= padding / 2;
            } else if (positionType == Placement.TOP || positionType == Placement.BOTTOM) {
                target.x -= padding / 2;
            }
        }

        /**
         * Horizontal overflow and a top above the status-bar line are corrected by shifting
         * popupRect. Only overflow past the screen bottom returns true, which makes layoutPopup
         * try the next placement.
         */
        private boolean clampToScreen(int statusBarHeight) {
            boolean endsAtScreenBottom = false;
            final int adjustment = arrowOffset;
            // The containment test is inset by arrowOffset on every side. A popup whose edge pokes
            // at most that far outside the screen counts as contained and is not moved.
            if (!screenRect.contains(popupRect.left + adjustment, popupRect.top + adjustment,
                    popupRect.right - adjustment, popupRect.bottom - adjustment)) {
                // Horizontal adjustment
                if (popupRect.right > screenRect.right) {
                    popupRect.offset(screenRect.right - popupRect.right, 0);
                } else if (popupRect.left < screenRect.left) {
                    // Shifting by -left puts the left edge at 0, which assumes the screen
                    // rectangle starts at x 0, as getRectSize's rectangle does.
                    popupRect.offset(-popupRect.left, 0);
                }
                // Vertical adjustment
                if (popupRect.bottom > screenRect.bottom) {
                    endsAtScreenBottom = true;
                } else if (popupRect.top < statusBarHeight) {
                    popupRect.offset(0, statusBarHeight - popupRect.top);
                }
            }
            return endsAtScreenBottom;
        }

        @Override
        public void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The overlay never claims a touch, so the decor view offers touches to the views
            // beneath it.
            return false;
        }

        /**
         * Posted on the main handler with the auto-dismiss delay. onAttachedToWindow removes it
         * before posting again.
         */
        private Runnable dismissTask = new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        };

        public void hide() {
            if (!removed) {
                DebugLog.debug("InlineMessageLayout", "remove: ");
                setVisibility(INVISIBLE);
                removed = true;
                removeFromParent();
            }
        }

        /**
         * Unlike hide(), this also disables IN_LINE messages and records "inline_dismissed". Each
         * call records the event again, even after the overlay is already removed.
         */
        public void dismiss() {
            hide();
            ApxController.getInstance().setInAppEnabled("IN_LINE", false);
            ApxController.getInstance().trackMessageOpened("inline_dismissed", campaignId);
        }

        private void removeFromParent() {
            ViewParent parent = getParent();
            if (null != parent && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(this);
            }
        }

        /**
         * These values are read only in renderMessage, so they must be set before the view is
         * attached. They are scaled by the density factor.
         */
        public void setMargins(double top, double left, double bottom, double right) {
            hasMargins = true;
            InlineMessage.this.marginTop = top;
            InlineMessage.this.marginLeft = left;
            InlineMessage.this.marginBottom = bottom;
            InlineMessage.this.marginRight = right;
        }

        /**
         * Overloads View.setPadding with doubles. It only stores values on the owner, which
         * renderMessage later scales and applies to the text body.
         */
        public void setPadding(double top, double left, double bottom, double right) {
            hasPadding = true;
            InlineMessage.this.paddingTop = top;
            InlineMessage.this.paddingLeft = left;
            InlineMessage.this.paddingBottom = bottom;
            InlineMessage.this.paddingRight = right;
        }

        /**
         * Bubble background drawn as one closed path: a rounded rectangle inset by arrowOffset on
         * each side, with a triangular arrow reaching out to the drawable's bounds on the side
         * facing the anchor.
         */
        private class ArrowBackground extends Drawable {

            private float radius;
            private Path path;
            private Point arrowTarget;
            private Paint fillPaint;
            private Paint strokePaint;
            private int arrowOffset;

            ArrowBackground(InlineMessage owner) {
                this.radius = 12;
                this.path = new Path();
                // A null background color leaves no fill paint, so the bubble body is not filled.
                if (owner.backgroundColor != null) {
                    this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    this.fillPaint.setColor(Color.parseColor(owner.backgroundColor));
                    this.fillPaint.setStyle(Paint.Style.FILL);
                }
                if (owner.borderColor != null) {
                    this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    this.strokePaint.setColor(Color.parseColor(owner.borderColor));
                    this.strokePaint.setStyle(Paint.Style.STROKE);
                    this.strokePaint.setStrokeWidth(owner.borderWidth);
                }
                if (owner.hasCornerRadius)
                    this.radius = owner.cornerRadius;
                this.path = new Path();
            }

            @Override
            public void draw(@NonNull Canvas canvas) {
                // The fill is drawn first and the stroke after it, so the border sits on top of
                // the fill.
                if (fillPaint != null)
                    canvas.drawPath(path, fillPaint);
                if (strokePaint != null)
                    canvas.drawPath(path, strokePaint);
            }

            @Override
            public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {

            }

            @Override
            public void setColorFilter(@Nullable ColorFilter colorFilter) {

            }

            @Override
            public int getOpacity() {
                // The rounded corners and the arrow area leave transparent pixels.
                return PixelFormat.TRANSLUCENT;
            }

            @Override
            public void onBoundsChange(Rect bounds) {
                super.onBoundsChange(bounds);
                // The path is rebuilt whenever the view resizes its background, using the last
                // target given to setArrowTarget.
                buildPath(bounds);
            }

            void buildPath(Rect bounds) {
                final int arrowHorizontalOffset = arrowOffset;
                final int arrowVerticalOffset = arrowOffset;
                int left = bounds.left + arrowHorizontalOffset;
                int right = bounds.right - arrowHorizontalOffset;
                int top = bounds.top + arrowVerticalOffset;
                int bottom = bounds.bottom - arrowVerticalOffset;
                // This writes into the overlay's shared arrowPoint, clamped to the inset body, so
                // the arrow never starts outside the rounded rectangle's span.
                arrowPoint.set(arrowTarget.x, arrowTarget.y);
                if (arrowPoint.x < left) arrowPoint.x = left;
                if (arrowPoint.x > right) arrowPoint.x = right;
                if (arrowPoint.y < top) arrowPoint.y = top;
                if (arrowPoint.y > bottom) arrowPoint.y = bottom;

                path.reset();
                // top horizontal line
                path.moveTo(left + radius, top);
                // A BOTTOM bubble lies below the anchor, so its arrow rises from the top edge to
                // bounds.top. The other three sides follow the same rule: TOP uses the bottom
                // edge, LEFT the right edge and RIGHT the left edge.
                if (position == Placement.BOTTOM) {
                    path.lineTo(left + arrowPoint.x - arrowHalfWidth, top);
                    path.lineTo(left + arrowPoint.x, bounds.top);
                    path.lineTo(left + arrowPoint.x + arrowHalfWidth, top);
                }
                path.lineTo(right - radius, top);

                // top-right corner
                path.quadTo(right, top, right, top + radius);

                // right vertical line
                if (position == Placement.LEFT) {
                    path.lineTo(right, top + arrowPoint.y - arrowHalfWidth);
                    path.lineTo(bounds.right, top + arrowPoint.y);
                    path.lineTo(right, top + arrowPoint.y + arrowHalfWidth);
                }
                path.lineTo(right, bottom - radius);

                // bottom-right corner
                path.quadTo(right, bottom, right - radius, bottom);
                // bottom horizontal line
                if (position == Placement.TOP) {
                    path.lineTo(left + arrowPoint.x + arrowHalfWidth, bottom);
                    path.lineTo(left + arrowPoint.x, bounds.bottom);
                    path.lineTo(left + arrowPoint.x - arrowHalfWidth, bottom);
                }
                path.lineTo(left + radius, bottom);

                // bottom-left corner
                path.quadTo(left, bottom, left, bottom - radius);

                // left vertical line
                if (position == Placement.RIGHT) {
                    path.lineTo(left, top + arrowPoint.y + arrowHalfWidth);
                    path.lineTo(bounds.left, top + arrowPoint.y);
                    path.lineTo(left, top + arrowPoint.y - arrowHalfWidth);
                }
                path.lineTo(left, top + radius);

                // top-left corner
                path.quadTo(left, top, left + radius, top);
            }

            /**
             * The target is copied because the caller passes the overlay's arrowPoint, which
             * buildPath overwrites with the clamped value. If the bounds are still empty, the path
             * is built later by onBoundsChange.
             */
            void setArrowTarget(Point target, int arrowOffset) {
                this.arrowOffset = arrowOffset;
                if (target != null)
                    this.arrowTarget = new Point(target);
                if (!getBounds().isEmpty()) {
                    buildPath(getBounds());
                    invalidateSelf();
                }
            }
        }

        @Override
        public void onButtonClick(View buttonView, final ButtonConfig button) {
            final ActionConfig action = button.getActionConfig();
            if (null != buttonView && null != action) {
                ActionHandler.handleAction(false, owner.campaignId, getContext(), action, new ActionCallback() {
                    @Override
                    public void execute() {
                        hide();
                    }
                });
            }

        }
    }
}
