// Stand-in for com.google.android.gms.vision.face.FaceDetector (play-services-vision 17): finds no faces.
package com.google.android.gms.vision.face;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

/**
 * A face detector without its recognition model: every frame holds no face.
 */
public final class FaceDetector extends Detector<Face> {

    public static final int NO_CLASSIFICATIONS = 0;
    public static final int ALL_CLASSIFICATIONS = 1;

    private final int classificationType;

    private FaceDetector(int classificationType) {
        this.classificationType = classificationType;
    }

    public int getClassificationType() {
        return classificationType;
    }

    @Override
    public SparseArray<Face> detect(Frame frame) {
        if (frame == null) {
            throw new IllegalArgumentException("No frame supplied.");
        }
        // Always empty in this stub; the real detector returns the faces its model finds in the
        // frame.
        return new SparseArray<>();
    }

    public static class Builder {

        private int classificationType = NO_CLASSIFICATIONS;

        public Builder(Context context) {
        }

        public Builder setClassificationType(int classificationType) {
            if (classificationType != NO_CLASSIFICATIONS && classificationType != ALL_CLASSIFICATIONS) {
                throw new IllegalArgumentException("Invalid classification type: " + classificationType);
            }
            this.classificationType = classificationType;
            return this;
        }

        public FaceDetector build() {
            return new FaceDetector(classificationType);
        }
    }
}
