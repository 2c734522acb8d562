/*
 * Hook the image loader runs on each decoded bitmap before caching it.
 */
package com.ralvavan.utils.greendroid;

import android.graphics.Bitmap;

/**
 * Transforms an image once loaded, before it is cached and shown.
 */
public interface ImageProcessor {

    Bitmap processImage(Bitmap bitmap);
}
