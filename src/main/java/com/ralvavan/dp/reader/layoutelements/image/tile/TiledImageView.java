package com.ralvavan.dp.reader.layoutelements.image.tile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.view.ScaleGestureDetector;

import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.crypto.InputStreamFactory;
import com.ralvavan.utils.widgets.PanZoomImageView;

import java.io.File;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.commons.io.IOUtils;

public class TiledImageView extends PanZoomImageView {

    private Bitmap _previewBitmap;
    private int _tileDisplaySize = 512;
    private String _imgFormat = "jpg";
    private Rect _visibleRect;

    private Paint _qualityPaint;

    String _imagePath;
    String _folderPath;
    String _imageName;

    Rect _drawRect;
    private Rect _previewBitmapSize;

    private int _currentScaleFactor = 0;
    private int _lastScaleFactor = 0;
    private int _maxScaleFactor = -1;

    int _levelsOfDetail;

    float _contentScaleFactor;

    private Handler _scaleGestureHandler;

    Runnable onEndScaleGestureConfirmed = new Runnable() {
        @Override
        public void run() {
            unloadNonDisplayedTiles();
        }
    };

    private Hashtable<String, Tile> _currentTiles;
    private RectF _imgRect;

    public static final int MAX_SCALE_AUTO = -2;

    /**
     * @param context
     * @param imagePath path to image If imagePath is a dir the auto detects its content corresponding to the matrix
     *                  naming (xx_level_column_row) If imagePath is a file path, auto detects the folder and the image
     *                  name from it
     */
    public TiledImageView(final Context context, String imagePath) {
        super(context);

        _imagePath = imagePath;
        _qualityPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        enableQuality();
        _visibleRect = new Rect(0, 0, 0, 0);
        _currentTiles = new Hashtable<String, Tile>();
        _drawRect = new Rect();
        _previewBitmapSize = new Rect();

        _levelsOfDetail = 4;
        _contentScaleFactor = 1.0f;
        _scaleGestureHandler = SafeHandler.getInstance().createHandler();

    }

    private static double log2(double x) {
        return (Math.log(x) / Math.log(2));
    }

    @Override
    public void reset() {

        unbindAllRessources();
        super.reset();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }

    public void setTileSize(int tileSize) {
        _tileDisplaySize = tileSize;
    }

    public void setImgFormat(String imgFormat) {
        _imgFormat = imgFormat;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (_maxScaleFactor == -1) {
            _maxScaleFactor = getMaxScaleFactor();
        }

        if (_imgRect == null) {
            _imgRect = new RectF(0, 0, _imgWidth, _imgHeight);
        }

        // DRAWING THE IMAGE PREVIEW
        canvas.setMatrix(_finalMatrix);

        // On API levels 11 to 13 the preview is drawn with an explicit source rect covering the
        // whole bitmap instead of null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < 14) {

            if (_previewBitmap != null && !_previewBitmap.isRecycled()) {

                _previewBitmapSize.set(0, 0, _previewBitmap.getWidth(), _previewBitmap.getHeight());
                canvas.drawBitmap(_previewBitmap, _previewBitmapSize, _imgRect, _qualityPaint);
            }
        } else {
            if (_previewBitmap != null && !_previewBitmap.isRecycled()) {
                canvas.drawBitmap(_previewBitmap, null, _imgRect, _qualityPaint);
            }
        }

        // COMPUTING THE TILES TO DISPLAY
        float ratio = _fitImgWidth * _scale * (1.0f / _imgWidth);

        int oldFactor = _currentScaleFactor;
        // Picks the tile level from the zoom: a ratio of 0.25 gives log2(4) = 2; the int cast
        // rounds toward zero, so a ratio of 0.3 also gives level 1. Ratios above 1 give 0.
        _currentScaleFactor = (int) log2(1.0 / ratio);
        if (_currentScaleFactor != oldFactor) {
            _lastScaleFactor = oldFactor;
        }

        // Tile size in image pixels grows with the level: at level 2 a 512 tile covers 2048 image
        // pixels.
        int tileSize = (int) (_tileDisplaySize * Math.pow(2, _currentScaleFactor));

