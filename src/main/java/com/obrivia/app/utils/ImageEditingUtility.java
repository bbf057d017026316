/*
 * Stateless static helpers that read only pointer indices 0 and 1 of a MotionEvent, in view pixel
 * coordinates.
 */
package com.obrivia.app.utils;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Two-finger gesture math for the image editors: the distance and angle between the first two
 * pointers and their mid point. Callers only use these while two pointers are down.
 */
public class ImageEditingUtility {

    /**
     * Distance in pixels between pointer 0 and pointer 1.
     */
    public static float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        // Example: pointers at (3, 4) and (0, 0) give 5.
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Angle in degrees of the line from pointer 1 to pointer 0, in (-180, 180].
     */
    public static float rotation(MotionEvent event) {
        double deltaX = event.getX(0) - event.getX(1);
        double deltaY = event.getY(0) - event.getY(1);
        // atan2 takes y first. Because screen y grows downward, pointer 0 at (10, 10) and pointer
        // 1 at (0, 0) give 45, a clockwise turn on screen.
        double radians = Math.atan2(deltaY, deltaX);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Writes the point half way between pointer 0 and pointer 1 into point.
     */
    public static void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        // Fills the caller's PointF instead of returning a new one.
        point.set(x / 2, y / 2);
    }
}
