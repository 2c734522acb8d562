/*
 * Ties the image loader's process-wide memory cache to the system memory callbacks. The cache is
 * emptied on low memory and on trims of moderate level or above.
 */
package com.ralvavan.utils.greendroid;

import android.app.Application;
import android.content.ComponentCallbacks2;

/**
 * Application owning the memory cache of the images loaded by the image views, emptied when the
 * system runs low on memory.
 */
public abstract class GDApplication extends Application {

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        ImageLoader.clearMemoryCache();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
            ImageLoader.clearMemoryCache();
        }
    }
}
