/*
 * Keeps up to 16 bitmaps keyed by path in an access-ordered map. Callers hand a bitmap back with
 * add and later take one out with remove, either by its path or by its exact pixel size. One
 * shared instance comes from getInstance, and releaseInstance empties and drops it. Every access
 * to the map happens under the instance's lock.
 */
package com.ralvavan.utils.cache;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Pool of bitmaps no longer shown, kept by file path so a later decode can reuse their memory.
 */
public class ReusedBitmapCache {

    private static final int MAX_ENTRIES = 16;

    private static ReusedBitmapCache sInstance;

    /**
     * The third argument true makes get and put move an entry to the end, so removeEldestEntry
     * drops the least recently used entry; with MAX_ENTRIES at 16, a 17th distinct path evicts the
     * oldest.
     */
    private final LinkedHashMap<String, Bitmap> _bitmaps = new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            return size() > MAX_ENTRIES;
        }
    };

    public static synchronized ReusedBitmapCache getInstance() {
        if (sInstance == null) {
            sInstance = new ReusedBitmapCache();
        }
        return sInstance;
    }

    /**
     * Empties the pool and forgets it.
     */
    public static synchronized void releaseInstance() {
        if (sInstance != null) {
            // releaseInstance holds the class lock while add and remove hold the instance lock, so
            // clearing also takes the instance lock and cannot run in the middle of an add or a
            // remove.
            synchronized (sInstance) {
                sInstance._bitmaps.clear();
            }
        }
        sInstance = null;
    }

    public synchronized void add(String path, Bitmap bitmap) {
        // Only bitmaps that are mutable and not recycled are kept, and a second add for the same
        // path replaces the first bitmap.
        if (path != null && bitmap != null && !bitmap.isRecycled() && bitmap.isMutable()) {
            _bitmaps.put(path, bitmap);
        }
    }

    /**
     * Takes the bitmap kept for the path out of the pool; null when none.
     */
    public synchronized Bitmap remove(String path) {
        Bitmap bitmap = _bitmaps.remove(path);
        return bitmap == null || bitmap.isRecycled() ? null : bitmap;
    }

    /**
     * Takes a bitmap of the size out of the pool, the one of the path first; null when none.
     */
    public synchronized Bitmap remove(String path, int width, int height) {
        // The path's own bitmap is tried first, and this get also refreshes its place in the
        // order. Otherwise the scan runs from least to most recently used, so the oldest fitting
        // bitmap is taken; for example, a 100x200 request whose path holds a 50x50 bitmap falls
        // through to the scan.
        Bitmap own = _bitmaps.get(path);
        if (fits(own, width, height)) {
            _bitmaps.remove(path);
            return own;
        }
        Iterator<Map.Entry<String, Bitmap>> it = _bitmaps.entrySet().iterator();
        while (it.hasNext()) {
            Bitmap bitmap = it.next().getValue();
            if (fits(bitmap, width, height)) {
                it.remove();
                return bitmap;
            }
        }
        return null;
    }

    private static boolean fits(Bitmap bitmap, int width, int height) {
        return bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() == width && bitmap.getHeight() == height;
    }
}
