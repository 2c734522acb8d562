/*
 * Keeps up to eight mutable bitmaps for reuse. claim hands back an erased bitmap that matches
 * exactly in size and config, or allocates a new one, and offer adds a bitmap and drops the oldest
 * past the limit. gc recycles them all. Every method is synchronized on the single instance.
 */
package com.github.garlatro.dwiinaar.bitmapmanager;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Bin of mutable bitmaps given back when no longer used, handed out again by {@link #claim} to
 * spare allocations.
 */
public class BitmapBin {

    /**
     * A store of reusable bitmaps.
     */
    public interface BitmapBinImpl {
        Bitmap claim(int width, int height, Bitmap.Config config);

        void offer(Bitmap bitmap);

        void gc();
    }

    /**
     * Past this count, offer recycles the oldest bitmaps.
     */
    private static final int MAX_BITMAPS = 8;

    private static BitmapBin sInstance;

    private final List<Bitmap> _bin = new ArrayList<Bitmap>();

    public static synchronized BitmapBin getInstance() {
        if (sInstance == null) {
            sInstance = new BitmapBin();
        }
        return sInstance;
    }

    /**
     * A mutable bitmap of the size and configuration, erased: one from the bin when one fits,
     * else a new one.
     */
    public synchronized Bitmap claim(int width, int height, Bitmap.Config config) {
        Iterator<Bitmap> it = _bin.iterator();
        while (it.hasNext()) {
            Bitmap bitmap = it.next();
            // Bitmaps recycled elsewhere are pruned from the bin during the search.
            if (bitmap.isRecycled()) {
                it.remove();
            } else if (bitmap.getWidth() == width && bitmap.getHeight() == height && bitmap.getConfig() == config) {
                it.remove();
                // Erased to transparent, so earlier pixels do not show through.
                bitmap.eraseColor(0);
                return bitmap;
            }
        }
        // Each size is at least 1, so claim(0, 10, config) gives a 1x10 bitmap instead of failing
        // in createBitmap.
        return Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), config);
    }

    /**
     * Gives a bitmap back for later claims; the oldest is dropped when the bin is full.
     */
    public synchronized void offer(Bitmap bitmap) {
        // Immutable bitmaps cannot be drawn into again, and duplicates are refused so one bitmap
        // is never handed out twice.
        if (bitmap == null || bitmap.isRecycled() || !bitmap.isMutable() || _bin.contains(bitmap)) {
            return;
        }
        _bin.add(bitmap);
        while (_bin.size() > MAX_BITMAPS) {
            // With eight already in the bin, a ninth offer recycles the first bitmap that was
            // offered.
            _bin.remove(0).recycle();
        }
    }

    /**
     * Frees the bitmaps of the bin.
     */
    public synchronized void gc() {
        for (Bitmap bitmap : _bin) {
            bitmap.recycle();
        }
        _bin.clear();
    }
}
