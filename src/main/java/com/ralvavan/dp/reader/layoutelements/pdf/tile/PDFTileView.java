/*
 * A TileView subclass for PDF pages that adds nothing to its parent except two nested types. One
 * is a listener told when visible tiles, then all tiles, are loaded. The other is an abstract base
 * for background tasks that produce one tile's bitmap, keyed by the tile's id.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.content.Context;
import android.graphics.Bitmap;

import com.ralvavan.utils.os.Task;

/**
 * The tiled view of a PDF page region (LEPDF): the {@link TileView}, which renders the page tiles
 * through the PDF engine.
 */
public class PDFTileView extends TileView
{
    /**
     * Told when the visible tiles, then all the tiles, of a tile view are loaded.
     */
    public interface TileViewLoadListener
    {
        void onTilesLoaded(AbsTileView tileView);

        void onAllTilesLoaded(AbsTileView tileView);
    }

    /**
     * A task rendering the bitmap of one tile; its result may be cached once it is done.
     */
    public static abstract class BitmapGenTask extends Task<String, Bitmap>
    {
        /**
         * The tile id becomes the task's input data.
         */
        public BitmapGenTask(String tileId)
        {
            super(tileId);
        }
    }

    public PDFTileView(Context context)
    {
        super(context);
    }
}
