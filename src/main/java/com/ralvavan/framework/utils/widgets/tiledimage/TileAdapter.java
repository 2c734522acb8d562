/*
 * Declares a tile source that a tiled view queries by tile position. The view can test ready
 * before calling claim, which may block, and hands each bitmap back through offer once the tile is
 * no longer drawn. The grid disposed and resumed calls bracket that use.
 */
package com.ralvavan.framework.utils.widgets.tiledimage;

import android.graphics.Bitmap;

/**
 * Source of the tiles of an image at one density.
 */
public interface TileAdapter {

    int getTileSize();

    /**
     * Scale of the tiles relative to the full image.
     */
    float getDensity();

    int getTotalPixelWidth();

    int getTotalPixelHeight();

    /**
     * True when the tile can be claimed without waiting.
     */
    boolean ready(int x, int y);

    /**
     * The bitmap of the tile, decoded if needed; may block.
     */
    Bitmap claim(int x, int y);

    /**
     * Gives back the bitmap of a tile no longer drawn.
     */
    void offer(int x, int y, Bitmap bitmap);

    void onGridDisposed();

    void onGridResumed();
}
