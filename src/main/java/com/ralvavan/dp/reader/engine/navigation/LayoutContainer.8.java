package com.ralvavan.dp.reader.engine.navigation;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.widget.FrameLayout;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.SyncLoadLayoutElement;
import com.ralvavan.dp.reader.layoutelements.pdf.AbsLEPDF;
import com.ralvavan.dp.reader.layoutelements.pdf.LEBackgroundPDF;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.ReaderSettings;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;
import com.ralvavan.easing.Easing;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.SafeHandler;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public class LayoutContainer extends FrameLayout implements OnPagerScrollListener,
        SyncLoadLayoutElement.LayoutElementSyncLoadListener, PropertyChangeListener {

    private static final String TAG = "LayoutContainer";
    protected List<LayoutElement<? extends LayoutElementDescription>> _layoutElements;
    // Current page navigated
    protected Page _currentPage;
    // Index of the current Page
    private int _currentPageIndex;
    protected List<OnLoadingListener> _onLoadingListener;
    protected Constants.Rect _bounds;
    private Constants.Rect _scrollLimit;
    protected Constants.Rect _parentBounds;
    private boolean _enableCache;
    private Paint _cachePaint;
    private Rect _cacheRect;
    private double _contentWidth;
    private AnimationMultiple _animationFadeOut;
    private final List<Constants.Rect> _debugZone = new ArrayList<Constants.Rect>();
    private OnLayoutContainerScrollPermit _onLayoutContainerScrollPermit;
    private int _nbrLESyncLoading = 0;
    private final Object _lockSyncLoading = new Object();
    private OnPageIndexChangeListener _pageIndexChangeListener;
    // runnable safehandler
    protected Handler _safeHandler = SafeHandler.getInstance().createHandler();
    // Bounding Container when using this container in a sub layout element
    public LayoutContainer _boundContainer;
    protected boolean _isOriginalSize;
    private boolean _endGestureReached = false;
    private double _lastScaleCenterX = 0;
    private double _lastScaleCenterY = 0;
    private boolean _canZoom = true;
    // set to true once the layout elements have been loaded
    private boolean _isLELoaded;
    // Animation object for zoom animation limit
    private AnimationMultiple _zoomLimitAnimation = null;
    protected INavigationManager _navigationManager;
    private Constants.Size _pageOriginalSize;
    private final Paint _highlightPaint;
    private int _alphaHighlight;
    private final Paint _paddingPaint;
    protected double _pageVerticalPadding;
    protected double _pageHorizontalPadding;
    private final List<Constants.Rect> _relativeHighlightRects;
    private boolean _isSceneHighlightEnabled = false;
    private final Point _screenSize;
    private Constants.PageDisplay _pageDisplayMode;
    private boolean _isOnStartCalled;

    private double _bestLayoutHorizontalPadding;
    private double _bestLayoutVerticalPadding;

    private boolean _enableVerticalPaddingDraw = false;
    private boolean _enableHorizontalPaddingDraw = false;

    protected RectMask _navigationMask;
    private boolean _displayMask = true;
    private boolean _isLongPressEnded;
    private boolean _isPageOverlayEnabled = false;

    public interface OnLoadingListener {
        public void onFinishedLECreated(LayoutContainer layoutContainer, List<LayoutElement<? extends LayoutElementDescription>> layoutElements);

        public void onFinishedLELoading(LayoutContainer layoutContainer, List<LayoutElement<? extends LayoutElementDescription>> layoutElements);

        public void onFinishedLEPreloading(LayoutContainer layoutContainer, List<LayoutElement<? extends LayoutElementDescription>> layoutElements);

        public void onFinishedLEStarting(LayoutContainer layoutContainer, List<LayoutElement<? extends LayoutElementDescription>> layoutElements);

        public void onFinishedLoading(LayoutContainer layoutContainer);

        public void onFinishedPreloading(LayoutContainer layoutContainer);

        public void onFinishedUnloading(LayoutContainer layoutContainer);

    }

    /**
     * OnLayoutContainerScrollPermit receives event when boolean permits of scrolling in different direction are
     * changed.
     */
    public static interface OnLayoutContainerScrollPermit {

        /**
         * ScrollPermit to top has changed
         *
         * @param scrollPermit
         */
        public void onScrollToTopPermitChanged(boolean scrollPermit);

        /**
         * ScrollPermit to Bottom has changed
         *
         * @param scrollPermit
         */
        public void onScrollToBottomPermitChanged(boolean scrollPermit);

        /**
         * ScrollPermit to Left has changed
         *
         * @param scrollPermit
         */
        public void onScrollToLeftPermitChanged(boolean scrollPermit);

        /**
         * ScrollPermit to Right has changed
         *
         * @param scrollPermit
         */
        public void onScrollToRightPermitChanged(boolean scrollPermit);

    }

    /**
     * Each perform* method first calls the listeners registered on this container while holding
     * the list's lock, then calls every global OnLoadingListener through DispatchListenersManager.
     * A listener that is registered in both places is called twice.
     */
    protected void performFinishedLELoading(final List<LayoutElement<? extends LayoutElementDescription>> layoutElements) {

        synchronized (_onLoadingListener) {
            for (OnLoadingListener listener : _onLoadingListener) {
                listener.onFinishedLELoading(LayoutContainer.this, layoutElements);
            }
        }
        DispatchListenersManager.getInstance().perform(new DispatchEvent<LayoutContainer.OnLoadingListener>(LayoutContainer.OnLoadingListener.class) {

            @Override
            public void dispatch(OnLoadingListener eventListener) {
                eventListener.onFinishedLELoading(LayoutContainer.this, layoutElements);
            }
        });
        // The LE loading, preloading and starting callbacks all set the loaded flag, but only
        // after every listener has run, so a listener that calls isLELoaded during the callback
        // still sees false the first time.
        _isLELoaded = true;
    }

    protected void performFinishedLEPreloading(final List<LayoutElement<? extends LayoutElementDescription>> layoutElements) {

        synchronized (_onLoadingListener) {
            for (OnLoadingListener listener : _onLoadingListener) {
                listener.onFinishedLEPreloading(LayoutContainer.this, layoutElements);
            }
        }
        DispatchListenersManager.getInstance().perform(new DispatchEvent<LayoutContainer.OnLoadingListener>(LayoutContainer.OnLoadingListener.class) {

            @Override
            public void dispatch(OnLoadingListener eventListener) {
                eventListener.onFinishedLEPreloading(LayoutContainer.this, layoutElements);
            }
        });
        _isLELoaded = true;
    }

    protected void performFinishedLEStarting(final List<LayoutElement<? extends LayoutElementDescription>> layoutElements) {

        synchronized (_onLoadingListener) {
            for (OnLoadingListener listener : _onLoadingListener) {
                listener.onFinishedLEStarting(LayoutContainer.this, layoutElements);
            }
        }
        DispatchListenersManager.getInstance().perform(new DispatchEvent<LayoutContainer.OnLoadingListener>(LayoutContainer.OnLoadingListener.class) {


            @Override
            public void dispatch(OnLoadingListener eventListener) {
                eventListener.onFinishedLEStarting(LayoutContainer.this, layoutElements);
            }
        });
        _isLELoaded = true;
    }

    protected void performFinishedUnloading() {

        synchronized (_onLoadingListener) {
            for (OnLoadingListener listener : _onLoadingListener) {
                listener.onFinishedUnloading(LayoutContainer.this);
            }
        }
        DispatchListenersManager.getInstance().perform(new DispatchEvent<LayoutContainer.OnLoadingListener>(LayoutContainer.OnLoadingListener.class) {

            @Override
            public void dispatch(OnLoadingListener eventListener) {
                eventListener.onFinishedUnloading(LayoutContainer.this);
            }
        });
    }

    protected void performFinishedPreloading() {

        synchronized (_onLoadingListener) {
            for (OnLoadingListener listener : _onLoadingListener) {
                listener.onFinishedPreloading(LayoutContainer.this);
            }
        }
        DispatchListenersManager.getInstance().perform(new DispatchEvent<LayoutContainer.OnLoadingListener>(LayoutContainer.OnLoadingListener.class) {

            @Override
            public void dispatch(OnLoadingListener eventListener) {
                eventListener.onFinishedPreloading(LayoutContainer.this);
            }
        });
    }

    protected void performFinishedLoading() {

        synchronized (_onLoadingListener) {
            for (OnLoadingListener listener : _onLoadingListener) {
                listener.onFinishedLoading(LayoutContainer.this);
            }
        }
        DispatchListenersManager.getInstance().perform(new DispatchEvent<LayoutContainer.OnLoadingListener>(LayoutContainer.OnLoadingListener.class) {

            @Override
            public void dispatch(OnLoadingListener eventListener) {
                eventListener.onFinishedLoading(LayoutContainer.this);
            }
        });
    }

    @Override
    public void onLoadingEnd(SyncLoadLayoutElement<?> layoutElement) {
        decrPDFLoadedSync();
    }

    /**
     * Each call balances one incrLoadedSync. The waiter is woken only when the count drops to
     * exactly zero, so an extra decrement leaves the count negative and waitLELoadedSync keeps
     * waiting until its timeout.
     */
    public void decrPDFLoadedSync() {
        synchronized (_lockSyncLoading) {
            _nbrLESyncLoading--;
            if (_nbrLESyncLoading == 0) {
                _lockSyncLoading.notify();
            }
        }
    }

    public void incrLoadedSync() {
        synchronized (_lockSyncLoading) {
            _nbrLESyncLoading++;
        }
    }

    /**
     * Blocks the caller until every element counted by incrLoadedSync has reported its end through
     * decrPDFLoadedSync, or until timeout milliseconds have passed. A timeout of zero or less
     * skips the wait and reports the elements as loaded.
     */
    public boolean waitLELoadedSync(final int timeout) {
        boolean isLoaded = false;
        boolean isTimedOut = true;
        if (timeout > 0) {
            long tStart = System.currentTimeMillis();

            // launch a runnable to notify when the timeout has been reached
            _safeHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    synchronized (_lockSyncLoading) {
                        _lockSyncLoading.notify();
                    }
                }
            }, timeout);

            isTimedOut = false;
            try {
                synchronized (_lockSyncLoading) {
                    // The loop re-checks the counter after each wake-up, so a notify from the
                    // timeout runnable while elements are still loading only ends the loop once
                    // the elapsed time exceeds timeout. If the counter is already zero on entry,
                    // the method returns at once.
                    while (_nbrLESyncLoading != 0 && !isTimedOut) {
                        _lockSyncLoading.wait();
                        // The timeout is measured from tStart by wall-clock time, so a wake-up
                        // that comes a little early keeps the thread waiting for another notify.
                        isTimedOut = System.currentTimeMillis() - tStart > timeout;
                    }
                }
                // This is also reached when the wait timed out, so the return value is true in
                // that case as well. Only an interruption makes it false, and the timeout log
                // below still follows.
                isLoaded = true;
            } catch (InterruptedException e) {
                Log.w(TAG, "waitLELoadedSync interrupted : " + e.toString());
            }
        } else {
            // No timeout has been set so no need to wait PDF loaded
            isLoaded = true;
        }
        if (isTimedOut) {
            Log.w(TAG, "waitLELoadedSync Timed Out after " + timeout + " ms");
        }

        return isLoaded;
    }

    /**
     * Resets the count without waking any thread that is waiting, so call this before a new round
     * of incrLoadedSync and not while waitLELoadedSync is running.
     */
    public void initLELoadedSync() {
        synchronized (_lockSyncLoading) {
            _nbrLESyncLoading = 0;
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Reacts only to ReaderSettings changes and reads the values from the current page's
        // settings, so a page must already be set before any event arrives.
        if (evt.getSource() instanceof ReaderSettings) {
            // Clamp the current scale to the new zoom max if
            // lesser
            if (evt.getPropertyName().equals(ReaderSettings.Properties.ZOOMMAX.toString())) {
                // When the zoom max is lowered below the current scale, the scale is clamped
                // straight to the new limit without animation.
                if (_currentPage.getReaderSettings().getZoomMax() < getScale())
                    setScale(_currentPage.getReaderSettings().getZoomMax());
                // Use it to change the can zoom property
            } else if (evt.getPropertyName().equals(ReaderSettings.Properties.CANZOOM.toString())) {
                _canZoom = _currentPage.getReaderSettings().canZoom();
                if (_canZoom == false) {
                    // Turning zoom off brings the content back to scale 1, with the center at the
                    // origin.
                    setScaleFactor(1, 0, 0, false);
                }
                // Use it to keep and maintain the boundaries
            } else if (evt.getPropertyName().equals(ReaderSettings.Properties.PAGEDISPLAY.toString())) {
                reinitBounds();
            } else if (evt.getPropertyName().equals(ReaderSettings.Properties.SNAPACTIVATED.toString())) {
                if (_currentPage.getReaderSettings().isSnapActivated()) {
                    // Turning snapping on calls touchUp so the current position snaps at once,
                    // without waiting for the next gesture.
                    touchUp();
                }
            }
        }
    }

    public double getPageHorizontalPadding() {
        return _pageHorizontalPadding;
    }

    public double getPageVerticalPadding() {
        return _pageVerticalPadding;
    }

    /**
     * Indicates if LayoutContainer has loaded its LayoutElements
     *
     * @return
     */
    public boolean isLELoaded() {
        return _isLELoaded;
    }

    /**
     * Indicates if onStart has been called
     *
     * @return
     */
    public boolean isOnStartCalled() {
        return _isOnStartCalled;
    }

    public void setLongPressEnded(boolean isLongPressEnded) {
        _isLongPressEnded = isLongPressEnded;
    }

    public boolean isLongPressEnded() {
        return _isLongPressEnded;
    }

    public boolean isEndGestureReached() {
        return _endGestureReached;
    }

    /**
     * Drawing order matters: the children first, then the cache overlay, the padding bands and the
     * highlights, and the navigation mask last so it covers everything else.
     */
    @SuppressLint("NewApi")
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        drawCache(canvas);
        drawPadding(canvas);
        drawHighlight(canvas);

        if (ReaderEngineConstants.DEBUG_GUIDED_READING && _currentPage != null) {
            int color = Color.argb(100, 255, 0, 0);
            for (Constants.Rect rect : _debugZone) {
                drawZone(canvas, rect, Color.argb(100, 255, 0, 0), 0);
            }
            for (ReadingMotion motion : _currentPage.getReadingMotions()) {
                if (motion.getType().equals("730")) {
                    color = Color.argb(100, 255, 0, 0);
                } else if (motion.getType().equals("711")) {
                    color = Color.argb(100, 0, 0, 255);
                }
                for (ReadingZone readingZone : motion.getReadingZones()) {
                    drawZone(canvas, readingZone.getZone(), 0, color);
                }
            }


        }

        this.drawMask(canvas);
    }

    private void drawMask(Canvas canvas) {

        if (_navigationMask != null && _displayMask && _navigationManager != null
                && _navigationManager.isRunning() && _navigationManager.getNavigator() != null
                && _navigationManager.getNavigator().isMaskEnabled()) {
            _navigationMask.draw(canvas);
        }
    }


    /**
     * The highlight rects are fractions of the page's original size. Each one is scaled to pixels
     * and then shifted by the scaled page padding. For example, with origin.x 0.5, a width of
     * 1000, scale 2 and padding 10, x is 1000 and it is drawn at 1020.
     */
    private void drawHighlight(Canvas canvas) {
        if (_isSceneHighlightEnabled) {
            _highlightPaint.setAlpha(_alphaHighlight);
            for (Constants.Rect rect : _relativeHighlightRects) {
                int x = (int) (rect.origin.x * _pageOriginalSize.width * getScale());
                int y = (int) (rect.origin.y * _pageOriginalSize.height * getScale());
                int width = (int) (rect.size.width * _pageOriginalSize.width * getScale());
                int height = (int) (rect.size.height * _pageOriginalSize.height * getScale());
                double dx = x + (_pageHorizontalPadding * getScale());
                double dy = y + (_pageVerticalPadding * getScale());
                int intX = (int) dx;
                int intY = (int) dy;

                canvas.drawRect(intX, intY, intX + width, intY + height, _highlightPaint);
            }
        }
    }

    /**
     * The bands are drawn at the negated bounds origin so they stay fixed to the visible area
     * while the content scrolls. The extra 2 pixels on each side cover gaps caused by rounding.
     * Only one of the two orientations is drawn, and vertical takes priority.
     */
    private void drawPadding(Canvas canvas) {
        if (_enableVerticalPaddingDraw) {
            /*
			 * top padding
			 */
            canvas.drawRect((float) (-_bounds.origin.x) - 2, (float) (-_bounds.origin.y) - 2, (float) (-_bounds.origin.x + _bounds.size.width) + 2, (float) (-_bounds.origin.y + _bestLayoutVerticalPadding) + 2, _paddingPaint);
			/*
			 * bottom padding
			 */
            canvas.drawRect((float) -_bounds.origin.x - 2, Math.round(-_bounds.origin.y + Math.round(_parentBounds.size.height - _bestLayoutVerticalPadding)) - 2, (float) (-_bounds.origin.x + _bounds.size.width) + 2, (float) (-_bounds.origin.y + _parentBounds.size.height) + 2, _paddingPaint);
        } else if (_enableHorizontalPaddingDraw) {
			/*
			* left padding
			*/
            canvas.drawRect((float) (-_bounds.origin.x) - 2, (float) (-_bounds.origin.y) - 2, (float) (-_bounds.origin.x + _bestLayoutHorizontalPadding) + 2, (float) (-_bounds.origin.y + _bounds.size.height) + 2, _paddingPaint);
			/*
			 * right padding
			 */
            canvas.drawRect(Math.round(-_bounds.origin.x + Math.round(_parentBounds.size.width - _bestLayoutHorizontalPadding)) - 2, (float) (-_bounds.origin.y) - 2, (float) (-_bounds.origin.x + _parentBounds.size.width) + 2, (float) (-_bounds.origin.y + _bounds.size.height) + 2, _paddingPaint);
        }
    }

    private void drawCache(Canvas canvas) {
        final int y;
        final int height;
        final int x;
        final int x2;
        final int width;
        // The cache overlay is drawn only when content wider than the screen shows the page
        // overlay. At original size, the band's place is worked out and stored in _cacheRect. At
        // other scales that stored rect is reused and shifted with the scroll offset.
        if (_isPageOverlayEnabled && _enableCache && _contentWidth > _screenSize.x) {
            y = (int) _bounds.origin.y;
            height = (int) _bounds.size.height; // Take the screen height

            if (_isOriginalSize) {
                _cachePaint.setAlpha(255);
                if (Math.round(Math.abs(_bounds.origin.x)) <= getPaddingLeft()) {
                    x = (int) (getPaddingRight() + (_contentWidth / 2) + Math.abs(_bounds.origin.x) * 2);
                    x2 = x + getPaddingLeft() + 20;
                    canvas.drawRect(x, y, x2, y + height, _cachePaint);
                    _cacheRect.set(x, y, x2, y + height);
                } else if (Math.round(Math.abs(_bounds.origin.x)) >= Math.round(Math.abs(_contentWidth / 2)) - getPaddingRight()) {
                    x = (int) Math.round(Math.abs(_bounds.origin.x));
                    width = (int) (getPaddingRight() - Math.round(Math.abs(_contentWidth / 2 - Math.abs(_bounds.origin.x))));
                    x2 = x + width;
                    canvas.drawRect(x, y, x2, y + height, _cachePaint);
                    _cacheRect.set(x, y, x2, y + height);
                }
            } else {
                final int screenX = (int) Math.abs(_bounds.origin.x);
                // When the offset equals exactly a quarter of the content width, neither branch
                // draws, so the cache disappears for that position.
                if (Math.round(Math.abs(_bounds.origin.x)) < Math.round(Math.abs(_contentWidth / 4))) {
                    canvas.drawRect(_cacheRect.left + screenX, y, _cacheRect.right + screenX, y + height, _cachePaint);
                } else if (Math.round(Math.abs(_bounds.origin.x)) > Math.round(Math.abs(_contentWidth / 4))) {
                    canvas.drawRect(screenX, y, screenX + (_cacheRect.right - _cacheRect.left), y + height, _cachePaint);
                }
            }
        }
    }

    /**
     * The alpha is reset to fully opaque before the fade starts, so each fade-out begins from a
     * visible cache.
     */
    private void startCacheFadeOut() {
        _cachePaint.setAlpha(255);
        _animationFadeOut.startAnimation();
    }

    public void setSceneAlphaHighlight(int alpha) {
        this._alphaHighlight = alpha;
    }

    /**
     * The original size is read again here, because drawHighlight multiplies the rects by it.
     */
    public void setRelativeHighlightRects(List<Constants.Rect> rects) {
        _relativeHighlightRects.clear();
        _relativeHighlightRects.addAll(rects);
        _pageOriginalSize = getOriginalSize();
    }

    public Constants.PageDisplay getPageDisplayMode() {
        return _pageDisplayMode;
    }

    public void setPageDisplayMode(Constants.PageDisplay pageDisplayMode) {
        _pageDisplayMode = pageDisplayMode;
    }

    /**
     * Set a pageIndexChange listener it will be notify when the current page
     * index change.
     *
     * @param listener
     */
    public void setPageIndexChangeListener(OnPageIndexChangeListener listener) {
        _pageIndexChangeListener = listener;
    }

    /**
     * Notify to the {@link OnPageIndexChangeListener} the changing of the
     * page index.
     */
    public void notifyPageIndexChangeListener(int navigateTo) {
        if (_pageIndexChangeListener != null) {
            _pageIndexChangeListener.onPageIndexChange(this, navigateTo);
        }
    }

    public Constants.Rect getScrollLimit() {
        return _scrollLimit;
    }

    public void setScrollLimit(Constants.Rect scrollLimit) {
        this._scrollLimit = scrollLimit;
    }

    /**
     * @return the currentPageIndex
     */
    public int getCurrentPageIndex() {
        return _currentPageIndex;
    }

    /**
     * Animate the scale from its current value to the maximum zoom value.
     * If an animation is already started, nothing is done.
     * If the current scale is not greater than the zoomMax nothing is done
     */
    public void applyLimitScaleAnimation() {
        double limitZoom = this.getZoomMax();
        if (this.getScale() > limitZoom && _zoomLimitAnimation == null) {
            EventWellLayout.getInstance(getContext()).desactivate();

            _zoomLimitAnimation = new AnimationMultiple();
            _zoomLimitAnimation.setAnimationEasing(Easing.CUBIC_OUT);

            // The scale center is copied into locals so the animation keeps using the pinch center
            // from its start, even if a later gesture updates the fields.
            final double centerX = _lastScaleCenterX;
            final double centerY = _lastScaleCenterY;

            _zoomLimitAnimation.addAnimationMultipleListener(new AnimationMultiple.AnimationMultipleListener() {

                @Override
                public void onAnimationMultipleStopped(Object obj) {
                    EventWellLayout.getInstance(getContext()).activate();
                }

                @Override
                public void onAnimationMultipleStarted(Object obj) {

                }

                @Override
                public void onAnimationMultipleEnded(Object obj) {
                    EventWellLayout.getInstance(getContext()).activate();
                    // The field is cleared only on end and not on stop, so a stopped animation
                    // keeps blocking any new limit animation.
                    _zoomLimitAnimation = null;
                }

                @Override
                public void onAnimationMultipleChanged(Object obj, float[] value) {
                    // The animation gives absolute scale values, but setScaleFactor takes a
                    // relative factor, so each step divides by the current scale. For example,
                    // with the scale at 3.0 and a frame value of 2.5, the factor is about 0.833.
                    setScaleFactor((float) (value[0] / getScale()), centerX, centerY, true);
                }
            });
            _zoomLimitAnimation.startAnimation((float) getScale(), (float) limitZoom, 500);
        }
    }

    public OnLayoutContainerScrollPermit getOnLayoutContainerScrollPermit() {
        return _onLayoutContainerScrollPermit;
    }

    /**
     * The new listener gets the current scroll permits straight away, and does not wait until they
     * next change.
     */
    public void setOnLayoutContainerScrollPermit(OnLayoutContainerScrollPermit onLayoutContainerScrollPermit) {
        this._onLayoutContainerScrollPermit = onLayoutContainerScrollPermit;

        performScrollPermitListener();
    }

    /**
     * The call is forwarded only to background PDF elements. Other layout elements are not told
     * that the animation has started.
     */
    public void onAnimationStart(double xTarget, double yTarget, double duration, double factor, double dx, double dy) {
        for (int i = 0, size = _layoutElements.size(); i < size; i++) {
            LayoutElement<?> layoutElement = _layoutElements.get(i);
            if (layoutElement instanceof LEBackgroundPDF) {
                ((AbsLEPDF) layoutElement).onAnimationStart(xTarget, yTarget, duration, factor, dx, dy);
            }
        }
    }

    /**
     * Keeps the sub layout's current container as the bounding container. If the sub layout later
     * changes container, this has to be called again.
     */
    public void bindSubLayout(LESubLayout sublayout) {
        _boundContainer = sublayout.getCurrentLayoutContainer();
    }

    /**
     * @return the {@link Page} in case you need to access its attributes
     */
    public Page getPage() {
        return _currentPage;
    }

    public INavigationManager getNavigationManager() {
        return _navigationManager;
    }

    public void setNavigationManager(INavigationManager navigationManager) {
        this._navigationManager = navigationManager;
    }

}
