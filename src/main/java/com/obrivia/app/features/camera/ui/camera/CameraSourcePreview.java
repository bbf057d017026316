/*
 * Hosts a SurfaceView for a CameraSource and starts the camera only once both a start request and
 * a live surface exist. Two flags track those conditions, and startIfReady is tried from start,
 * from surface creation and from every layout pass. Layout sizes the surface from the camera's
 * chosen preview size.
 */
package com.obrivia.app.features.camera.ui.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.obrivia.app.features.camera.CameraSource;

import java.io.IOException;

/**
 * The view a CameraSource shows its preview in. start() may come before the surface exists: the
 * camera then starts as soon as it does. The preview is scaled to fill the view.
 */
public class CameraSourcePreview extends ViewGroup {

    private static final String TAG = "CameraSourcePreview";

    private final SurfaceView mSurfaceView;

    /**
     * Set by start and cleared once the camera has actually started, so a later layout pass
     * doesn't start it again.
     */
    private boolean mStartRequested;

    /**
     * Tracks the surface's lifetime; a start request waits while it is false.
     */
    private boolean mSurfaceAvailable;

    private CameraSource mCameraSource;

    public CameraSourcePreview(Context context) {
        this(context, null);
    }

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStartRequested = false;
        mSurfaceAvailable = false;

        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(mSurfaceView);
    }

    public void start(CameraSource cameraSource) throws IOException {
        // A null source stops the current one and clears the reference; a non-null source replaces
        // the reference and asks to start.
        if (cameraSource == null) {
            stop();
        }

        mCameraSource = cameraSource;

        if (mCameraSource != null) {
            mStartRequested = true;
            startIfReady();
        }
    }

    public void stop() {
        if (mCameraSource != null) {
            mCameraSource.stop();
        }
    }

    private void startIfReady() throws IOException {
        if (mStartRequested && mSurfaceAvailable) {
            // requestLayout follows the start because the preview size exists only after the
            // camera opens, and onLayout uses it for the surface size.
            mCameraSource.start(mSurfaceView.getHolder());
            requestLayout();
            mStartRequested = false;
        }
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surface) {
            mSurfaceAvailable = true;
            try {
                startIfReady();
            } catch (IOException e) {
                Log.e(TAG, "Could not start camera source.", e);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surface) {
            // Only the flag changes; a start requested later waits for the next surfaceCreated.
            mSurfaceAvailable = false;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Used until the camera reports a preview size, for example before the first start.
        int previewWidth = 320;
        int previewHeight = 240;
        if (mCameraSource != null) {
            Camera.Size size = mCameraSource.getPreviewSize();
            if (size != null) {
                previewWidth = size.width;
                previewHeight = size.height;
            }
        }

        // the camera's sizes are landscape: swap them for a portrait screen
        if (isPortraitMode()) {
            int tmp = previewWidth;
            previewWidth = previewHeight;
            previewHeight = tmp;
        }

        final int viewWidth = right - left;
        final int viewHeight = bottom - top;

        // scale to fill the view, keeping the aspect ratio; what overflows is cut off centred
        float widthRatio = (float) viewWidth / (float) previewWidth;
        float heightRatio = (float) viewHeight / (float) previewHeight;
        float ratio = Math.max(widthRatio, heightRatio);
        int childWidth = (int) (previewWidth * ratio);
        int childHeight = (int) (previewHeight * ratio);
        int childLeft = (viewWidth - childWidth) / 2;
        int childTop = (viewHeight - childHeight) / 2;

        for (int i = 0; i < getChildCount(); ++i) {
            getChildAt(i).layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
        }

        // Layout is the third trigger, covering a start requested while the view wasn't laid out
        // yet.
        try {
            startIfReady();
        } catch (IOException e) {
            Log.e(TAG, "Could not start camera source.", e);
        }
    }

    private boolean isPortraitMode() {
        int orientation = getContext().getResources().getConfiguration().orientation;
        // Anything not landscape, including an undefined orientation, counts as portrait.
        return orientation != Configuration.ORIENTATION_LANDSCAPE;
    }
}
