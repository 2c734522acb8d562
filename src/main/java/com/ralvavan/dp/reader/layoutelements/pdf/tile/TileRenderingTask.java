/*
 * Renders one tile's area of a PDF page into the bitmap the tile already holds, on a background
 * task, then updates the tile's load state. doInBackground works out where the tile sits on the
 * zoomed page and holds the page document's semaphore for the whole render. It drives a
 * progressive render and checks for cancellation after each step. postExecute and onCancelled both
 * clear _genBmp, and only postExecute with a non-null bitmap marks the tile loaded.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;

import com.ralvavan.utils.os.Task;
import com.zaltero.sdk.common.Progressive;
import com.zaltero.sdk.common.Renderer;
import com.zaltero.sdk.common.fxcrt.Matrix2D;
import com.zaltero.sdk.pdf.PDFPage;

import java.util.concurrent.Semaphore;

/**
 * Rendering task used to render the tile bitmap.
 */
public class TileRenderingTask extends Task<Tile, Bitmap> {
    //#region Member Variables

    static final boolean DEBUG = false;

    //#endregion

    //#region Constructors
    /**
     * Create a new {@link TileRenderingTask} for the given {@link Tile}.
     */
    public TileRenderingTask(Tile data) {
        super(data);
    }

    //#endregion

    //#region Task Methods
    @Override
    public void onCancelled() {
        super.onCancelled();

        if (_data != null) {
            _data._genBmp = null;
            _data.isLoaded(false);
        }
    }

    @Override
    public Bitmap doInBackground() {
        Bitmap bitmap = null;
        // Tiles flagged _lastTile are never rendered and yield null.
        if (!isCancelled() &&
                _data != null &&
                !_data._lastTile) {
            try {

            // Casting truncates, so a rect 0.6 pixels wide gives 0 and the task returns null
            // below.
            final int tileWidth = (int) _data._targetRect.width();
            final int tileHeight = (int) _data._targetRect.height();

            if (isCancelled() ||
                    isCancelled() ||
                    !(_data._targetRect.width() > 0) ||
                    !(_data._targetRect.height() > 0)) {
                return null;
            }

            final DocumentPage doc = _data._grid._document;
            // Negative offsets move the page so the tile's top-left lands at the bitmap origin.
            // For example, left 512 with crop left 10 at zoom 2 gives -512 - 20 = -532.
            int offsetX = (int) (-_data._targetRect.left - (doc.getCropRect().left * _data._zoom));
            int offsetY = (int) (-_data._targetRect.top - (doc.getCropRect().top * _data._zoom));

            if (isCancelled() || tileWidth <= 0 || tileHeight <= 0 || doc._pageIndex <= -1) {
                return null;
            }

            // The task renders into the tile's own bitmap; if the tile has none, there is nothing
            // to draw into.
            bitmap = _data._bmp;

            final DocumentPage document = _data._grid._document;
            if (bitmap == null) {
                return null;
            }

            PDFPage page = _data._grid._document._page;
            Semaphore closeSemaphore = _data._grid._document._closeSemaphore;
            // The semaphore is acquired before the inner try, so the finally releases only a
            // permit that was actually taken. An interrupt while waiting is caught below and the
            // task returns null.
            closeSemaphore.acquire();

            try {
                if (page == null) {
                    return null;
                }

                // This is the full page size at the current zoom, for example 600×800 at 1.5 gives
                // 900×1200. With the offsets, only the tile's part falls inside the bitmap.
                int width = (int) (document._pageSize.width * _data._zoom);
                int height = (int) (document._pageSize.height * _data._zoom);
                Matrix2D matrix = page.getDisplayMatrix(offsetX, offsetY, width, height, 0);
                // Clear the bitmap to white before rendering
                bitmap.eraseColor(Color.WHITE);

                if (!isCancelled()) {
                    // Renderer from java SDK
                    Renderer render = new Renderer(bitmap, true);
                    render.setRenderContentFlags(3);
                    Progressive progressive = render.startRender(page, matrix, null);

                    int state = Progressive.e_ToBeContinued;
                    // Each resume call advances the render one step. A cancel seen mid-render
                    // returns null and leaves the bitmap partly drawn.
                    while (state == Progressive.e_ToBeContinued) {
                        state = progressive.resume();
                        if (isCancelled()) {
                            return null;
                        }
                    }

                    // Any final state other than e_Finished falls through to a null result.
                    if (state == Progressive.e_Finished) {
                        return bitmap;
                    }
                } else {
                    return bitmap;
                }
            } finally {
                // Runs on every return path inside the try, including the early returns.
                closeSemaphore.release();
            }
            } catch (Exception e) {
                // Exceptions are printed and swallowed, and the task yields null.
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void postExecute(Bitmap bitmap) {
        // A non-null result arises only when _data was non-null, so it needs no null check here.
        if (bitmap != null) {
            _data._genBmp = null;
            // currentThreadTimeMillis counts the calling thread's CPU time, not wall-clock time.
            _data._lastRendered = SystemClock.currentThreadTimeMillis();
            _data.isLoaded(true);
        } else {
            if (_data != null) {
                _data._genBmp = null;
                _data.isLoaded(false);
            }
        }
    }
}
//#endregion
