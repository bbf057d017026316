/*
 * Opens one device camera through the old Camera API and streams its preview into a given
 * SurfaceHolder. The Builder fills a single instance with the detector, facing, preview size and
 * frame rate; start opens the camera, stop closes it, and release also frees the detector. The
 * preview size, frame rate and rotation are chosen when the camera opens, and all camera state
 * changes under one lock.
 */
package com.obrivia.app.features.camera;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.android.gms.vision.Detector;

import java.io.IOException;
import java.util.List;

/**
 * Runs one device camera into a preview surface, with the preview size and frame rate closest to
 * those asked for. It is built together with the detector meant for its frames and releases that
 * detector with itself; no caller reads detections from it, so frames are not handed on.
 */
public class CameraSource {

    /**
     * Same values as CameraInfo's facing constants, so setFacing and getIdForRequestedCamera
     * compare them directly.
     */
    public static final int CAMERA_FACING_BACK = CameraInfo.CAMERA_FACING_BACK;

    public static final int CAMERA_FACING_FRONT = CameraInfo.CAMERA_FACING_FRONT;

    private static final String TAG = "CameraSource";

    /**
     * Used only to reach the window service for the display rotation.
     */
    private Context mContext;

    /**
     * Guards mCamera, so start, stop and release don't interleave across threads.
     */
    private final Object mCameraLock = new Object();

    private Camera mCamera;

    private int mFacing = CAMERA_FACING_BACK;

    /**
     * Set when the camera opens and cleared by stop; the preview view reads it to size itself.
     */
    private Camera.Size mPreviewSize;

    private float mRequestedFps = 30.0f;

    private int mRequestedPreviewWidth = 1024;

    private int mRequestedPreviewHeight = 768;

    private Detector<?> mDetector;

    /**
     * Every setter changes the same instance that build returns, so setters called after build
     * still affect that source.
     */
    public static class Builder {

        private final CameraSource mCameraSource = new CameraSource();

        /**
         * Both arguments are required; the detector is kept only so that release can free it.
         */
        public Builder(Context context, Detector<?> detector) {
            if (context == null) {
                throw new IllegalArgumentException("No context supplied.");
            }
            if (detector == null) {
                throw new IllegalArgumentException("No detector supplied.");
            }
            mCameraSource.mContext = context;
            mCameraSource.mDetector = detector;
        }

        public Builder setRequestedFps(float fps) {
            // Any rate above zero is accepted; the nearest supported range is picked later.
            if (fps <= 0) {
                throw new IllegalArgumentException("Invalid fps: " + fps);
            }
            mCameraSource.mRequestedFps = fps;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            // large enough for any screen, small enough to keep a frame in memory
            final int MAX = 1000000;
            if ((width <= 0) || (width > MAX) || (height <= 0) || (height > MAX)) {
                throw new IllegalArgumentException("Invalid preview size: " + width + "x" + height);
            }
            mCameraSource.mRequestedPreviewWidth = width;
            mCameraSource.mRequestedPreviewHeight = height;
            return this;
        }

        public Builder setFacing(int facing) {
            // Only the two facing constants are accepted.
            if ((facing != CAMERA_FACING_BACK) && (facing != CAMERA_FACING_FRONT)) {
                throw new IllegalArgumentException("Invalid camera: " + facing);
            }
            mCameraSource.mFacing = facing;
            return this;
        }

        public CameraSource build() {
            return mCameraSource;
        }
    }

    /**
     * Stops the camera and releases the detector. The source cannot be started again.
     */
    public void release() {
        // Stop runs inside the same lock, so no start can slip in between stopping the camera and
        // dropping the detector.
        synchronized (mCameraLock) {
            stop();
            if (mDetector != null) {
                mDetector.release();
                mDetector = null;
            }
        }
    }

