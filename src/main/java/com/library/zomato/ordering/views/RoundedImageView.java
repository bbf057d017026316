/*
 * Image view that clips its drawing to an oval, to a rounded rectangle, or to a rectangle rounded
 * only at the top, and that can be given a fixed pixel size in code. The size setters request a
 * new layout and the shape setters request a redraw. onMeasure and onDraw read the stored state.
 */
package com.library.zomato.ordering.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView clipped to rounded corners or to an oval, at a size set in code.
 */
public class RoundedImageView extends ImageView {

    /**
     * Values for setType. Any value other than TYPE_TOP_ROUNDED draws all four corners rounded.
     */
    public static final int TYPE_ROUNDED = 0;
    public static final int TYPE_TOP_ROUNDED = 1;

    private int layoutWidth;
    private int layoutHeight;
    private boolean oval;
    private int type = TYPE_ROUNDED;
    private int cornerRadius;
    private final Path clip = new Path();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutWidth(int width) {
        layoutWidth = width;
        requestLayout();
    }

    public void setLayoutHeight(int height) {
        layoutHeight = height;
        requestLayout();
    }

    public void setOval(boolean oval) {
        this.oval = oval;
        invalidate();
    }

    public void setType(int type) {
        this.type = type;
        invalidate();
    }

    public void setCornerRadius(int radius) {
        this.cornerRadius = radius;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sizes must be positive to take effect, and then the parent's measure specs are
        // ignored entirely. Setting only one size leaves normal ImageView measuring.
        if (layoutWidth > 0 && layoutHeight > 0) {
            setMeasuredDimension(layoutWidth, layoutHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF bounds = new RectF(0, 0, getWidth(), getHeight());
        clip.reset();
        if (oval) {
            clip.addOval(bounds, Path.Direction.CW);
        } else if (type == TYPE_TOP_ROUNDED) {
            float r = cornerRadius;
            // The radii array holds x/y pairs for top-left, top-right, bottom-right and
            // bottom-left, so only the two top corners get radius r.
            clip.addRoundRect(bounds, new float[]{r, r, r, r, 0, 0, 0, 0}, Path.Direction.CW);
        } else {
            clip.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        }
        int save = canvas.save();
        // An oval always clips. A rounded shape with radius 0 is drawn unclipped, even though the
        // path was built.
        if (oval || cornerRadius > 0) {
            canvas.clipPath(clip);
        }
        super.onDraw(canvas);
        // Restoring to the saved count removes the clip, so later drawing on the same canvas is
        // not cut.
        canvas.restoreToCount(save);
    }
}
