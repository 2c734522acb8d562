package com.ralvavan.dp.reader.layoutelements.image.tile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.util.ArrayList;

public class Tile {

    /**
     * Tile's Level
     */
    protected float _tileLevel = 1;
    /**
     * Path to the Tile
     */
    protected String _filePath = null;
    /**
     * Tells if the tile is ready or not
     */
    protected boolean _ready = false;
    protected int _id;
    /**
     * bitmap represented by the tile
     */
    protected Bitmap _bitmap;
    /**
     * Priority when loading (see constants bellow)
     */
    protected int loadingPriority = HIGH_PRIORITY;

    /**
     * Rect where the tile image will be put during rendering. It depends on current scale/pan position
     */
    protected Rect _targetRect = new Rect();

    protected Rect _compareRect = new Rect();

    public static int LOW_PRIORITY = 0;
    public static int HIGH_PRIORITY = 1;

    /**
     * Creates a tile for the given file
     *
     * @param filePath path to the tile image file
     */
    public Tile(final TiledImageView hostView, String filePath, float tileLevel) {
        init(hostView, filePath, tileLevel);
    }

    protected boolean _loadingCanceled;
    protected boolean _displayed;
    private TiledImageView _hostView;

    public void init(final TiledImageView hostView, String filePath, float tileLevel) {
        this._filePath = filePath;
        this._hostView = hostView;
        this._tileLevel = tileLevel;
        _displayed = false;
    }

    /**
     * asks for loading with a certain priority startLoading() calls the TiledImageLoader load
     *
     * @param priority
     * @return true if the Tile was well added is the loading queue false otherwise
     */
    public boolean startLoading(int priority) {
        setLoadingPriority(priority);
        return startLoading();
    }

    /**
     * asks for loading startLoading() calls the TiledImageLoader load
     *
     * @return true if the Tile was well added is the loading queue false otherwise
     */
    public boolean startLoading() {
        // A tile that is canceled or not displayed is never queued; setDisplayed(true) must come
        // first.
        if (_loadingCanceled)
            return false;
        boolean addedToQueue = TileLoader.getInstance().startLoading(this);
        if (addedToQueue) {
            // reset the tile in case it was loaded in the past
            _ready = false;
        }
        return addedToQueue;
    }

    /**
     * Cancels the Tile's pending loading
     *
     * @return true if tile's loading has been canceled false otherwise
     */
    public boolean cancelLoading() {
        // The flag is set even when the loader returns false because the tile is being decoded;
        // onTileLoaded() then sees it and unloads the fresh bitmap.
        _loadingCanceled = true;
        if (TileLoader.getInstance().isLoading(this)) {
            _ready = false;
            return TileLoader.getInstance().cancel(this);
        }
        return true;
    }

    public boolean hasLoadingCanceled() {
        return _loadingCanceled;
    }

    /***
     * Inits the Tile's Bitmap with BitmapFactory.decodeFile
     *
     * @return true if the init was successful false otherwise
     * @throws Exception if there is an error.
     */
    public boolean load() throws Exception {
        try {
            _bitmap = BitmapFactory.decodeFile(_filePath);
        } catch (Throwable throwable) {
            Log.e("imgTiles", throwable.toString());
            // Marks the tile canceled so onTileLoaded() unloads it instead of setting it ready.
            cancelLoading();
            throw new Exception("bitmap exception : Couldn't render tile ");
        }

        // a null or recycled bitmap means the loading failed
        return (_bitmap != null && !_bitmap.isRecycled());

    }

    /**
     * Called when the Tile has finished to be loaded. Asks the host view to redraw
     *
     * @param isLastTile
     */
    public void onTileLoaded(boolean isLastTile) {
        // A tile canceled during decoding is dropped here, on the loader thread, instead of
        // becoming ready.
        if (hasLoadingCanceled()) {
            this.unload();
            if (_bitmap != null && !_bitmap.isRecycled()) {
                _bitmap.recycle();
            }
        } else {
            setReady(true);

            // update host view
            if (_hostView != null) {
                _hostView.onTileLoaded(this);
                _hostView.postInvalidate();
            }
        }
    }

