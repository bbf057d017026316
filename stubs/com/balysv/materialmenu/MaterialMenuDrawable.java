// Stand-in for com.balysv.materialmenu.MaterialMenuDrawable (Material Menu 2.0).
package com.balysv.materialmenu;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A menu icon in one of four shapes: three bars, an arrow, a cross or a check mark.
 */
public class MaterialMenuDrawable extends Drawable {

    public enum IconState {
        BURGER, ARROW, X, CHECK
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private IconState iconState = IconState.BURGER;

    /**
     * The library's constructors also take a Context and a stroke thickness; this stub takes only
     * the color.
     */
    public MaterialMenuDrawable(int color) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.SQUARE);
    }

    public MaterialMenuDrawable() {
        this(Color.WHITE);
    }

    public IconState getIconState() {
        return iconState;
    }

    /**
     * The shape changes at once, on the next draw. The library's drawable also has
     * animateIconState, which moves between shapes in an animation; this stub doesn't have it.
     */
    public void setIconState(IconState iconState) {
        this.iconState = iconState;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float size = Math.min(b.width(), b.height()) * 0.6f;
        if (size <= 0) {
            return;
        }
        paint.setStrokeWidth(size / 9f);
        float left = b.exactCenterX() - size / 2, right = left + size;
        float top = b.exactCenterY() - size / 2, bottom = top + size;
        float middle = b.exactCenterY();
        switch (iconState) {
            case BURGER:
                canvas.drawLine(left, top + size / 6, right, top + size / 6, paint);
                canvas.drawLine(left, middle, right, middle, paint);
                canvas.drawLine(left, bottom - size / 6, right, bottom - size / 6, paint);
                break;
            case ARROW:
                canvas.drawLine(left, middle, right, middle, paint);
                canvas.drawLine(left, middle, left + size / 2, top, paint);
                canvas.drawLine(left, middle, left + size / 2, bottom, paint);
                break;
            case X:
                canvas.drawLine(left, top, right, bottom, paint);
                canvas.drawLine(left, bottom, right, top, paint);
                break;
            case CHECK:
                canvas.drawLine(left, middle, left + size / 3, bottom - size / 6, paint);
                canvas.drawLine(left + size / 3, bottom - size / 6, right, top + size / 6, paint);
                break;
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
