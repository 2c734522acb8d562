/*
 * Pools spare bitmaps by width, height and config so decodes can reuse their memory through
 * inBitmap. claim takes a pooled bitmap with the exact key or allocates a new one. offer whitens a
 * bitmap and queues it up to the per-key limit, and recycles any beyond that. claim, offer and gc
 * synchronize on the cache, so loaders on worker threads and callers on the UI thread can share
 * the one static instance.
 */
package com.ralvavan.dp.reader.layoutelements.image.load;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;

import com.github.garlatro.dwiinaar.bitmapmanager.BitmapBin;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class WorkerCache implements BitmapBin.BitmapBinImpl {
    /**
     * Maximum number of bitmaps queued per key; further offers of that size are recycled.
     */
    private int _queueLimit;
    private ConcurrentHashMap<Long, ConcurrentLinkedQueue<Bitmap>> _cacheMap;

    public WorkerCache(int queueLimit) {
        _queueLimit = queueLimit;
        _cacheMap = new ConcurrentHashMap<Long, ConcurrentLinkedQueue<Bitmap>>();
    }

    @Override
    public synchronized @NonNull Bitmap claim(int width, int height, @NonNull Bitmap.Config config) {
        long size;
        ConcurrentLinkedQueue<Bitmap> bitmaps;
        Bitmap bitmap;

        bitmap = null;
        // The key packs width, height and the config ordinal into separate bits of a long, so
        // each size and config gets its own key.
        size = key(width, height, config);
        bitmaps = _cacheMap.get(size);

        if (bitmaps != null && !bitmaps.isEmpty()) {
            // A pooled bitmap was already erased to white when it was offered.
            bitmap = bitmaps.poll();
        } else {
            try {
                bitmap = Bitmap.createBitmap(width, height, config);
            } catch (OutOfMemoryError e) {
                gc();
                Logger.getInstance().log(LoggerInterface.Priority.FATAL, "WorkerCache", "Out of memory.", e);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    @Override
    public synchronized void offer(@NonNull Bitmap bitmap) {
        long size;
        ConcurrentLinkedQueue<Bitmap> bitmaps;

        // Null and already recycled bitmaps are ignored, so callers can offer whatever a drawable
        // holds.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        size = key(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        bitmaps = _cacheMap.get(size);
        if (bitmaps == null) {
            bitmaps = new ConcurrentLinkedQueue<Bitmap>();
            bitmap.eraseColor(Color.WHITE);
            bitmaps.add(bitmap);
            _cacheMap.put(size, bitmaps);
        } else if (bitmaps.size() < _queueLimit) {
            bitmap.eraseColor(Color.WHITE);
            // Keeps the same bitmap from being queued twice when it is offered from two places,
            // such as a task and cancel.
            if (!bitmaps.contains(bitmap))
                bitmaps.add(bitmap);
        } else {
            // The queue is full, so the bitmap is recycled and the caller must not draw it
            // afterwards.
            bitmap.recycle();
        }
    }

    private static long key(int width, int height, Bitmap.Config config) {
        // Example: width 100 and height 50 give (100 << 34) | 800 | ordinal, with the config
        // ordinal in the low four bits.
        return ((long) width << 34) | ((long) height << 4) | config.ordinal();
    }

    // Release all bitmap
    @Override
    public synchronized void gc() {
        _cacheMap.clear();
        System.gc();
    }

    /**
     * Total bytes held by pooled bitmaps, summed over every key's queue.
     */
    public long getCacheSize() {
        long size = 0;
        for (long bitmapsSize : _cacheMap.keySet()) {
            ConcurrentLinkedQueue<Bitmap> bitmapList = _cacheMap.get(bitmapsSize);

            for (Bitmap bitmap : bitmapList) {
                size += bitmap.getByteCount();
            }
        }
        return size;
    }
}