    /**
     * Draws the tile
     *
     * @param canvas
     * @param rect
     * @param dontWaitForLoading
     * @param paint
     */
    public boolean draw(Canvas canvas, Rect rect, boolean dontWaitForLoading, Paint paint) {
        // With dontWaitForLoading set, an unready tile only queues its load and draws nothing; the
        // host is redrawn through postInvalidate() when it is ready.
        if (!isReady() && dontWaitForLoading) {
            startLoading();
        } else if (isReady()) {
            try {
                canvas.drawBitmap(this._bitmap, null, rect, paint);
            } catch (Exception e) {
                Log.e("TileView", "drawBitmap error  : " + e.toString());
                e.printStackTrace();
            }
        }

        // no invalidation needed
        return false;
    }

    /**
     * recycling the bitmap
     */
    public void unload() {
        _ready = false;
        // The bitmap is recycled only when no decode is running for this tile, so a bitmap in use
        // by the loader thread is left alone.
        if (cancelLoading()) {
            if (_bitmap != null && !_bitmap.isRecycled()) {
                _bitmap.recycle();
            }
        }
    }

    /**
     * Gets the loading priority
     *
     * @return
     */
    public int getLoadingPriority() {
        return loadingPriority;
    }

    /**
     * Sets the loading priority according to the defined constants
     *
     * @param priority
     */
    public void setLoadingPriority(int priority) {
        loadingPriority = priority;
    }

    /**
     * Tells if the Tile is displayed
     *
     * @return true if the Tile is displayed false otherwise
     */
    public boolean isDisplayed() {
        return _displayed;
    }

    /**
     * Sets if the Tile is displayed If the tile is set not displayed, the loading is Canceled to avoid memory leak
     *
     * @param displayed true if the Tile is set displayed false otherwise
     */
    public void setDisplayed(boolean displayed) {
        // Being displayed clears the cancel flag so startLoading() can queue the tile again;
        // hiding it sets the flag, which makes the loader skip or drop it.
        if (displayed)
            _loadingCanceled = false;
        else
            _loadingCanceled = true;

        _displayed = displayed;
    }

    /**
     * get Tile's Level
     *
     * @return Tile's _tileLevel
     */
    public float getTileLevel() {
        return _tileLevel;
    }

    /**
     * Tells if the Tile is Ready
     *
     * @return true if the Tile is ready, false otherwise
     */
    public boolean isReady() {
        // _ready alone is not enough: the bitmap may have been recycled after being marked ready.
        return (_ready && _bitmap != null && !_bitmap.isRecycled());
    }

    /**
     * Sets if the Tile is ready
     *
     * @param ready if the Tile is ready, false otherwise
     */
    public void setReady(boolean ready) {
        this._ready = ready;
    }

    /**
     * Gets the target rect
     *
     * @return the rect
     */
    public Rect getTargetRect() {
        return _targetRect;
    }

    /**
     * Sets the Rect containing the location where the image tile will be rendered
     *
     * @param newRect
     */
    public void setTargetRect(Rect newRect) {
        _targetRect.set(newRect);
        _compareRect.set(newRect);
    }

    /**
     * Does the Tile intersect with the rect, once the excluded rects are removed ? If so then it should be displayed
     *
     * @param excludedRects rects covering parts of the tile
     * @param intersectRect the rect to test against
     * @return true if some surface of the Tile remains visible, false otherwise
     */
    public boolean isNeeded(ArrayList<Rect> excludedRects, Rect intersectRect) {

        // no targetRect , maybe it hasn't been set yet. let's say it's needed
        if (_targetRect == null)
            return true;

        _compareRect.set(_targetRect);
        if (!_compareRect.intersect(intersectRect)) {
            _compareRect.setEmpty();
        }

        // Visible area of the tile inside intersectRect, in pixels; zero or less means nothing to
        // draw. For a 512x512 target half inside intersectRect this starts at 512*256 = 131072.
        int surface = _compareRect.height() * _compareRect.width();
        _compareRect.set(_targetRect);

        // Each excluded rect subtracts its overlap with the target, so overlapping excluded rects
        // can be counted twice and make the tile look hidden early. The loop stops once surface
        // reaches zero.
        for (int i = 0; surface > 0 && i < excludedRects.size(); i++) {
            // A null entry leaves _compareRect equal to the whole target, so its full area is
            // subtracted.
            if (excludedRects.get(i) != null && !_compareRect.intersect(excludedRects.get(i))) {
                _compareRect.setEmpty();
            }
            surface -= _compareRect.width() * _compareRect.height();
            // _compareRect is reused as scratch to avoid allocation during drawing, so it must be
            // reset to the target before every intersect.
            _compareRect.set(_targetRect);
        }

        return (surface > 0);
    }

}
