/*
 * Declares the image source for TiledImageView. It fills a PointF passed in with the full size,
 * gives a preview URI, and builds a TileAdapter for each tile size and density asked.
 */
package com.ralvavan.framework.utils.widgets.tiledimage;

import android.graphics.PointF;
import android.net.Uri;

/**
 * Image shown by a {@link TiledImageView}: a preview and its tiles at the densities asked.
 */
public interface TiledImageAdapter {

    TileAdapter getTileAdapter(int tileSize, float density);

    /**
     * Size of the full image.
     */
    void getSize(PointF size);

    Uri getPreviewURI();

    /**
     * True when tiles can be made at any density (vector image); false for a bitmap.
     */
    boolean isVectorized();
}
