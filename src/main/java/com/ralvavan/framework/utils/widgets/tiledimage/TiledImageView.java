package com.ralvavan.framework.utils.widgets.tiledimage;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.ralvavan.framework.interfaces.ITransformable;
import com.ralvavan.framework.utils.graphics.MatrixUtils;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.DraweeHolder;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Creates multiple grids at different zoom levels to efficiently display a large, high-resolution image.
 */
public class TiledImageView extends View implements ITransformable
{
    public static final String TAG = TiledImageView.class.getSimpleName();

    public static final boolean DEBUG = false;
    public static final boolean DEBUG_LOG = DEBUG;
    public static final boolean DEBUG_GRID = DEBUG;
    public static final boolean DEBUG_TILE_GRID = DEBUG;
    public static final boolean DEBUG_GRID_CYCLE = DEBUG;
    public static final boolean DEBUG_RECT_ANIMS = DEBUG;
    public static final boolean DEBUG_GRID_CYCLE_STACK = DEBUG;
    public static final boolean DEBUG_TILE_DELAY = DEBUG;
    public static final boolean DEBUG_TILE_CYCLE = DEBUG;
    public static final boolean DEBUG_TILE_CYCLE_STACK = DEBUG;

    public static final boolean DEBUG_OVERLAYS = DEBUG;
    public static final boolean DEBUG_DRAW_INFO = DEBUG_OVERLAYS;
    public static final boolean DEBUG_DRAWN_RECT = DEBUG_OVERLAYS;

    protected final BlockingQueue<Runnable> _jobPool = new PriorityBlockingQueue<>();
    protected ThreadPoolExecutor _executor;
    protected TiledImageAdapter _adapter;

    /**
     * an element from the view space does not directly correspond to the same element in the coordinate space from the bitmaps.
     */
    protected android.graphics.Matrix _transform = new android.graphics.Matrix();

    /**
     * The width and height of the square tiles, squares are easier.
     */
    protected int _tileSize = 256;

    protected boolean _snapToGrid = true;

    protected float _gridDifference = 2f; // creates a new grid for each multiple.

    protected Matrix.ScaleToFit _fitMode = null; // when not null, the image will be fit to the view using these bounds.

    protected float _previewScale = -1f;

    protected Grid _activeGrid = null;
    protected Grid _previousGrid = null;

    protected TreeMap<Float, Grid> _grids = new TreeMap<>();

    protected RectF _imageBounds = new RectF(); // Dimensions of the full image. Used for convenience.
    protected RectF _viewBounds = new RectF(); // Dimensions of the view. Used for convenience.

    protected boolean _animatingRectToRect = false;

    protected boolean _initialized = false;

    // reusable temporary transforms and buffers
    protected RectF _tmpRect = new RectF();
    protected Matrix _tmpMat = new Matrix();
    protected float[] _tmpFloatBuff = new float[9];

    protected float _screenScale;
    protected DraweeHolder<GenericDraweeHierarchy> _previewHolder;

    public TiledImageView(Context context) {
        this(context, null);
    }

