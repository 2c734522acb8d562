/*
 * Keeps decoded tile bitmaps in an LRU cache capped by memory size, keyed by an integer that
 * subclasses derive from tile coordinates. claim looks a tile up, offer stores a tile of exactly
 * the tile size, and ready reports whether a tile is cached. onGridDisposed empties both the cache
 * and the bitmap stack.
 */
package com.ralvavan.framework.utils.widgets.tiledimage;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.LruCache;

import java.util.Stack;

public abstract class AbsCachedTileAdapter implements TileAdapter
{
    protected int _tileSize;
    protected float _density;

    // 32MB
    public static final int CACHE_SIZE = 32 * 1024 * 1024;

    public AbsCachedTileAdapter(int tileSize, float density)
    {
        _tileSize = tileSize;
        _density = density;
        // sizeOf counts bytes, so CACHE_SIZE caps the total bitmap memory. A 256 by 256 ARGB_8888
        // tile takes 262,144 bytes, so about 128 such tiles fit.
        _cache = new LruCache<Integer, Bitmap>(CACHE_SIZE)
        {
            @Override
            protected int sizeOf(Integer key, Bitmap value)
            {
                return value.getByteCount();
            }

            @Override
            protected void entryRemoved(boolean evicted, Integer key, Bitmap oldValue, Bitmap newValue)
            {
            }
        };
    }

    @Override
    public int getTileSize()
    {
        return _tileSize;
    }

    @Override
    public float getDensity()
    {
        return _density;
    }

    Stack<Bitmap> _bin = new Stack<Bitmap>();

    LruCache<Integer, Bitmap> _cache;

    protected Bitmap getRecyclable(int w, int h)
    {
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * Each tile must map to a distinct key, because claim, offer and ready all index the same
     * cache with it.
     */
    protected abstract int getCacheKey(int x, int y);

    @Nullable
    @Override
    public Bitmap claim(int x, int y)
    {
        int key = getCacheKey(x, y);
        return _cache.get(key);
    }

    @Override
    public void offer(int x, int y, @NonNull Bitmap bitmap)
    {
        int key = getCacheKey(x, y);
        // Bitmaps of any other size are dropped without being cached.
        if (bitmap.getWidth() == _tileSize && bitmap.getHeight() == _tileSize) _cache.put(key, bitmap);
    }

    @Override
    public boolean ready(int x, int y)
    {
        // Default : ready if available.
        return _cache.get(getCacheKey(x, y)) != null;
    }

    @Override
    public void onGridDisposed()
    {
        _cache.evictAll();
        _bin.clear();
    }

    @Override
    public void onGridResumed()
    {
    }

}
