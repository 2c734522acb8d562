/*
 * A base for layout elements that show a PDF through an AbsTileView child, which fills the element
 * and receives its scale, its original size and the rectangle currently visible in element
 * coordinates. Loading starts in onPreload. If the bounds are still empty but a relative frame
 * exists, loading is postponed until onInitBounds, which runs it on a lower-priority background
 * thread. The visible rectangle is recomputed from the parent's visible rect on size change and on
 * parent visible-rect change, then pushed into the tile view. The content state becomes Loaded
 * when the tile view reports its tiles loaded, and the element's own background stays transparent.
 */
package com.ralvavan.dp.reader.layoutelements.pdf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.AbsTileView;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.PDFTileView;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;

public abstract class AbsLEPDF<T extends LEPDFDescription> extends LayoutElement<T>
        implements PDFTileView.TileViewLoadListener
{
    /**
     * Mirrors the value last passed to the tile view by setOnlyWhenScaled.
     */
    protected boolean _onlyWhenScaled = false;
    protected boolean _useBitmapCache = true;

    /**
     * Set by onPreload when loading must wait for bounds, and cleared by onInitBounds once the
     * background load has been started.
     */
    private boolean _hasToLoad = false;
    protected AbsTileView _pdfView;

    /**
     * Fast-render state last recorded by enableFastRender while quality was not blocked.
     */
    private boolean _fastRendererEnable = false;
    /**
     * While true, enableFastRender changes neither the tile view nor the recorded state.
     */
    private boolean _blockRendererQuality = false;
    private final LEPDFEventWellListener _gestureListener = new LEPDFEventWellListener(this);
    /**
     * A single Rect reused for every update and returned by getVisibleRect, so holders of it see
     * later values.
     */
    private final Rect _pdfViewVisibleRect = new Rect();

    public AbsLEPDF(Context context, AbsTileView pdfTilesView)
    {
        super(context);

        // The tile view fills the element, starts transparent and reports tile loading back to
        // this element, which sets the Loaded state.
        _pdfView = pdfTilesView;
        _pdfView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        _pdfView.setTileBackroundColor(Color.TRANSPARENT);
        _pdfView.setOnTilesLoadedListener(this);

        addView(_pdfView);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // Skipped when there is no parent rect yet or its size is zero in either direction.
        if (_currentParentRect != null && _currentParentRect.size.width != 0
                && _currentParentRect.size.height != 0)
        {
            if (_currentVisibleRect != null)
            {
                // Example: visible origin x 100, bounds origin x 40, parent width 300, element
                // width 500 gives left max(0, 60) = 60 and right min(60 + 300, 500) = 360; adding
                // 0.5 before the cast rounds to the nearest pixel.
                int visibleBoundLeft = (int)(Math.max(0, _currentVisibleRect.origin.x
                        + (-_bounds.origin.x)) + 0.5);
                int visibleBoundTop = (int)(Math.max(0, _currentVisibleRect.origin.y
                        + (-_bounds.origin.y)) + 0.5);
                int visibleBoundRight = (int)(Math.min(_currentVisibleRect.origin.x
                        + (-_bounds.origin.x) + _currentParentRect.size.width,
                        getWidth()) + 0.5);
                int visibleBoundBottom = (int)(Math.min(_currentVisibleRect.origin.y
                        + (-_bounds.origin.y) + _currentParentRect.size.height,
                        getHeight()) + 0.5);
                _pdfViewVisibleRect.set(visibleBoundLeft, visibleBoundTop, visibleBoundRight,
                        visibleBoundBottom);
                // The first argument is the combined scale of parent and layout; the parent scale
                // alone is passed as well.
                _pdfView.setCurrentScale((float)(_parentScale * _layoutScale), (float)_parentScale);
                _pdfView.setVisibleRect(_pdfViewVisibleRect);
            }
        }
    }

    public Rect getVisibleRect()
    {
        return _pdfViewVisibleRect;
    }

    public void setPDFBackgroundColor(int pdfBackgroundColor)
    {
        _pdfView.setTileBackroundColor(pdfBackgroundColor);
    }

    @Override
    protected void onInitBounds()
    {
        super.onInitBounds();

        _pdfView.initBounds(_roundedBounds);

        // Original size is the rounded size divided by the combined scale, for example 600 pixels
        // at scale 2 gives 300.
        _pdfView.setOriginalSize(
                (float)(_roundedBounds.size.width / (_parentScale * _layoutScale)),
                (float)(_roundedBounds.size.height / (_parentScale * _layoutScale)));

        _pdfView.setCurrentScale((float)(_parentScale * _layoutScale), (float)_parentScale);
        requestLayout();

        if (_hasToLoad)
        {
            // With bounds still empty, _hasToLoad stays set and a later onInitBounds tries again.
            if (!_bounds.isEmpty())
            {
                // A default visible rect is set first, so the tile view has an area to load before
                // any parent visible-rect update arrives.
                defaultVisibleRect();

                // the postponed loading runs on a background thread now that the bounds are known
                Thread loaderThread = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        performLoading();
                    }
                });
                // One below normal priority, so loading competes less with the threads that draw
                // the UI.
                loaderThread.setPriority(Thread.NORM_PRIORITY - 1);
                loaderThread.start();

                // Cleared so a later onInitBounds does not start a second load.
                _hasToLoad = false;
            }
        }
    };

    @Override
    public void initBounds()
    {
        super.initBounds();
    }

    /**
     * Set the default visible rect of the LEPDF.
     */
    protected void defaultVisibleRect()
    {
        // Example: bounds origin x -50 and width 200 give left 50 and right 250; a positive origin
        // clamps left to 0.
        int visibleBoundLeft = (int)(Math.max(0, (-_bounds.origin.x)) + 0.5);
        int visibleBoundTop = (int)(Math.max(0, (-_bounds.origin.y)) + 0.5);
        int visibleBoundRight = (int)(visibleBoundLeft + _bounds.size.width + 0.5);
        int visibleBoundBottom = (int)(visibleBoundTop + _bounds.size.height + 0.5);
        _pdfViewVisibleRect.set(visibleBoundLeft, visibleBoundTop, visibleBoundRight,
                visibleBoundBottom);
        _pdfView.setVisibleRect(_pdfViewVisibleRect);
    }

    private void performLoading()
    {
        // The tile background color is applied from the description before tiles are loaded.
        setPDFBackgroundColor(_layoutElementDescription.getBackgroundColor());
        preloadTiles();
    }

    @Override
    public synchronized void onPreload()
    {
        _pdfView.forceRenderOutside(isAnimatedFromDescription());
        _pdfView.setMaxTilingZoom((float)getLayoutContainerParent().getZoomMax());
        setOnlyWhenScaled(_layoutElementDescription.isTileOnlyWhenScaledEnabled());
        // There are three cases: with no bounds and no relative frame, the tile view loads at
        // once; with empty bounds but a frame, loading waits for onInitBounds; with known bounds,
        // loading runs now on the calling thread.
        if (_bounds.isEmpty() && ((_layoutElementDescription.getRelativeFrame() == null) || _layoutElementDescription.getRelativeFrame().isEmpty()))
        {
            _hasToLoad = false;
            _pdfView.forceLoad();
        }
        else
        {
            if (_bounds.isEmpty())
            {
                Log.v("AFDPLEPdf", " load pdf postpone. LEPDF is waiting to know its bounds.");
                _hasToLoad = true;
            }
            else
            {
                performLoading();
            }
        }

        LEPDFDescription desc = getLayoutElementDescription();
    }

    @Override
    public abstract void initWithoutDescription(Constants.Rect cropRect, Constants.Size size);

    @Override
    public void onUnload()
    {
        _pdfView.unload();
    }

    @Override
    public void onDestroy()
    {
        setLoadContentState(Status.LoadState.None);
    }

    @Override
    protected void onLEAnimationStart()
    {}

    @Override
    protected void onLEAnimationEnd()
    {}

    @Override
    public void onPause()
    {}

    @Override
    public void onStart()
    {}

    @Override
    public void onLoad()
    {
        _pdfView.setMaxTilingZoom((float)getLayoutContainerParent().getZoomMax());
    }

    @Override
    public void cancelLoading()
    {
        _pdfView.cancelAllLoadings();
    }

    @Override
    public void onParentVisibleRectChange(Constants.Rect vr, Constants.Rect pr)
    {
        super.onParentVisibleRectChange(vr, pr);

        // Unlike onSizeChanged, the right and bottom edges are clamped to the bounds size rather
        // than the view size, and the scale is not updated.
        int visibleBoundLeft = (int)(Math.max(0, vr.origin.x + (-_bounds.origin.x)) + 0.5);
        int visibleBoundTop = (int)(Math.max(0, vr.origin.y + (-_bounds.origin.y)) + 0.5);
        int visibleBoundRight = (int)(Math.min(vr.origin.x + (-_bounds.origin.x) + pr.size.width,
                _bounds.size.width) + 0.5);
        int visibleBoundBottom = (int)(Math.min(vr.origin.y + (-_bounds.origin.y)
                + pr.size.height, _bounds.size.height) + 0.5);

        _pdfViewVisibleRect.set(visibleBoundLeft, visibleBoundTop, visibleBoundRight, visibleBoundBottom);
        _pdfView.setVisibleRect(_pdfViewVisibleRect);
    }

    public void stopTile()
    {
        _pdfView.pauseTileLoading();
    }

    public void resumeTile()
    {
        _pdfView.resumeTileWithoutDelay();
    }

    public void preloadRect(float scale, Constants.Rect frame)
    {
        // The caller's frame is changed in place into element coordinates, for example x 300 with
        // bounds origin x 100 becomes 200.
        frame.origin.x -= _bounds.origin.x;
        frame.origin.y -= _bounds.origin.y;
        
        _pdfView.preloadRect(scale, frame);
    }

    public boolean isBlockRendererQuality()
    {
        return _blockRendererQuality;
    }

    public void setBlockRendererQuality(boolean blockRendererQuality)
    {
        _blockRendererQuality = blockRendererQuality;
    }

    public void setBlockRendererQuality(boolean blockRendererQuality, boolean enableFastRender)
    {
        // The block is lifted for the duration of this call, so the requested fast-render state
        // applies even when quality was blocked, and only then is the new block value stored.
        _blockRendererQuality = false;
        enableFastRender(enableFastRender);
        _blockRendererQuality = blockRendererQuality;
    }

    public void enableFastRender(boolean doFastRender)
    {
        // When blocked, the call returns without touching the tile view or _fastRendererEnable.
        if (!_blockRendererQuality)
        {
            _pdfView.enableFastRender(doFastRender);

            if (_fastRendererEnable == doFastRender)
            {
                return;
            }
            _fastRendererEnable = doFastRender;
        }
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener()
    {
        return _gestureListener;
    }

    /**
     * Ignores the given color and keeps the layout element transparent;
     * use setPDFBackgroundColor() instead.
     */
    @Override
    public void setBackgroundColor(int color)
    {
        Log.w("LEPDF",
                "background color in layout element pdf shouldn't be set!");
        Log.w("LEPDF", "use setPDFBackgroundColor() instead");
        // Whatever color is passed, the element stays transparent so that only the tile view's
        // color shows.
        super.setBackgroundColor(Color.TRANSPARENT);
    }

    public void setOnlyWhenScaled(boolean onlyWhenScaled)
    {
        _onlyWhenScaled = onlyWhenScaled;
        _pdfView.setOnlyWhenScaled(_onlyWhenScaled);
    }

    @Override
    public void updateBounds()
    {
        super.updateBounds();
    }

    public void onAnimationStart(double pdfFrameX, double pdfFrameY, double pdfFrameWidth,
            double pdfFrameHeight, double animationDuration, double animationDelay)
    {
        _pdfView.onAnimationStart(pdfFrameX, pdfFrameY, pdfFrameWidth, pdfFrameHeight,
                animationDuration, animationDelay);
    }

    public void preloadTiles()
    {
        _pdfView.forceLoad();
    }

    @Override
    public void onTilesLoaded(AbsTileView tileView)
    {
        if (tileView != null)
        {
            // The listener is detached after the first report, so further loads by that tile view
            // do not call back.
            tileView.setOnTilesLoadedListener(null);
        }

        setLoadContentState(Status.LoadState.Loaded);
    }

    @Override
    public void onRestoreLEState()
    {
        super.onRestoreLEState();
        // After the base state is restored, the tile view is asked to redraw if it needs to.
        _pdfView.invalidateIfNeeded();
    }

    public void setOnTilesLoadedListener(PDFTileView.TileViewLoadListener listener)
    {
    }

    @Override
    protected long onComputeMemorySize()
    {
        // Memory use is the figure reported by the tile view.
        return _pdfView.computeMemorySize();
    }

    @Override
    public void onAllTilesLoaded(AbsTileView tileView) {
        // Nothing to do
    }
}