    public TiledImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TiledImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        _screenScale = getResources().getDisplayMetrics().density;
        _previewHolder =
                DraweeHolder.create(new GenericDraweeHierarchyBuilder(getResources())
                        .setFadeDuration(0)
                        .build(), context);
    }

    void initGrids() throws Exception {
        dispatchPause();

        _grids.clear();
        float step = _screenScale;
        float maxVal = step * 8.0f;
        if (_adapter.isVectorized()) {
            //for a zoom range between ~ [0.98, 8] (multiples of screen density), we make grids in powers of two
            for (float i = 0.98f; i <= maxVal; i *= _gridDifference) {
                Grid grid = new Grid(_adapter.getTileAdapter(_tileSize, i), _screenScale);
                _grids.put(i, grid);
            }
        } else {
            // For bitmap adapters there are three fixed levels, and their grid screen scale is 1,
            // so grid scale is 1 / density.
            _grids.put(0.25f, new Grid(_adapter.getTileAdapter(_tileSize, 0.25f), 1f));
            _grids.put(0.5f, new Grid(_adapter.getTileAdapter(_tileSize, 0.5f), 1f));
            _grids.put(1f, new Grid(_adapter.getTileAdapter(_tileSize, 1f), 1f));
        }

        // The TreeMap orders keys ascending, so the last entry is the highest-resolution grid. Its
        // pixel size, mapped by its own scale, gives the image bounds in the shared image space
        // that all grids and the preview use.
        Grid biggestGrid = _grids.lastEntry().getValue();
        _imageBounds.set(0, 0, biggestGrid._adapter.getTotalPixelWidth(), biggestGrid._adapter.getTotalPixelHeight());
        biggestGrid._scale.mapRect(_imageBounds);

        // The starting grid is the one closest to the screen density.
        _activeGrid = getGridForScale(_screenScale);

        requestLayout();
    }

    /**
     * Returns the {@link TiledImageAdapter} associated to this view.
     *
     * @return The adapter, or null if it has never been set.
     */
    @Nullable
    public TiledImageAdapter getAdapter() {
        return _adapter;
    }

    /**
     * Sets the adapter providing the tiles and the preview image, and rebuilds the grids.
     * <p>
     * Passing null clears all grids.
     */
    public void setAdapter(@Nullable TiledImageAdapter adapter) throws Exception {
        // The old grids are reset, and the old executor is shut down, before the adapter is
        // replaced.
        if (_adapter != null) reset();

        _adapter = adapter;
        // Each adapter gets a fresh executor that runs at most one job at a time and lets its
        // thread die after 5 idle seconds. It pulls from the shared priority queue, so queued
        // tiles run nearest-first rather than in submission order.
        _executor = new ThreadPoolExecutor(0, 1, 5, TimeUnit.SECONDS, _jobPool);

        if (_adapter == null) {
            _grids.clear();
            return;
        }

        initGrids();
        Uri url = _adapter.getPreviewURI();
        if (url == null) return;
        try {
            Grid hiRes = _grids.lastEntry().getValue();
            InputStream stream = getContext().getContentResolver().openInputStream(url);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With this flag the decode reads only the header, so outWidth and outHeight are
            // filled and no bitmap is allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(stream, null, options);
            if (options.outWidth != 0 && options.outHeight != 0) {
                // This is the ratio of the preview width to the full image width in
                // density-independent units. For example, a 500 px wide preview, a 4000 px wide
                // top grid and a density of 2 give 500 / (4000 / 2) = 0.25. The value stays -1
                // when the bounds cannot be read.
                _previewScale = options.outWidth / ((float) hiRes._adapter.getTotalPixelWidth() / _screenScale);
            }

            // The extra 0.75 grid is added only when the preview is smaller than the full image at
            // screen density and the adapter is vectorized. It sits between the preview and the
            // 0.98 grid, so zooming in has an intermediate level. It is inserted after initGrids,
            // so the active grid chosen there may not be this one.
            if (_previewScale < 1f && adapter.isVectorized()) { // only if we'll use the preview
                _grids.put(0.75f, new Grid(_adapter.getTileAdapter(_tileSize, 0.75f), _screenScale));
            }

            // The callback is detached before the controller changes and reattached after, so only
            // the current drawable invalidates this view.
            _previewHolder.getTopLevelDrawable().setCallback(null);
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(_adapter.getPreviewURI())
                    .setControllerListener(new BaseControllerListener<Object>() {
                        @Override
                        public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable anim) {
                            // Once the preview is set, the view is refit. The listener is notified
                            // only after the fit.
                            fit(false);
                            if (_previewListener != null) _previewListener.onPreviewLoaded();
                        }
                    })
                    .setOldController(_previewHolder.getController())
                    .build();
            _previewHolder.setController(controller);
            _previewHolder.getTopLevelDrawable().setCallback(this);
            // The preview is stretched over the full image bounds, so it lines up with the grids
            // whatever its real pixel size.
            _previewHolder.getTopLevelDrawable().setBounds((int) _imageBounds.left, (int) _imageBounds.top, (int)
                    _imageBounds.right, (int) _imageBounds.bottom);
        } catch (FileNotFoundException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, TAG, "Error : " , e);
        }

    }

    ///////////////////////////////////////////////////////////////////////////
    // Android lifecycle
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        _previewHolder.onDetach();
        dispatchPause();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        _previewHolder.onAttach();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        _previewHolder.onDetach();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        _previewHolder.onAttach();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The view bounds are stored before fitting, because getRectMatrix maps onto them.
        super.onLayout(changed, left, top, right, bottom); //yep, super first.

        _viewBounds.set(0, 0, right - left, bottom - top);

        if (_adapter == null) {
            return;
        }

        if (_fitMode != null) fit(false);

        // Passing true resets only grids never initialized, so layouts after the first keep their
        // tiles.
        dispatchReset(true);
        if (_activeGrid != null) {
            _activeGrid.resume();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas); //just in case.

        int count = canvas.save();
        // All drawing after this is in image space. Grids add their own scale on top.
        canvas.concat(_transform);

        boolean smartRender = _activeGrid != null && _activeGrid.ready();
        // The low-resolution preview is drawn under the grids when the active grid is not yet
        // complete, when the previous grid has gaps, or while a rect animation runs. This way
        // holes show the preview instead of empty space.
        boolean drewLoRes = !smartRender || _previousGrid != null && !_previousGrid.ready() || _animatingRectToRect;
        if (drewLoRes) {
            _previewHolder.getTopLevelDrawable().draw(canvas);
        }

        if (_previousGrid != null) {
            // The previous grid is disposed only once the active grid covers its whole visible
            // rect and no animation is running. Until then it is drawn beneath the active grid to
            // fill gaps.
            if (smartRender && !_animatingRectToRect) {
                _previousGrid.dispose();
                _previousGrid = null;
            } else {
                _previousGrid.draw(canvas);
            }
        }

        if (_activeGrid != null) {
            _activeGrid.draw(canvas);
        }
        canvas.restoreToCount(count);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Returning true for the preview drawable lets its invalidation callbacks reach this view.
        if (who == _previewHolder.getTopLevelDrawable()) return true;
        else return super.verifyDrawable(who);
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        super.invalidateDrawable(drawable);
        invalidate();
    }

    // GENERIC GRID OPERATIONS

    public void pan(float docX, float docY) {
        _transform.postTranslate(-docX, -docY);
        updateTiles(true);
    }

    public void zoom(float docX, float docY, float scale) {
        _transform.postScale(scale, scale, docX, docY);
        adjustGrids();
    }

    private void adjustGrids() {
        if (_grids.isEmpty()) {
            return;
        }

        _transform.getValues(_tmpFloatBuff);
        // The smaller of the two axis scales times the screen density is compared with grid keys,
        // which are in the same units.
        float scale = (Math.min(_tmpFloatBuff[Matrix.MSCALE_X], _tmpFloatBuff[Matrix.MSCALE_Y]) * _screenScale);
        //regular zooming

        Grid goalGrid = getGridForScale(scale);
        // No grid is shown below the smallest key; the preview alone is drawn. Crossing the
        // smallest key going up creates the active grid, and crossing it going down disposes both
        // grids.
        if (_activeGrid == null && scale > _grids.firstKey()) {
            _activeGrid = goalGrid; //fresh new bmps on first zoom
            _activeGrid.resume();
        } else if (_activeGrid != null && scale < _grids.firstKey()) {
            removeGrids();
        } else if (_activeGrid != null && scale > _activeGrid._adapter.getDensity()) {
            //If the target grid is different
            if (goalGrid != _activeGrid) {
                swapGrids(goalGrid, true); //then swap it
            }
        } else if (_activeGrid != null && scale < _activeGrid._adapter.getDensity()) {
            //If we're zooming out
            //If the target grid is different
            if (goalGrid != _activeGrid) {
                swapGrids(goalGrid, true); //then swap it
            }
        }
        updateTiles(true);
        invalidate();
    }

    @SuppressFBWarnings(value = "FE_FLOATING_POINT_EQUALITY")
    protected Grid getGridForScale(float scale) {
        if (_grids.isEmpty()) return null;
        Float floor = _grids.floorKey(scale);
        Float ceil = _grids.ceilingKey(scale);
        float floorDiff = floor != null ? (scale - floor) : Float.MAX_VALUE;
        float ceilDiff = ceil != null ? (ceil - scale) : Float.MAX_VALUE;
        // When floor and ceiling are equally distant, the floor wins. A missing neighbour gets the
        // maximum distance, so a scale beyond either end picks the outermost grid. For example,
        // with keys 0.98 and 1.96 and a scale of 1.5, the floor distance is 0.52 and the ceiling
        // distance is 0.46, so 1.96 is chosen.
        Float goalKey = Math.min(ceilDiff, floorDiff) == floorDiff ? floor : ceil;
        return _grids.get(goalKey); //the closest grid
    }

    protected void dispatchPause() {
        for (Map.Entry<Float, Grid> e : _grids.entrySet()) {
            Grid grid = e.getValue();
            grid.pause();
        }
    }

    protected void dispatchReset(boolean isReattach) {
        for (Map.Entry<Float, Grid> e : _grids.entrySet()) {
            Grid grid = e.getValue();
            // A full reset empties every grid's rects. The reattach path resets each grid once and
            // then marks it initialized.
            if (!isReattach){
                grid.reset();
            } else {
                if (!grid._initialized) {
                    grid._initialized = true;
                    grid.reset();
                }
            }
        }
    }

    private void swapGrids(Grid next, boolean resume) {
        if (_activeGrid == next) {
            return;
        }

        // Only one outgoing grid is kept. An older previous grid is disposed before being
        // replaced, and the new previous grid is paused so its queued jobs are removed but its
        // bitmaps remain drawable during the transition.
        if (_previousGrid != null) _previousGrid.dispose();
        _previousGrid = _activeGrid;
        _activeGrid = next;
        if (_previousGrid != null) {
            _previousGrid.pause();
        }
        if (resume) {
            _activeGrid.resume();
        }
        // This guards the rule that the active and previous grids are always distinct objects,
        // because the previous one is disposed later while the active one keeps drawing.
        if (_previousGrid == _activeGrid) throw new RuntimeException("No. No. No, no, no. NO! NOOOOOO!");
    }

    private void removeGrids() {
        if (_previousGrid != null) _previousGrid.dispose();
        if (_activeGrid != null) _activeGrid.dispose();
        _previousGrid = _activeGrid = null;
    }

    protected void updateTiles(boolean force) {
        if (_activeGrid != null) {
            _activeGrid.updateTiles(force);
            invalidate();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    // ITRANSFORMABLE
    ///////////////////////////////////////////////////////////////////////////////

    @Override
    @NonNull
    public Matrix getTransform() {
        return _transform;
    }

    @Override
    public void setTransform(@NonNull Matrix transform) {
        _transform.set(transform);
        if (_animatingRectToRect) {
            //Recalculate the appropriate visible grids
            _activeGrid.updateTileRect();
        } else {
            adjustGrids();
        }
        invalidate();
    }

    @Override
    @Nullable
    public Matrix.ScaleToFit getScaleToFit() {
        return _fitMode;
    }

    @Override
    public void setScaleToFit(@Nullable Matrix.ScaleToFit fit) {
        _fitMode = fit;
    }

    @Override
    public void setTransformToRect(@NonNull RectF rect, Matrix.ScaleToFit fit) {
        getRectMatrix(_transform, rect, fit);
        adjustGrids();
        invalidate();
    }

    @Override
    public void animateToTransform(@NonNull Matrix source, @NonNull Matrix dest, @NonNull TimeInterpolator interpolator, int duration) {
        dest.getValues(_tmpFloatBuff);

        float scale = (Math.min(_tmpFloatBuff[Matrix.MSCALE_X], _tmpFloatBuff[Matrix.MSCALE_Y]) * _screenScale);
        Grid grid = getGridForScale(scale);
        if (grid == null) return; // no grids

        // The flag is set before the animator starts. While it is set, setTransform only
        // recomputes the tile rect and does not swap grids or claim tiles.
        _animatingRectToRect = true;
        // The grid for the destination scale becomes active without being resumed. Tiles for the
        // final transform are fetched instead of the ones crossed along the way.
        swapGrids(grid, false); //Swap without resuming, the destination tiles are prefetched below

        _activeGrid.prefectTilesForTransform(dest, false);

        // The property name "transform" makes the animator call setTransform on every frame with
        // an interpolated matrix.
        final ObjectAnimator animator = ObjectAnimator.ofObject(this, "transform", new MatrixUtils.MatrixEvaluator(), source, dest)
                .setDuration(duration * 1);
        animator.setInterpolator(interpolator);
        animator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                _animatingRectToRect = false;
                // Resuming here starts normal tile updates for the final transform.
                _activeGrid.resume();
                adjustGrids();
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                adjustGrids();
                invalidate();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    public void animateToTransform(@NonNull Matrix dest, @NonNull TimeInterpolator interpolator, int duration) {
        animateToTransform(_transform, dest, interpolator, duration);
    }

    @Override
    public void animateRectToRect(@NonNull RectF source, @NonNull RectF dest, @NonNull Matrix.ScaleToFit fit, @NonNull TimeInterpolator interpolator, int duration) {
        Matrix srcMatrix = new Matrix();
        Matrix dstMatrix = new Matrix();
        getRectMatrix(srcMatrix, source, fit);
        getRectMatrix(dstMatrix, dest, fit);
        animateToTransform(srcMatrix, dstMatrix, interpolator, duration);
    }

    public void animateRectToRect(@NonNull RectF source, @NonNull RectF dest, @NonNull Matrix.ScaleToFit fit, int duration) {
        animateRectToRect(source, dest, fit, new LinearInterpolator(), duration);
    }

    public void animateRectToRect(@NonNull RectF source, @NonNull RectF dest, @NonNull Matrix.ScaleToFit fit) {
        animateRectToRect(source, dest, fit, 1 * 250);
    }

    public void animateRectToRect(@NonNull RectF source, @NonNull RectF dest) {
        animateRectToRect(source, dest, Matrix.ScaleToFit.CENTER);
    }

    @Override
    public void getRectMatrix(@NonNull Matrix out, @NonNull RectF bounds, Matrix.ScaleToFit fit) {
        //Maps the bounds to the view, the image being fit to the view like an ImageView would
        _tmpMat.setRectToRect(_imageBounds, _viewBounds, fit);
        // The bounds are first mapped onto the image bounds, then the image is fitted into the
        // view the way an ImageView would fit it. The result maps the bounds onto the view.
        out.setRectToRect(bounds, _imageBounds, fit);
        out.postConcat(_tmpMat);
    }

    @Override
    public void fit(boolean animated) {
        if (_fitMode == null || _adapter == null) {
            return;
        }
        if (animated) {
            Matrix transform = new Matrix();
            getRectMatrix(transform, _imageBounds, _fitMode);
            animateToTransform(transform, new LinearInterpolator(), 1 * 250);
        } else {
            setTransformToRect(_imageBounds, _fitMode);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // RESET
    ///////////////////////////////////////////////////////////////////////////

    protected void reset() {
        // The order matters. The transform is refit first, queued jobs are dropped, and the
        // executor is stopped before the grids are reset and paused.
        fit(false);
        _jobPool.clear();
        if (_executor != null) {
            _executor.shutdownNow();
        }
        dispatchReset(false);
        dispatchPause();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Grid
    ///////////////////////////////////////////////////////////////////////////

    public class Grid {
        int _tileCountH, _tileCountV;

        TileAdapter _adapter;
        Tile[][] _tiles; //The matrix
        RectF _visibleRect = new RectF();
        Rect _tileRect = new Rect(); //The rect being rendered right now
        Rect _previousTileRect = new Rect(); //The last rect processed on a setTransform
        Matrix _tmpMat = new Matrix();
        Matrix _scale = new Matrix();
        Matrix _scaleInverse = new Matrix();
        boolean _initialized = false;
        boolean _paused = true;

        Rect _debugDrawnRect = null; // used in deugging drawnrect

        Grid(TileAdapter adapter, float screenScale) {
            _adapter = adapter;

            _tileCountH = TileUtils.getTileCount(_adapter.getTotalPixelWidth(), _tileSize);
            _tileCountV = TileUtils.getTileCount(_adapter.getTotalPixelHeight(), _tileSize);

            // A grid rendered at the key's density is scaled back into image space. For example,
            // at screen density 2 the 3.92 grid uses a scale of about 0.51.
            float scale = screenScale / _adapter.getDensity();
            _scale.setScale(scale, scale);
            _scale.invert(_scaleInverse);

            initTiles();
        } // Grid

        void debugLog(String message) {
            Log.d(TAG, "<" + this.toString() + "> " + message);
        } // debugLog

        void debugStack() {
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            boolean foundIt = false;
            for (StackTraceElement element : stack) {
                if (!foundIt) foundIt = element.getMethodName().equals("debugStack");
                else {
                    if (!element.getClassName().startsWith("com.ralvavan")) return;
                    debugLog("\t\tStack: " + element.getClassName().substring(element.getClassName().lastIndexOf('.') + 1) + "@" + element.getMethodName() + ":" + element.getLineNumber());
                }
            }
        }

        @Override
        public String toString() {
            return "G" + _adapter.getDensity() + " " + "P" + (_paused ? "1" : "0") + " " + "R" + (ready() ? "1" : "0") + " " + _tileRect;
        }

        void initTiles() {
            Tile[][] tmpTiles = new Tile[_tileCountV][_tileCountH];
            for (int y = 0, lenY = _tileCountV; y < lenY; y++) {
                Tile[] row = tmpTiles[y];
                for (int x = 0, lenX = _tileCountH; x < lenX; x++) {
                    row[x] = new Tile();
                    getTileBounds(row[x]._bounds, x, y);
                }
            }
            _tiles = tmpTiles;
        }

        void draw(@NonNull Canvas canvas) {
            if (_tileRect.isEmpty()) return;
            int count = canvas.save();
            canvas.concat(_scale);
            // Tile rect bounds are inclusive on both ends, which is why every loop over it uses
            // <=.
            for (int y = _tileRect.top, maxY = _tileRect.bottom; y <= maxY; y++) {
                for (int x = _tileRect.left, maxX = _tileRect.right; x <= maxX; x++) {
                    Tile target = _tiles[y][x];
                    // Missing tiles are skipped. The preview or previous grid underneath shows
                    // through.
                    if (target._bmp != null && !canvas.quickReject(target._bounds, Canvas.EdgeType.BW)) {
                        canvas.drawBitmap(target._bmp, null, target._bounds, _commonPaint);
                    }
                }
            }
            canvas.restoreToCount(count);
        } // draw

        boolean ready() {
            // An empty tile rect counts as not ready, so the preview keeps drawing.
            if (_tileRect.isEmpty()) return false;
            for (int y = _tileRect.top, maxY = _tileRect.bottom; y <= maxY; y++) {
                for (int x = _tileRect.left, maxX = _tileRect.right; x <= maxX; x++) {
                    if (_tiles[y][x]._bmp == null) return false;
                }
            }
            return true;
        }

        @UiThread
        void pause() {
            // Pausing removes only the queued jobs for tiles in the current rect. Bitmaps already
            // held are kept.
            if (_paused) return;
            _paused = true;

            //Cancel the pending jobs of the drawrect.
            for (int y = _tileRect.top, maxY = _tileRect.bottom; y <= maxY; y++) {
                for (int x = _tileRect.left, maxX = _tileRect.right; x <= maxX; x++) {
                    cancelTile(x, y);
                }
            }
        } // pause

        /**
         * Clean and dispose of every single tile registered.
         * To be used when you're done with a grid.
         */
        void dispose() {
            // Every tile is returned to the adapter, not just the visible ones, before the adapter
            // is told the grid is gone.
            for (int y = 0, maxY = _tileCountV; y < maxY; y++) {
                for (int x = 0, maxX = _tileCountH; x < maxX; x++) {
                    offerTile(x, y);
                }
            }

            _adapter.onGridDisposed();
            reset();
        } // dispose

        @UiThread
        void resume() {
            if (_paused) {
                _paused = false;
                updateTiles(false);
                _adapter.onGridResumed();
            }
        }

        public void reset() {
            pause();
            _previousTileRect.setEmpty();
            _tileRect.setEmpty(); //We've now reset the rects
        }

        @UiThread
        void refreshVisible() {
            //Process the drawrect, make sure it's all there.
            for (int y = _tileRect.top, maxY = _tileRect.bottom; y <= maxY; y++) {
                for (int x = _tileRect.left, maxX = _tileRect.right; x <= maxX; x++) {
                    _adapter.ready(x, y);
                    Tile current = _tiles[y][x];
                    if (current._bmp == null && current._curJob == null) {
                        claimTile(x, y);
                    }
                }
            }
        } // refreshVisible

        ///////////////////////////////////////////////////////////////////////////
        // RECT PROCESSING
        ///////////////////////////////////////////////////////////////////////////

        @UiThread
        void updateTiles(boolean keepBmpsAround) {
            if (_paused) return;

            // The previous rect is kept only when asked. Otherwise it is still empty after a
            // reset, and every visible tile is claimed fresh below.
            if (keepBmpsAround)
                _previousTileRect.set(_tileRect); //Setting the previousRect if keepBmps
            updateTileRect(); //Now _tileRect has the current rect

            boolean rectIntersects = !_previousTileRect.isEmpty();
            if (rectIntersects) {
                // When the rect did not move, nothing is offered or claimed.
                if (_previousTileRect.equals(_tileRect)) {
                    return; //I want to do as little as possible
                }

                //Phase 1: offer tiles which left the current rect.

                int maxX = _previousTileRect.right;
                int maxY = _previousTileRect.bottom;
                for (int y = _previousTileRect.top; y <= maxY; y++) {
                    for (int x = _previousTileRect.left; x <= maxX; x++) {
                        //If may be in the _previousRect
                        boolean shouldBmpBeOffered =
                                (y >= _tileRect.top && y <= _tileRect.bottom) && //then so is y
                                        (x >= _tileRect.left && x <= _tileRect.right); //and so is x
                        //So that means that if x or y are outside the current rect, then they're gone.
                        if (!shouldBmpBeOffered) {
                            offerTile(x, y);
                        }
                    }
                } //end Phase 1.

                //Phase 2: claim tiles which entered the current rect.
                maxX = _tileRect.right;
                maxY = _tileRect.bottom;
                for (int y = _tileRect.top; y <= maxY; y++) {
                    for (int x = _tileRect.left; x <= maxX; x++) {
                        boolean shouldWeAddABmp =
                                (y < _previousTileRect.top || y > _previousTileRect.bottom) || //y is outside the limits
                                        (x < _previousTileRect.left || x > _previousTileRect.right); //x is outside the limits
                        if (shouldWeAddABmp) {
                            claimTile(x, y);
                        }
                    }
                } //end Phase 2.
            } else {
                int lenX = _tileRect.right;
                int lenY = _tileRect.bottom;
                for (int y = _tileRect.top; y <= lenY; y++) {
                    for (int x = _tileRect.left; x <= lenX; x++) {
                        claimTile(x, y);
                    }
                }
            }
            // This pass catches visible tiles that still have neither a bitmap nor a job, for
            // example after an earlier job was cancelled by a pause.
            refreshVisible();
        }

        /**
         * Computes the current rect visible on the screen given the grid scale and _transform
         */
        void updateTileRect() {
            // The view's visible area includes scroll, mapped back through the inverse view
            // transform and then the inverse grid scale. This gives grid pixel space, which
            // TileUtils turns into tile indices.
            _visibleRect.set(
                    getScrollX(),
                    getScrollY(),
                    getScrollX() + (getRight() - getLeft()),
                    getScrollY() + (getBottom() - getTop()));
            _transform.invert(_tmpMat);

            _tmpMat.postConcat(_scaleInverse);

            _tmpMat.mapRect(_visibleRect);
            TileUtils.getTileRect(_tileRect, _visibleRect, _tileSize, _tileCountH, _tileCountV);
        } //updateTileRect

        /**
         * Processes the input transform to prefetch any relevant tiles
         *
         * @param local If true, adds this transform to the internal _transform instead of resetting it
         */
        void prefectTilesForTransform(Matrix myMatrix, boolean local) {
            Rect rect = new Rect();
            Matrix transform = new Matrix();
            _visibleRect.set(
                    getScrollX(),
                    getScrollY(),
                    getScrollX() + (getRight() - getLeft()),
                    getScrollY() + (getBottom() - getTop()));
            // With local set, the matrix is applied after the current transform. Otherwise it
            // replaces the current transform for this computation only.
            if (local) {
                _tmpMat.set(_transform);
                _tmpMat.postConcat(myMatrix);
            } else {
                _tmpMat.set(myMatrix);
            }
            _tmpMat.invert(transform);

            transform.postConcat(_scaleInverse);

            transform.mapRect(_visibleRect);

            TileUtils.getTileRect(rect, _visibleRect, _tileSize, _tileCountH, _tileCountV);

            int lenY = rect.bottom;
            int lenX = rect.right;
            for (int y = rect.top; y <= lenY; y++) {
                for (int x = rect.left; x <= lenX; x++) {
                    Tile target = _tiles[y][x];
                    // Tiles that already have a bitmap or a pending job are left alone, so
                    // prefetching is never duplicated.
                    if (target._bmp == null && target._curJob == null) {
                        claimTile(x, y);
                    }
                }
            }
        } //prefetchTilesForTransform

        /**
         * Marks a tile position on a grid as needed. First it will check if a job is already running and in case, keep that.
         * Then try to claim it from the cache and if all else fails, run a job to do so.
         *
         * @param x The horizontal index of the tile on the grid
         * @param y The vertical index of the tile on the grid
         */
        @UiThread
        void claimTile(int x, int y) {
            Tile target = _tiles[y][x];
            // A pending job is kept. A tile the adapter can provide right away is filled
            // synchronously, and otherwise a job is queued.
            if (target._curJob != null) {
                return;
            }

            if (_adapter.ready(x, y)) {
                target._bmp = _adapter.claim(x, y);
            } else {
                // The job is stored on the tile before being queued, so it can be found and
                // removed by internalCancelTile.
                _executor.execute(target._curJob = new TileJob(x, y, target, this));
            }
        } // claimTile

        /**
         * Returns the tile at <code>x</code> <code>y</code> to the cache, by any means necessary. You won't hold it hostage <i>too long</i>
         *
         * @param x The horizontal index of the tile on the grid
         * @param y The vertical index of the tile on the grid
         */
        @UiThread
        void offerTile(int x, int y) {
            Tile target = _tiles[y][x];
            // Any queued job is removed first, so it cannot later fill the tile with a bitmap
            // after it has been offered back.
            internalCancelTile(target); //Clean the job.
            if (target._bmp != null) {
                _adapter.offer(x, y, target._bmp);
                target._bmp = null;
            }
        } // offerTile

        /**
         * Stops the download/retrieval of a given tile. Beware, this is <b>destructive</b>
         *
         * @param x The horizontal index of the tile on the grid
         * @param y The vertical index of the tile on the grid
         */
        void cancelTile(int x, int y) {
            Tile target = _tiles[y][x];
            internalCancelTile(target); //Clean the job.
        } // cancelTile

        /**
         * Dereferences the runnable and removes it from the executor queue.
         */
        void internalCancelTile(Tile target) {
            if (target._curJob != null) {
                // Removing from the executor only affects jobs still in the queue. A job that is
                // already running finishes, and its posted result gives its bitmap back to the
                // adapter.
                _executor.remove(target._curJob);
                target._curJob = null;
            }
        } // internalCancelTile

        /**
         * Computes the bounds of the tile at <code>x</code> <code>y</code> in grid space.
         */
        void getTileBounds(@NonNull RectF out, int x, int y) {
            TileUtils.getTileBounds(out, _tileSize, x, y, _adapter.getTotalPixelWidth(), _adapter.getTotalPixelHeight());
        } // getTileBounds
    }

    ///////////////////////////////////////////////////////////////////////////
    // Tile Jobs
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Runnable which claims the bitmap of a tile off the UI thread.
     * It is comparable so that the jobPool can prioritize the tiles closest to the visible center.
     */
    class TileJob implements Runnable, Comparable<TileJob> {
        int _x, _y;
        Tile _target;
        Grid _parent;

        public TileJob(int x, int y, Tile target, Grid parent) {
            _x = x;
            _y = y;
            _target = target;
            _parent = parent;
        }

        @Override
        public void run() {
            final long startTime = System.currentTimeMillis();
            // This runs on the executor thread. The result is applied on the UI thread through
            // post, so tile state is only changed there.
            final Bitmap result = _parent._adapter.claim(_x, _y); // big ol' async
            post(new Runnable() {
                @Override
                public void run() {
                    // A job cancelled or replaced before its result arrived leaves the tile and its
                    // newer job alone, and gives the bitmap back to the adapter.
                    if (_target._curJob != TileJob.this) {
                        if (result != null) _parent._adapter.offer(_x, _y, result);
                        return;
                    }
                    _target._curJob = null;
                    // A result arriving for a paused grid that is no longer active is not stored
                    // but given back to the adapter. The job reference is still cleared, so the
                    // tile can be claimed again.
                    if (_parent._paused && _parent != _activeGrid) {
                        if (result != null) _parent._adapter.offer(_x, _y, result);
                        return;
                    }
                    _target._bmp = result;

                    //Transform the bounds of the final bitmap
                    _tmpRect.set(_target._bounds); //Set the bounds on the grid
                    _parent._scale.mapRect(_tmpRect); //Transform them to image space
                    _transform.mapRect(_tmpRect); //Transform them to view space, scrolling excluded
                    //Invalidate
                    invalidate((int) _tmpRect.left, (int) _tmpRect.top, (int) _tmpRect.right, (int) _tmpRect.bottom);
                }
            });
        }

        @SuppressFBWarnings("EQ_COMPARETO_USE_OBJECT_EQUALS")
        @Override
        public int compareTo(@NonNull TileJob another) {
            // The priority is the distance from the tile's center to its grid's visible rect
            // center, truncated to an int. Distances less than 1 px apart compare as equal.
            return (int) (_target.distance(_parent._visibleRect) - another._target
                    .distance(another._parent._visibleRect));
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Tiles
    ///////////////////////////////////////////////////////////////////////////

    /**
     * A Tile refers to a single part of the tiled image, with all of its minimal state.
     */
    class Tile {
        Bitmap _bmp; //The actual bitmap
        TileJob _curJob; //The current async runnable
        RectF _bounds = new RectF();

        float distance(@NonNull RectF r) {
            float dx = _bounds.centerX() - r.centerX();
            float dy = _bounds.centerY() - r.centerY();
            // This is the Euclidean distance between centers. For example, dx = 3 and dy = 4 give
            // 5.
            return (float) Math.sqrt(dx * dx + dy * dy);
        }
    }

    OnPreviewLoadedListener _previewListener = null;

    public void setPreviewListener(OnPreviewLoadedListener _previewListener) {
        this._previewListener = _previewListener;
    }

    public interface OnPreviewLoadedListener {
        void onPreviewLoaded();
    }

    private Paint _commonPaint = new Paint() {
        {
            setFilterBitmap(true);
        }
    };
    private Paint _debugPaint = new TextPaint() {
        {
            setTextSize(32);
        }
    };
}
