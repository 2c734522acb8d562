/*
 * Shows one PDF page as grids of bitmap tiles, one grid per tile zoom, and overlays text-search
 * highlights on them. The constructor starts a background load of the document, page size and crop
 * rect; `_isInitialized` is set only after these are ready, and the listener is then told on
 * completion. After that, callers give the original view size (which sets the content scale) and
 * the current scale and tile zoom (which picks the current grid), then render and draw. Tile load
 * and alpha changes, and highlight updates, all end in the refreshed event, so observers know to
 * repaint.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.HighlightStyle;
import com.ralvavan.events.Event;
import com.ralvavan.events.EventListener;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.os.Task;
import com.zaltero.sdk.pdf.PDFDoc;
import com.zaltero.sdk.pdf.PDFPage;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.Semaphore;

@SuppressLint("NewApi")
public class DocumentPage {

    /**
     * Initial permit count of `_closeSemaphore`.
     */
    private static final int CLOSE_SEMAPHORE_PERMITS = 10;

    public interface OnInitializedListener {
        void onInitialized(DocumentPage page);
    }

    PDFDoc _pdfDoc;

    PDFPage _page;
    // the PDF file path
    final String _pdfPath;

    final int _pageIndex;

    // The page size, in PDF space
    Constants.Size _pageSize;

    /**
     * One shared instance, overwritten and returned by each `getVisibleRect` call, so callers must
     * not keep it across calls.
     */
    final Constants.Rect _visibleRect = new Constants.Rect();

    // grids sorted by zoom
    ConcurrentSkipListSet<TilesGrid> _sortedGrids;

    /**
     * Lookups match only the exact float zoom value, so a zoom that differs in its last bit makes
     * a new grid.
     */
    HashMap<Float, TilesGrid> _grids;

    /**
     * Scale from the crop rect width to the original view width.
     */
    float _contentScale;

    /**
     * The view scale; with the content scale and tile zoom it sets the on-screen size of a tile.
     */
    float _currentScale;

    /**
     * Zoom of the grid in use; `setCurrentScale` swaps grids when this changes.
     */
    float _currentTileZoom;

    // the tile size for this document
    int _tileSize;

    // the cropped rect
    private RectF _cropRect;

    // paint used to draw text highlights
    Paint _highlightPaint;

    RectF _highlightRect;

    private List<com.zaltero.sdk.common.fxcrt.RectF> _highlights;

    private final View _parentView;

    // when a tile is 'loaded'
    EventListener<Void> _tileLoaded = new EventListener<Void>() {

        @Override
        public void onNotify(Object sender, Void t) {
            // Refresh only when a tile has just become loaded; unloading does not trigger a
            // repaint.
            if (((Tile) sender).isLoaded()) {
                performRefreshed();
            }
        }
    };

    // the tile background color
    int _tileBackgroundColor;

    private Point _displaySize = null;

    // when a tile is 'alpha changed'
    EventListener<Void> _alphaChanged = new EventListener<Void>() {

        @Override
        public void onNotify(Object sender, Void t) {
            Tile tile = (Tile) sender;
            // A fade on a tile that is off screen or not yet loaded cannot change what is shown,
            // so it is ignored.
            if (tile.isVisible()) {
                if (tile.isLoaded()) {
                    performRefreshed();
                }
            }
        }
    };

    private AsyncTask<Void, Void, Void> _initTask;

    private final Event<Void> _refreshedEvent = new Event<>();

    /**
     * Starts with `CLOSE_SEMAPHORE_PERMITS` permits.
     */
    final Semaphore _closeSemaphore = new Semaphore(CLOSE_SEMAPHORE_PERMITS);

    private float _originalViewWidth;

    private float _originalViewHeight;

    private final Point _locationOnScreen = new Point();

    // First visible Horizontal tile
    private int _startH;
    // First visible Vertical tile
    private int _startV;
    // Last visible Horizontal tile
    private int _endH;
    // Last visible Vertical tile
    private int _endV;

    /**
     * Volatile because the background init writes it and render calls on other threads read it.
     */
    private volatile boolean _isInitialized = false;

    public DocumentPage(View parent, String pdfPath, int pageIndex, Constants.Rect cropRect, int tileSize,
                        Constants.Size pageSize, final @NonNull OnInitializedListener listener) {
        super();
        _grids = new HashMap<Float, TilesGrid>();

        // Ordering by zoom means the set also treats two grids of equal zoom as one, matching the
        // one-grid-per-zoom rule of `_grids`.
        _sortedGrids = new ConcurrentSkipListSet<TilesGrid>(new Comparator<TilesGrid>() {

            @Override
            public int compare(TilesGrid lhs, TilesGrid rhs) {
                return Float.compare(lhs._zoom, rhs._zoom);
            }
        });

        // create the text highlight paint
        _highlightPaint = new Paint();
        _highlightRect = new RectF();

        _parentView = parent;
        _pdfPath = pdfPath;
        _pageIndex = pageIndex;
        _tileSize = tileSize;
        _pageSize = pageSize;

        // Returns before loading finishes; `_cropRect` stays null until then, so `getGrid` and
        // rendering must wait for the listener or for `isInitialized`.
        asyncInit(cropRect, listener);
    }

    /**
     * Same effect as `release`: empties the shared tile bitmap pool for all pages.
     */
    public static void reset() {
        TileBitmapPool.getInstance().release();
    }

    public static void release() {
        TileBitmapPool.getInstance().release();
    }

    public void computeVisibleIndex() {

        // Example: tile size 256, current scale 2, content scale 1.5, tile zoom 3 give scale 1 and
        // a 256-pixel tile; visible x 300 and width 1080 give start 1 and end (1380/256)+1 = 6.39,
        // cut to 6. The +1 covers the partly shown tile at the far edge.
        float scale = _currentScale * _contentScale / _currentTileZoom;

        float scaledTile = _tileSize * scale;

        Constants.Rect visibleRect = getVisibleRect();
        _startH = (int) (visibleRect.origin.x / scaledTile);
        _startV = (int) (visibleRect.origin.y / scaledTile);
        _endH = (int) ((visibleRect.origin.x + visibleRect.size.width) / scaledTile + 1);
        _endV = (int) ((visibleRect.origin.y + visibleRect.size.height) / scaledTile + 1);

    }

    boolean isVisible(Tile tile) {
        // Both ends of the range are inclusive.
        return tile.i >= _startH && tile.i <= _endH && tile.j >= _startV && tile.j <= _endV;
    }

    private void asyncInit(final Constants.Rect cropRect, final @NonNull OnInitializedListener initializedListener) {
        _initTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    if (!isCancelled()) {
                        // If the document cannot be opened or any step throws, the flag stays
                        // false, yet the listener below still runs, so it must check
                        // `isInitialized`.
                        _pdfDoc = ZalteroUtils.createDocumentFromPath(_pdfPath);
                        if (_pdfDoc != null) {
                            _page = ZalteroUtils.getParsedPage(_pdfDoc, _pageIndex, false);
                            // Replaces the constructor's page size with the real one;
                            // `computeRect` needs it to scale fractional crop rects, so this line
                            // must come first.
                            _pageSize = new Constants.Size(_page.getWidth(), _page.getHeight());
                            // The flag is set after the crop rect is computed, so a render on
                            // another thread does not see a null crop rect.
                            _cropRect = computeRect(cropRect);
                            _isInitialized = true;
                            computeLocationOnScreen();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (!isCancelled()) {
                    initializedListener.onInitialized(DocumentPage.this);
                }
            }
        };
        // The serial executor runs the init tasks of all pages one at a time, in the order they
        // were started.
        _initTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Free resources.
     */
    public void close() {

        // Cancelling with interrupt stops a pending load, so the listener is not called for a page
        // that was closed.
        try {
            if (_initTask != null) {
                _initTask.cancel(true);
            }
            // dispose grids
            for (Map.Entry<Float, TilesGrid> gridEntry : _grids.entrySet()) {
                gridEntry.getValue().reset();
            }

            _grids.clear();
            _pdfDoc = null;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private RectF computeRect(final Constants.Rect cropRect) {

        RectF rect = null;

        // A null or empty crop rect yields null, leaving no crop rect.
        if (cropRect != null && !cropRect.isEmpty()) {
            rect = Constants.convertToAndroidRect(cropRect);
        }

        if (rect != null) {

            // Values up to 1 (1.1 on the right, to allow rounding) are taken as fractions of the
            // page. Example: (0.1, 0.2, 0.9, 0.8) on a 600×800 page becomes (60, 160, 540, 640).
            // Larger values are kept as PDF units.
            if (rect.left <= 1 && rect.right <= 1.1f) {

                if (_pageSize != null) {

                    rect.left *= _pageSize.width;
                    rect.top *= _pageSize.height;
                    rect.right *= _pageSize.width;
                    rect.bottom *= _pageSize.height;

                }

            }

        }

        return rect;
    }

    public TilesGrid getGrid(float zoom) {
        // A new grid measures the crop rect times the zoom, and its tile listeners are attached
        // only once, at creation.
        TilesGrid grid = _grids.get(zoom);
        if (grid == null) {
            grid = new TilesGrid(this, zoom, _cropRect.width() * zoom, _cropRect.height() * zoom,
                    _tileSize);
            _grids.put(zoom, grid);
            _sortedGrids.add(grid);
            for (Tile t : grid) {
                t.onLoadStateChanged(_tileLoaded);
                t.onAlphaChanged(_alphaChanged);
            }
        }
        return grid;
    }

    public Constants.Size getPageSize() {
        return _pageSize;
    }

    /**
     * Computes the highlight rectangles for the specified text.
     *
     * @param txt the text to highlight
     */
    public void highlightText(final String txt) {

        // reset highlights
        if (TextUtils.isEmpty(txt)) {

            if (_highlights != null) {
                _highlights.clear();
            }

            performRefreshed();

        } else {

            // The search reopens the file by path, so it does not touch `_pdfDoc`.
            new Task<Object, List<com.zaltero.sdk.common.fxcrt.RectF>>(null) {

                @Override
                public List<com.zaltero.sdk.common.fxcrt.RectF> doInBackground() {
                    List<com.zaltero.sdk.common.fxcrt.RectF> result = null;
                    try {
                        result = ZalteroUtils.getSearchRects(_pdfPath, _pageIndex, txt);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return result;
                }

                @Override
                public void postExecute(List<com.zaltero.sdk.common.fxcrt.RectF> result) {

                    // A failed search (null) keeps the previous highlights, but a repaint still
                    // happens.
                    if (result != null) {
                        _highlights = result;
                    }

                    performRefreshed();
                }
            }.execute();

        }

    }

    public RectF getCropRect() {
        return _cropRect;
    }

    public void setCropRect(RectF cropRect) {
        _cropRect = cropRect;
    }

    public void setOriginalSize(float originalViewWidth, float originalViewHeight) {
        _originalViewWidth = originalViewWidth;
        _originalViewHeight = originalViewHeight;
        if (_originalViewWidth > 0 && _originalViewHeight > 0 && _cropRect != null && !_cropRect.isEmpty()) {
            // Example: original width 1080 and crop width 540 give a content scale of 2. If either
            // size is not positive or there is no crop rect, the previous scale is kept.
            _contentScale = _originalViewWidth / (_cropRect.width() * 1.0f);
        }
    }

    public float getContentScale() {
        return _contentScale;
    }

    /**
     * Set the default tile background color.
     */
    public void setTileBackgroundColor(int tileBackgroundColor) {
        _tileBackgroundColor = tileBackgroundColor;

    }

    /**
     * Draw tiles.
     */
    public void draw(Canvas canvas, boolean showBitmapPool, float scaleFactor) {
        if (_currentGrid != null) {
            _currentGrid.draw(canvas, showBitmapPool, scaleFactor);
        }
    }

    /**
     * Draw highlights.
     */
    public void drawHighlights(Canvas canvas, HighlightStyle highlightStyle, float scaleX) {
        if (_highlights != null && highlightStyle != null) {
            Matrix matrix = new Matrix();
            float scale = _contentScale * _currentScale;
            matrix.postScale(scale, scale);
            // draw highlights
            for (com.zaltero.sdk.common.fxcrt.RectF r : _highlights) {

                // PDF rects have a bottom-left origin, so y is flipped using the page height.
                // Example: height 800, top 700 and bottom 680 become 100 and 120, making top
                // smaller than bottom as Android expects.
                _highlightRect.set(r.getLeft(), (float) (_pageSize.height - r.getTop()), r.getRight(),
                        (float) (_pageSize.height - r.getBottom()));
                // Scales from PDF units to view pixels using the content scale times the current
                // scale.
                matrix.mapRect(_highlightRect);

                _highlightPaint.setColor(highlightStyle.getColor());
                // The style alpha runs from 0 to 1; the paint wants 0 to 255.
                _highlightPaint.setAlpha((int) (highlightStyle.getAlpha() * 255));
                _highlightPaint.setStyle(Paint.Style.FILL);

                // Padding is added after scaling, so it is in view pixels whatever the zoom.
                _highlightRect.left -= highlightStyle.getPadding();
                _highlightRect.top -= highlightStyle.getPadding();
                _highlightRect.right += highlightStyle.getPadding();
                _highlightRect.bottom += highlightStyle.getPadding();

                // A negative inset grows the rect by `scaleX` on each side.
                _highlightRect.inset(-scaleX, -scaleX);

                canvas.drawRect(_highlightRect, _highlightPaint);

                // The border uses the same padded rect, drawn as a stroke over the fill.
                if (highlightStyle.getBorderColor() != null) {
                    _highlightPaint.setColor(highlightStyle.getBorderColor());
                    _highlightPaint.setAlpha((int) (highlightStyle.getAlpha() * 255));
                    _highlightPaint.setStyle(Paint.Style.STROKE);
                    _highlightPaint.setStrokeWidth(highlightStyle.getThickness());

                    canvas.drawRect(_highlightRect, _highlightPaint);
                }
            }
        }
    }

    public void onRefreshed(EventListener<Void> eventListener) {
        _refreshedEvent.add(eventListener);
    }

    public void removeRefreshedListener(EventListener<Void> eventListener) {
        _refreshedEvent.remove(eventListener);
    }

    public void performRefreshed() {
        // Sends this page as the sender with no payload.
        _refreshedEvent.dispatch(this, null);
    }

    public void computeLocationOnScreen() {
        int[] location = new int[2];
        _parentView.getLocationOnScreen(location);
        _locationOnScreen.x = location[0];
        _locationOnScreen.y = location[1];
        computeVisibleIndex();
    }

    public Point getLocationOnScreen() {
        return _locationOnScreen;
    }

    public float getScaledTile(float scale, float tileZoom) {
        float scaleTileZoom = scale * getContentScale() / tileZoom;
        return _tileSize * scaleTileZoom;
    }

    public Constants.Rect getVisibleRect() {
        // Negating the page view's screen position gives where the screen's top-left corner falls
        // inside the page. The size is the whole display, which is read once and cached.
        _visibleRect.origin.x = -_locationOnScreen.x;
        _visibleRect.origin.y = -_locationOnScreen.y;
        if (_displaySize == null) {
            _displaySize = DeviceUtils.getDisplaySize(_parentView.getContext());
        }

        _visibleRect.size.width = _displaySize.x;
        _visibleRect.size.height = _displaySize.y;

        return _visibleRect;
    }

    private TilesGrid _currentGrid;

    /**
     * Renders only tiles of this zoom's grid that are not yet loaded and that overlap
     * `cropPageRect`. Only `OutOfMemoryError` is caught here; other exceptions go to the caller.
     */
    public void render(float zoom, final Constants.Rect cropPageRect) {
        try {

            if (_isInitialized) {
                TilesGrid currentGrid = getGrid(zoom);

                for (int h = 0; h < currentGrid._tilesGrid.length; h++) {
                    // Every column is taken to have as many rows as the first.
                    for (int v = 0; v < currentGrid._tilesGrid[0].length; v++) {

                        Tile tile = currentGrid._tilesGrid[h][v];

                        if (!tile.isLoaded() && tile.intersect(cropPageRect)) {
                            tile.render();
                        }
                    }
                }
            }
        } catch (OutOfMemoryError memoryError) {
            // on a memory error, dispose all grids and pooled bitmaps
            memoryError.printStackTrace();
            // Drops every grid's tiles and the pooled bitmaps to recover memory.
            for (Map.Entry<Float, TilesGrid> gridEntry : _grids.entrySet()) {
                gridEntry.getValue().reset();
            }
            DocumentPage.reset();
        }
    }

    @SuppressLint("NewApi")
    public void render(float zoom) {
        // `zoom` is used only when there is no current grid yet; after that the grid chosen by
        // `setCurrentScale` is rendered. Exceptions are caught here, but an `OutOfMemoryError` is
        // not.
        try {

            if (_isInitialized) {
                if (_currentGrid == null) {
                    _currentGrid = getGrid(zoom);
                }

                if (_currentGrid != null) {
                    _currentGrid.render();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            for (Map.Entry<Float, TilesGrid> gridEntry : _grids.entrySet()) {
                gridEntry.getValue().reset();
            }
            DocumentPage.reset();
        }
    }

    public void resetGrids() {

        for (Map.Entry<Float, TilesGrid> gridEntry : _grids.entrySet()) {
            gridEntry.getValue().reset();
        }

        DocumentPage.reset();
    }

    public float getCurrentScale() {
        return _currentScale;
    }

    /**
     * The scale is always stored, but the grid changes only when the tile zoom changes or none is
     * set. The old grid is reset to free its tiles, and the new one comes from the map, so it may
     * be null until `getGrid` or `render(float)` creates it.
     */
    public void setCurrentScale(float currentScale, float tileZoom) {
        _currentScale = currentScale;
        if (_currentTileZoom != tileZoom || _currentGrid == null) {
            _currentTileZoom = tileZoom;
            if (_currentGrid != null) {
                _currentGrid.reset();
            }
            _currentGrid = _grids.get(_currentTileZoom);
        }
    }

    public boolean isInitialized() {
        return _isInitialized;
    }
}
