/*
 * Shrinks pictures for Glide and gives Glide a stable identity for each pair of limits. equals,
 * hashCode and updateDiskCacheKey depend only on ID, maxWidth and maxHeight, so two transforms
 * with the same limits share memory and disk cache entries. The outWidth and outHeight passed in
 * by Glide are ignored; only the constructor's limits decide the size.
 */
package com.obrivia.app.widget;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Glide transformation that scales a picture down to fit inside maxWidth x maxHeight, keeping
 * its aspect ratio. Pictures already small enough are returned unchanged (never scaled up).
 */
public class BitmapTransform extends BitmapTransformation {

    private static final String ID = "com.obrivia.app.widget.BitmapTransform";

    private final int maxWidth;
    private final int maxHeight;

    public BitmapTransform(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap source, int outWidth, int outHeight) {
        int width = source.getWidth();
        int height = source.getHeight();
        // A limit of zero or less turns scaling off.
        if (maxWidth <= 0 || maxHeight <= 0 || (width <= maxWidth && height <= maxHeight)) {
            return source;
        }
        // The smaller ratio keeps both sides in bounds: 4000x3000 into 1280x1280 gives min(0.32,
        // 0.4267) = 0.32, so the result is 1280x960. Math.max keeps a very thin picture at least
        // one pixel wide.
        float ratio = Math.min((float) maxWidth / width, (float) maxHeight / height);
        int targetWidth = Math.max(1, Math.round(width * ratio));
        int targetHeight = Math.max(1, Math.round(height * ratio));
        return Bitmap.createScaledBitmap(source, targetWidth, targetHeight, true);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof BitmapTransform) {
            BitmapTransform other = (BitmapTransform) o;
            return other.maxWidth == maxWidth && other.maxHeight == maxHeight;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + maxWidth * 31 + maxHeight;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(CHARSET));
        messageDigest.update(ByteBuffer.allocate(8).putInt(maxWidth).putInt(maxHeight).array());
    }
}
