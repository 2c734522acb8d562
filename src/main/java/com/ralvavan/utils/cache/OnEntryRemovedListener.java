package com.ralvavan.utils.cache;

import android.graphics.Bitmap;

/**
 * Told when a bitmap leaves the memory cache ({@link BitmapCache}).
 */
public interface OnEntryRemovedListener {

    /**
     * @param evicted  true when removed to make room, false when removed or replaced
     * @param key      key of the entry
     * @param oldValue the bitmap removed
     * @param newValue the bitmap replacing it, or null
     */
    void onEntryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue);
}
