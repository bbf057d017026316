// Stand-in for com.google.android.gms.vision.face.Face (play-services-vision 17).
package com.google.android.gms.vision.face;

import android.graphics.PointF;

/**
 * A face found in a frame.
 */
public class Face {

    public static final float UNCOMPUTED_PROBABILITY = -1.0f;

    private final int id;
    private final PointF position;
    private final float width;
    private final float height;

    public Face(int id, PointF position, float width, float height) {
        this.id = id;
        this.position = position;
        this.width = width;
        this.height = height;
    }

    public int getId() {
        return id;
    }

    public PointF getPosition() {
        return position;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getIsSmilingProbability() {
        // Always -1 in this stub; the real Face gives a probability when classification is
        // enabled.
        return UNCOMPUTED_PROBABILITY;
    }

    public float getIsLeftEyeOpenProbability() {
        return UNCOMPUTED_PROBABILITY;
    }

    public float getIsRightEyeOpenProbability() {
        return UNCOMPUTED_PROBABILITY;
    }
}
