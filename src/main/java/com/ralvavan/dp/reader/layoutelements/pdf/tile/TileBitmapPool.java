/*
 * Keeps one process-wide queue of reusable square ARGB_8888 bitmaps for tiles. init fills the
 * queue on the short-task executor in the background. add puts bitmaps back, poll takes them out,
 * and release empties the queue. Because the queue is a ConcurrentLinkedQueue, the filling thread
 * and callers on other threads can use it at the same time without extra locking.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.graphics.Bitmap;

import com.ralvavan.dp.reader.engine.Executors;
import com.ralvavan.utils.os.Task;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Pool of bitmaps used to store tiles bitmap.
 */
public class TileBitmapPool {
    //#region Member Variables

    private final ConcurrentLinkedQueue<Bitmap> _bitmapPool;
    //#endregion

    //#region Constructors
    private TileBitmapPool(){
        _bitmapPool = new ConcurrentLinkedQueue<Bitmap>();
        Runtime.getRuntime().maxMemory();
    }
    //#endregion

    //#region Static Methods
    /**
     * Return the singleton instance of TileBitmapPool.
     */
    public static TileBitmapPool getInstance() {
        // The holder class is initialized on the first call, so the single pool is built lazily
        // and class initialization constructs it only once.
        return TileBitmapPoolHolder.sInstance;
    }
    //#endregion

    //#region Methods
    public void init(final int nbTiles, final int tileSize) {
        new Task<Object, List<Bitmap>>(null) {
            @Override
            public List<Bitmap> doInBackground() {
                try {
                    // Each bitmap takes tileSize squared times 4 bytes; for example, 16 tiles of
                    // 256 pixels come to 16 × 262,144 bytes, about 4 MB.
                    for(int i = 0 ; i < nbTiles; i++) {
                        _bitmapPool.add(Bitmap.createBitmap(tileSize, tileSize, Bitmap.Config.ARGB_8888));
                        // The pause spreads the allocations over time. Because the catch sits
                        // outside the loop, an interrupt stops the filling but keeps the bitmaps
                        // already queued.
                        Thread.sleep(10);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The result is unused; postExecute does nothing with it.
                return null;
            }

            @Override
            public void postExecute(List<Bitmap> bitmaps) {

            }
        }.executeOnExecutor(Executors.getShortTaskExecutor());
    }

    public void add(Bitmap aBitmap) {
        _bitmapPool.add(aBitmap);
    }

    public Bitmap poll() {
        // Returns null when the pool is empty, for example before init has finished, so callers
        // must handle null.
        return _bitmapPool.poll();
    }

    public void release () {
        // This drops only the queue's references and does not recycle the bitmaps.
        _bitmapPool.clear();
    }
    //#endregion

    //#region Private Class
    private static class TileBitmapPoolHolder {
        private static TileBitmapPool sInstance = new TileBitmapPool();
    }
    //#endregion
}