        // Edge tiles are partial: a 5000 pixel wide image at 2048 per tile needs 3 columns, the
        // last clipped to 5000 by the Math.min below.
        int nHoriz = (int) Math.ceil(1.f * _imgWidth / tileSize);
        int nVert = (int) Math.ceil(1.f * _imgHeight / tileSize);

        RectF vR = getVisibleRect();
        _visibleRect.set((int) vR.left, (int) vR.top, (int) vR.right, (int) vR.bottom);

        for (int i = 0; i < nVert; i++)
            for (int j = 0; j < nHoriz; j++)

            // drawing tiles vertical slice per vertical slice
            {
                _drawRect.set((int) ((j * tileSize) + 0.5f), (int) ((i * tileSize) + 0.5f),
                        Math.min(((j * tileSize) + tileSize), _imgWidth),
                        Math.min(((i * tileSize) + tileSize), _imgHeight));

                Tile tile = tileForScale(ratio, i, j);

                // Is the tile on screen ?
                if (Rect.intersects(_visibleRect, _drawRect) && tile != null) {
                    // The target rect and displayed flag must be set before draw(), since draw()
                    // may start loading and loading is refused for canceled tiles.
                    tile.setTargetRect(_drawRect);
                    tile.setDisplayed(true);
                    boolean startedWaitingForLoading = tile.draw(canvas, _drawRect, true, _qualityPaint);
                    if (startedWaitingForLoading) {
                        invalidate();
                    }
                } else {
                    if (tile != null) {
                        tile.setDisplayed(false);
                    }
                }
            }
        // resetting the matrix for scrollbar drawing in non-scrolling coordinate space
        canvas.setMatrix(new Matrix());
        super.drawScrollBars(canvas);
    }

    /**
     * Auto-detects the max level of the image by calling getImagePath with increasing level while the file exists.
     *
     * @return the max level id or -1 if no level exists.
     */
    private int getMaxScaleFactor() {
        int maxLevel = 0;
        String imagePath = getImagePath(0, 0, 0);
        File f = new File(imagePath);

        // Probes level 0, 1, 2... by the top-left tile file; if level 0 is missing the result is
        // -1, and tileForScale() then never returns a tile.
        while (f.exists()) {
            imagePath = getImagePath(++maxLevel, 0, 0);
            f = new File(imagePath);
        }

        return --maxLevel;

    }

    /**
     * if _imageName is assigned then return _imageName_level_column_row.format in _folderPath
     * <p/>
     * if _imageName is not assigned but _imagePath is assigned, derives _folderPath and _imageName from _imagePath
     * and returns _imageName_level_column_row.format in _folderPath
     *
     * @param level  The key level (image resolution level) to access or retrieve an image path
     * @param row    The row key (vertical position) to access or retrieve an image path
     * @param column The column key (horizontal position) to access or retrieve an image path
     * @return the image path for the corresponding key.
     */
    private String getImagePath(int level, int row, int column) {
        if (_imageName != null) {
            // The file name puts column before row: name_level_column_row.format. The row
            // parameter is the tile's vertical index.
            String level_row_column = _imageName + "_" + level + "_" + column + "_" + row;
            return _folderPath + "/" + level_row_column + "." + _imgFormat;
        } else if (_imagePath != null) {
            File imgPathFile = new File(_imagePath);
            if (!imgPathFile.isDirectory())
                _folderPath = _imagePath.substring(0, _imagePath.lastIndexOf("/"));
            else
                _folderPath = _imagePath;

            // The extension, if any, is stripped from the last path segment; a directory path
            // without an extension keeps its last segment whole.
            _imageName = _imagePath.substring(_imagePath.lastIndexOf("/") + 1);
            int dotIndex = _imageName.lastIndexOf(".");
            if (dotIndex >= 0)
                _imageName = _imageName.substring(0, dotIndex);

            String level_row_column = _imageName + "_" + level + "_" + column + "_" + row;
            return _folderPath + "/" + level_row_column + "." + _imgFormat;
        }
        return null;
    }

    /**
     * Finds the Tile corresponding to the scale value in the current batch screen
     *
     * @param scale  the value of the scale
     * @param row    the current row key (vertical position) to access or retrieve an image path
     * @param column the current column key (horizontal position) to access or retrieve an image path
     * @return the Tile this method has found according to the scale and screen update
     */
    private Tile tileForScale(float scale, int row, int column) {

        // Zoom levels above the deepest available level give no tiles; only the preview is drawn.
        if (_currentScaleFactor > _maxScaleFactor) {
            return null;
        }

        // When the preview is at least as wide as the view at this scale it is sharp enough, so no
        // tiles are used.
        if (_previewBitmap != null && _previewBitmap.getWidth() >= getWidth() * _scale)
            return null;

        String cursorID = getImagePath(_currentScaleFactor, row, column);

        if (cursorID == null)
            return null;

        // Tiles are cached by file path, so each tile file has one Tile object until
        // unloadAllTiles() clears the map.
        Tile tile = _currentTiles.get(cursorID);

        if (tile == null) {
            tile = new Tile(this, cursorID, _currentScaleFactor);
            _currentTiles.put(cursorID, tile);
        }

        return tile;
    }

    public void setImageRealSize(int imgTotalWidth, int imgTotalHeight) {
        applySize(imgTotalWidth, imgTotalHeight);
    }

    @Override
    public float getMaxScale() {
        if (_maxScale == MAX_SCALE_AUTO) {
            _maxScale = 1.f * _imgWidth / _fitImgWidth;
            // Automatic max scale shows the image at full resolution, never below 1.
            _maxScale = _maxScale > 1 ? _maxScale : 1;
        }
        return _maxScale;
    }

    public void setPreviewPath(String previewPath) {

        InputStream previewStream = null;
        try {
            previewStream = InputStreamFactory.getInstance().createInputStream(previewPath);
            _previewBitmap = BitmapFactory.decodeStream(previewStream);
        } finally {
            IOUtils.closeQuietly(previewStream);
        }
    }

    public void enableQuality() {
        this._qualityPaint.setFilterBitmap(true);
        this._qualityPaint.setDither(true);
    }

    public void disableQuality() {
        this._qualityPaint.setFilterBitmap(false);
        this._qualityPaint.setDither(false);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        if (super.onScaleBegin(detector)) {

            _scaleGestureHandler.removeCallbacks(onEndScaleGestureConfirmed);
            // Pending loads are canceled during pinch because the level changes quickly; ready
            // tiles are kept to draw.
            cancelAllLoadings();

            return true;
        }

        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        super.onScaleEnd(detector);

        // Unloading waits 500 ms after the gesture ends; a new gesture in that time removes the
        // callback in onScaleBegin().
        _scaleGestureHandler.postDelayed(onEndScaleGestureConfirmed, 500);
    }

    @Override
    protected boolean onUp() {
        unloadNonDisplayedTiles();

        return false;
    }

    public void onTileLoaded(Tile tile) {

    }

    private void unloadNonDisplayedTiles() {
        Enumeration<String> tilesEnum = _currentTiles.keys();
        while (tilesEnum.hasMoreElements()) {
            String key = tilesEnum.nextElement();
            Tile tile = _currentTiles.get(key);
            // Tiles of the current and previous level are kept so the old level can be drawn while
            // the new one loads; any other level is unloaded.
            if (tile.getTileLevel() != _currentScaleFactor && tile.getTileLevel() != _lastScaleFactor) {
                tile.setDisplayed(false);
            }

            if (!tile.isDisplayed()) {
                tile.unload();
            }
        }
    }

    private void unloadAllTiles() {
        Enumeration<String> tilesEnum = _currentTiles.keys();
        while (tilesEnum.hasMoreElements()) {
            String key = tilesEnum.nextElement();
            Tile tile = _currentTiles.get(key);
            tile.setDisplayed(false);

            tile.unload();
        }
        _currentTiles.clear();
    }

    private void cancelAllLoadings() {
        Enumeration<String> tilesEnum = _currentTiles.keys();
        while (tilesEnum.hasMoreElements()) {
            String key = tilesEnum.nextElement();
            Tile tile = _currentTiles.get(key);
            if (!tile.isReady())
                tile.cancelLoading();
        }
    }

    public void unbindAllRessources() {

        // Loads are canceled first so unload() finds no queued tile and can recycle each bitmap.
        this.cancelAllLoadings();
        this.unloadAllTiles();

        if (_previewBitmap != null) {
            _previewBitmap.recycle();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        this.unbindAllRessources();
        super.finalize();
    }

}