    /**
     * Opens the camera and starts its preview into the surface. Does nothing when already started.
     */
    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        synchronized (mCameraLock) {
            // A second start while a camera is open keeps the old camera and surface.
            if (mCamera != null) {
                return this;
            }
            // An IOException from createCamera propagates before mCamera is set, so the source
            // stays stopped.
            mCamera = createCamera();
            mCamera.setPreviewDisplay(surfaceHolder);
            mCamera.startPreview();
        }
        return this;
    }

    /**
     * Stops the preview and frees the camera for other apps. The source can be started again.
     */
    public void stop() {
        synchronized (mCameraLock) {
            // Cleared even when no camera is open, so a stopped source never reports a stale size.
            mPreviewSize = null;
            if (mCamera != null) {
                mCamera.stopPreview();
                // A failure to detach the surface is only logged, so the camera is still released.
                try {
                    mCamera.setPreviewDisplay(null);
                } catch (Exception e) {
                    Log.e(TAG, "Failed to clear camera preview: " + e);
                }
                mCamera.release();
                mCamera = null;
            }
        }
    }

    public Camera.Size getPreviewSize() {
        return mPreviewSize;
    }

    public int getCameraFacing() {
        return mFacing;
    }

    /**
     * The id of the first camera facing the given way, or -1 when there is none.
     */
    public static int getIdForRequestedCamera(int facing) {
        CameraInfo cameraInfo = new CameraInfo();
        // Cameras are scanned in id order and the first with the wanted facing wins.
        for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    private Camera createCamera() throws IOException {
        int requestedCameraId = getIdForRequestedCamera(mFacing);
        if (requestedCameraId == -1) {
            throw new IOException("Could not find requested camera.");
        }
        Camera camera = Camera.open(requestedCameraId);
        if (camera == null) {
            throw new IOException("Could not open requested camera.");
        }

        Camera.Parameters parameters = camera.getParameters();
        Camera.Size previewSize = selectPreviewSize(parameters.getSupportedPreviewSizes(), mRequestedPreviewWidth, mRequestedPreviewHeight);
        // Sizes and rates are chosen from what this camera reports; a null list leaves the
        // camera's own default.
        int[] fpsRange = selectPreviewFpsRange(parameters.getSupportedPreviewFpsRange(), mRequestedFps);
        if (previewSize != null) {
            mPreviewSize = previewSize;
            parameters.setPreviewSize(previewSize.width, previewSize.height);
        }
        if (fpsRange != null) {
            parameters.setPreviewFpsRange(fpsRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX], fpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
        }

        // Must run before setParameters, since it writes the picture rotation into the same
        // parameters.
        setRotation(camera, parameters, requestedCameraId);

        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous video focus is set only when the camera lists it; otherwise the default focus
        // mode stays.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }

        // All chosen settings are applied in one call here.
        camera.setParameters(parameters);
        return camera;
    }

    /**
     * The supported size whose width and height differ least in sum from the ones asked for.
     */
    static Camera.Size selectPreviewSize(List<Camera.Size> sizes, int desiredWidth, int desiredHeight) {
        if (sizes == null) {
            return null;
        }
        Camera.Size selected = null;
        int minDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            // Example: asking for 1024x768, 1280x720 scores 256 + 48 = 304 and 960x720 scores 64 +
            // 48 = 112, so 960x720 wins.
            int diff = Math.abs(size.width - desiredWidth) + Math.abs(size.height - desiredHeight);
            // Strict comparison keeps the first of several equally close sizes.
            if (diff < minDiff) {
                selected = size;
                minDiff = diff;
            }
        }
        return selected;
    }

    /**
     * The supported fps range (in thousandths of a frame per second) whose ends lie closest to the
     * rate asked for.
     */
    static int[] selectPreviewFpsRange(List<int[]> ranges, float desiredPreviewFps) {
        if (ranges == null) {
            return null;
        }
        // Camera ranges are in thousandths, so 30 fps becomes 30000; against it [15000, 30000]
        // scores 15000 and [30000, 30000] scores 0.
        int desiredPreviewFpsScaled = (int) (desiredPreviewFps * 1000.0f);
        int[] selectedFpsRange = null;
        int minDiff = Integer.MAX_VALUE;
        for (int[] range : ranges) {
            int deltaMin = desiredPreviewFpsScaled - range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX];
            int deltaMax = desiredPreviewFpsScaled - range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX];
            int diff = Math.abs(deltaMin) + Math.abs(deltaMax);
            if (diff < minDiff) {
                selectedFpsRange = range;
                minDiff = diff;
            }
        }
        return selectedFpsRange;
    }

    /**
     * Turns the preview upright for the current screen rotation (mirrored for a front camera).
     */
    private void setRotation(Camera camera, Camera.Parameters parameters, int cameraId) {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int degrees = 0;
        // Maps the screen rotation to degrees; an unknown value is logged and counts as 0.
        int rotation = windowManager.getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                Log.e(TAG, "Bad rotation value: " + rotation);
        }

        CameraInfo cameraInfo = new CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);

        int angle;
        int displayAngle;
        if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
            // Example: a front camera mounted at 270 on an unrotated screen gives angle 270 and
            // display angle (360 - 270) % 360 = 90; the extra turn undoes the mirroring of the
            // front preview.
            angle = (cameraInfo.orientation + degrees) % 360;
            displayAngle = (360 - angle) % 360;
        } else {
            // Example: a back camera mounted at 90 gives 90 at rotation 0 and (90 - 90 + 360) %
            // 360 = 0 when the screen is turned 90 degrees.
            angle = (cameraInfo.orientation - degrees + 360) % 360;
            displayAngle = angle;
        }

        // The display orientation turns the on-screen preview, and the parameter rotation sets the
        // orientation recorded for pictures.
        camera.setDisplayOrientation(displayAngle);
        parameters.setRotation(angle);
    }
}
