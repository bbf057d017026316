/*
 * Runs a bitmap that Glide has loaded through a single GPUImage filter and returns the result to
 * Glide as a pooled bitmap resource. The filter is fixed when the object is built. Each transform
 * call builds a new GPUImage, so nothing carries over from one load to the next. key() is the only
 * input to the disk cache key, equals and hashCode, so Glide's caches treat two instances with the
 * same key as the same transformation.
 */
package com.obrivia.app.features.stitch.transformation;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.security.MessageDigest;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * A Glide transformation that runs the loaded bitmap through one GPUImage filter. Subclasses set
 * the filter up and name their settings in key(), which Glide's caches go by.
 */
public class GPUFilterTransformationApp implements Transformation<Bitmap> {

    private final GPUImageFilter filter;

    public GPUFilterTransformationApp(GPUImageFilter filter) {
        this.filter = filter;
    }

    @NonNull
    @Override
    public Resource<Bitmap> transform(@NonNull Context context, @NonNull Resource<Bitmap> resource, int outWidth, int outHeight) {
        // outWidth and outHeight are not used, so the output has whatever size GPUImage renders
        // from the source bitmap.
        GPUImage gpuImage = new GPUImage(context);
        gpuImage.setImage(resource.get());
        gpuImage.setFilter(filter);
        Bitmap bitmap = gpuImage.getBitmapWithFilterApplied();
        return BitmapResource.obtain(bitmap, Glide.get(context).getBitmapPool());
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    public String key() {
        return getClass().getSimpleName();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(key().getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        // Equality goes by key() alone. Two subclasses whose key() leaves out a filter setting
        // compare equal and share cache entries even when their filters differ.
        return o instanceof GPUFilterTransformationApp && key().equals(((GPUFilterTransformationApp) o).key());
    }

    @Override
    public int hashCode() {
        return key().hashCode();
    }
}
