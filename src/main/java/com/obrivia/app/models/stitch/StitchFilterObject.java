/*
 * Value object filled once by its constructor and then only read. Its fields are Strings and an
 * ArrayList of Serializable BitmapBoundaries, so the whole object can be written with Java
 * serialization.
 */
package com.obrivia.app.models.stitch;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A stitch filter chosen by the user: the cut-outs and the thumbnail and preview URLs.
 */
public class StitchFilterObject implements Serializable {

    private ArrayList<BitmapBoundaries> bitmapBoundaries;
    private String thumb;
    private String preview;

    public StitchFilterObject(ArrayList<BitmapBoundaries> bitmapBoundaries, String thumb, String preview) {
        this.bitmapBoundaries = bitmapBoundaries;
        this.thumb = thumb;
        this.preview = preview;
    }

    /**
     * Returns the same list that was passed to the constructor, so a change made through either
     * reference is seen by both.
     */
    public ArrayList<BitmapBoundaries> getBitmapBoundaries() {
        return bitmapBoundaries;
    }

    public String getThumb() {
        return thumb;
    }

    public String getPreview() {
        return preview;
    }
}
