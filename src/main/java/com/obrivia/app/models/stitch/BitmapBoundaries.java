/*
 * Fixed rectangle that is set only through the constructor; being Serializable lets lists of it
 * travel inside StitchFilterObject.
 */
package com.obrivia.app.models.stitch;

import java.io.Serializable;

/**
 * A rectangle cut out of a bitmap.
 */
public class BitmapBoundaries implements Serializable {

    private int x;
    private int y;
    private int width;
    private int height;

    /**
     * Values are stored with no checks, and the rectangle spans x to x+width-1, so x=10 with
     * width=100 covers columns 10 to 109.
     */
    public BitmapBoundaries(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
