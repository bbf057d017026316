// Stand-in for Fresco 1.x (com.facebook.fresco): the image address a drawee view shows.
package com.facebook.drawee.controller;

import android.net.Uri;

/**
 * This class is concrete here, unlike Fresco's abstract controller.
 */
public class AbstractDraweeController {
    private final Uri uri;
    private final boolean autoPlayAnimations;

    public AbstractDraweeController(Uri uri, boolean autoPlayAnimations) {
        this.uri = uri;
        this.autoPlayAnimations = autoPlayAnimations;
    }

    public Uri getUri() {
        return uri;
    }
}
