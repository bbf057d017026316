/*
 * Lets a caller react each time a fetched bitmap is displayed.
 */
package com.library.zomato.ordering.imaging;

/**
 * Hears when ImageLoader has put an image into its view.
 */
public interface ImageConfig {

    void onImageLoaded();
}
