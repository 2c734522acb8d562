package com.ralvavan.dp.reader.engine.navigation;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.AveActionController;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.SyncLoadLayoutElement;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.persistance.ReaderPDFPersistance;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.DeviceUtils;
import java.beans.PropertyChangeListener;
import java.util.List;

public class LayoutContainer extends FrameLayout implements OnPagerScrollListener, SyncLoadLayoutElement.LayoutElementSyncLoadListener, PropertyChangeListener {

    protected Page _currentPage;

    public LayoutContainer _boundContainer;

    protected double _screenFitScale = 1.0;

    private GlassPanView _glassPanView;

    // margin for screen fit
    private double _verticalScrollPadding;
    private double _horizontalScrollPadding;
    private double _initVerticalScrollPadding;
    private double _initHorizontalScrollPadding;

    // best layout padding
    private double _bestLayoutVerticalPadding;
    private double _bestLayoutHorizontalPadding;
    private double _initBestLayoutVerticalPadding;
    private double _initBestLayoutHorizontalPadding;

    private double _scaledBestLayoutVerticalRemoved;
    private double _scaledBestLayoutHorizontalRemoved;

    // fill padding
    private double _pageVerticalFillPadding;
    private double _pageHorizontalFillPadding;

    // page padding
    protected double _pageVerticalPadding;
    protected double _pageHorizontalPadding;

    private Constants.Rect _pageContainer;
    private Constants.Rect _initalPageContainer;

    private boolean _disableFillPadding;

    private boolean _canZoom = true;

    private double _lastScaleCenterX = 0;
    private double _lastScaleCenterY = 0;

    private boolean _enableVerticalPaddingDraw = false;
    private boolean _enableHorizontalPaddingDraw = false;

    public Page getPageModel() {
        return _currentPage;
    }

    public Constants.Size getPageModelSize() {
        return _currentPage.getSize();
    }

    protected List<LayoutElement<? extends LayoutElementDescription>> _layoutElements;
    private final List<LayoutElement<? extends LayoutElementDescription>> _debugReadingMotions;
    private final int[] _locationOnScreenRecycle;

    private Constants.Rect _boundsWithoutPadding;
    private Constants.Rect _boundsLimitWithoutPadding;
    protected Constants.Rect _bounds;
    private Constants.Rect _scrollLimit;

    protected Constants.Rect _parentBounds;
    protected Constants.Rect _parentBoundsInScreen;
    protected double _parentScale;

    protected double _scale;
    protected boolean _isOriginalSize;
    private boolean _isScaleLimited;
    protected boolean _isAutorizedScale;

    private boolean _isFillSmaller;
    private boolean _isFilled;

    private ILayoutPager.ComponentStateType _stateType;
    protected LayoutContainerEventWellListener _eventWellListener;

    protected LayoutContainerAnimManager _animationsManager;

    public Constants.Rect getBounds() {
        return _bounds;
    }

    /**
     * Bounds with the page padding removed on every side, with the padding scaled by getScale().
     * The same object is reused on each call, so callers must copy it to keep a value.
     */
    public Constants.Rect getBoundsWithoutPadding() {
        if (_boundsWithoutPadding == null) {
            _boundsWithoutPadding = new Constants.Rect(_bounds.origin.x, _bounds.origin.y, _bounds.size.width, _bounds.size.height);
        } else {
            _boundsWithoutPadding.origin.x = _bounds.origin.x;
            _boundsWithoutPadding.origin.y = _bounds.origin.y;
            _boundsWithoutPadding.size.width = _bounds.size.width;
            _boundsWithoutPadding.size.height = _bounds.size.height;
        }

        _boundsWithoutPadding.origin.x += _pageHorizontalPadding * getScale();
        _boundsWithoutPadding.origin.y += _pageVerticalPadding * getScale();
        _boundsWithoutPadding.size.width -= _pageHorizontalPadding * getScale() * 2;
        _boundsWithoutPadding.size.height -= _pageVerticalPadding * getScale() * 2;
        return _boundsWithoutPadding;
    }

    /**
     * Same as getBoundsWithoutPadding, but sized from the scroll limit (rounded). Padding that is
     * still drawn is added back, depending on the fill mode and on whether either scale is at
     * least 1. The result is a reused instance.
     */
    public Constants.Rect getBoundsLimitWithoutPadding() {
        // Force computing _boundsWithoutPadding
        getBoundsWithoutPadding();

        if (_boundsLimitWithoutPadding == null) {
            _boundsLimitWithoutPadding = new Constants.Rect(_bounds.origin.x, _bounds.origin.y, Math.round(_scrollLimit.size.width), Math.round(_scrollLimit.size.height));
        } else {
            _boundsLimitWithoutPadding.origin.x = _bounds.origin.x;
            _boundsLimitWithoutPadding.origin.y = _bounds.origin.y;
            _boundsLimitWithoutPadding.size.width = Math.round(_scrollLimit.size.width);
            _boundsLimitWithoutPadding.size.height = Math.round(_scrollLimit.size.height);
        }

        _boundsLimitWithoutPadding.origin.x += _pageHorizontalPadding * getScale();
        _boundsLimitWithoutPadding.origin.y += _pageVerticalPadding * getScale();
        _boundsLimitWithoutPadding.size.width -= _pageHorizontalPadding * getScale() * 2;
        _boundsLimitWithoutPadding.size.height -= _pageVerticalPadding * getScale() * 2;

        if (_enableVerticalPaddingDraw) {
            if (_isFilled && !_isFillSmaller && (_parentScale >= 1 || _scale >= 1)) {
                _boundsLimitWithoutPadding.size.height += _bestLayoutVerticalPadding * 2;
            } else if (_isFillSmaller && (_parentScale >= 1 || _scale >= 1)) {
                _boundsLimitWithoutPadding.size.height += (_verticalScrollPadding * 2) - _pageVerticalFillPadding / 2;
            } else if (_isFilled && !_disableFillPadding) {
                _boundsLimitWithoutPadding.size.height += _bestLayoutVerticalPadding;
            } else {
                _boundsLimitWithoutPadding.size.height += _bestLayoutVerticalPadding;
            }
        }

        if (_enableHorizontalPaddingDraw) {
            if (!_isFillSmaller && (_parentScale >= 1 || _scale >= 1)) {
                _boundsLimitWithoutPadding.size.width += _bestLayoutHorizontalPadding * 2;
            } else if (_isFillSmaller && (_parentScale >= 1 || _scale >= 1)) {
                _boundsLimitWithoutPadding.size.width += (_horizontalScrollPadding * 2) - _pageHorizontalFillPadding / 2;
            } else if (_isFilled && !_disableFillPadding) {
                _boundsLimitWithoutPadding.size.width += _bestLayoutHorizontalPadding;
            } else {
                _boundsLimitWithoutPadding.size.width += _bestLayoutHorizontalPadding;
            }
        }

        return _boundsLimitWithoutPadding;
    }

    /**
     * GETTER / SETTER
     */

    public double getBestLayoutHorizontalPadding() {
        return _bestLayoutHorizontalPadding;
    }

    public void setBestLayoutHorizontalPadding(double padding) {
        _bestLayoutHorizontalPadding = padding;
    }

    public double getBestLayoutHorizontalPaddingAtScale(double scale) {
        // Unlike the vertical variant, this uses the parent width rather than the initial
        // container, and it does not halve the difference.
        double scaledBestLayoutHorizontalRemoved = (_parentBounds.size.width - (_parentBounds.size.width * scale));
        if (!_isFillSmaller) {
            return Math.max(_initBestLayoutHorizontalPadding + scaledBestLayoutHorizontalRemoved, 0);
        } else {
            return Math.max(_initHorizontalScrollPadding + scaledBestLayoutHorizontalRemoved, 0);
        }
    }

    public double getBestLayoutVerticalPadding() {
        return _bestLayoutVerticalPadding;
    }

    public void setBestLayoutVerticalPadding(double padding) {
        _bestLayoutVerticalPadding = padding;
    }

    public double getBestLayoutVerticalPaddingAtScale(double scale) {
        double scaledBestLayoutVerticalRemoved = (_initalPageContainer.size.height - (_initalPageContainer.size.height * scale));
        if (!_isFillSmaller) {
            return Math.max(_initBestLayoutVerticalPadding + scaledBestLayoutVerticalRemoved, 0);
        } else {
            return Math.max(_initVerticalScrollPadding + scaledBestLayoutVerticalRemoved, 0);
        }
    }

    public Constants.Size getOriginalSize() {
        // Reverses the scaling. Bounds 1200 wide at scale 2 with padding 10 give 1200 / 2 - 20 =
        // 580.
        return new Constants.Size((_bounds.size.width / getScale()) - (_pageHorizontalPadding * 2), (_bounds.size.height / getScale()) - (_pageVerticalPadding * 2));
    }

    public double getContentWidth() {
        return _bounds.size.width - (_pageHorizontalPadding * 2 * getScale());
    }

    public double getContentHeight() {
        return _bounds.size.height - (_pageVerticalPadding * 2 * getScale());
    }

    public Constants.Rect getParentBounds() {
        return _parentBounds;
    }

    public void setParentBounds(Constants.Rect parentBounds) {
        _parentBounds = parentBounds;
        getParentBoundsInScreenUpdate();
        initMarkerChannels();
    }

    /**
     * Refreshes the cached screen position from the parent view. That parent must be attached, and
     * _parentBounds must already be set.
     */
    public Constants.Rect getParentBoundsInScreenUpdate() {
        ((View)getParent()).getLocationOnScreen(_locationOnScreenRecycle);
        _parentBoundsInScreen.origin.x = _locationOnScreenRecycle[0];
        _parentBoundsInScreen.origin.y = _locationOnScreenRecycle[1];

        _parentBoundsInScreen.size.width = _parentBounds.size.width;
        _parentBoundsInScreen.size.height = _parentBounds.size.height;
        return _parentBoundsInScreen;
    }

    public double getScreenFitScale() {
        return _screenFitScale;
    }

    public double getCurrentLayoutScale() {
        return getScale() * getScreenFitScale();
    }

    /**
     * The effective scale is the product of the parent (spread) scale and this container's own
     * zoom.
     */
    public double getScale() {
        return _parentScale * _scale;
    }

    /**
     * Converts an absolute scale into the relative factor that setScaleFactor expects, anchored at
     * 0,0. A current scale of 0 would divide by zero.
     */
    public void setScale(double scale) {
        setScaleFactor(scale / getScale(), 0, 0, true);
    }

    public double getLayoutScale() {
        return _scale;
    }

    public double getParentScale() {
        return _parentScale;
    }

    public double getMaxScale() {
        return ReaderPDFPersistance.getInstance(getContext()).getZoomMaxValue();
    }

    /**
     * Returns 1 before layout, when the width is still 0. Otherwise it allows zooming until the
     * smaller of the page height and the screen height reaches 3000 dips. For example, 1000 dips
     * gives a maximum of 3.
     */
    public double getZoomMax() {
        if (getWidth() == 0) {
            return 1;
        }
        if (_currentPage.getReaderSettings().isOldZoomMax()) {
            return getOldZoomMax();
        }
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // uses the smaller of the page height and the screen height
        float originalSizeHeightDip = Pixels.convertPixelsToDips(((int) Math.min(getOriginalSize().height, displayMetrics.heightPixels)));
        return (double) 3000 / ((double) originalSizeHeightDip * 1);
    }

    public double getOldZoomMax() {
        if (getWidth() == 0) {
            return 1;
        }
        // Portrait spreads divide the width by the page count, and a landscape PDF single-page
        // spread doubles it. The result is then scaled against the screen width. Pages shorter
        // than 3000 px reduce the maximum by up to 70%, but never below 2.
        int sizeToUse = (int) getOriginalSize().width;
        if (_currentPage != null && _currentPage instanceof Spread) {
            List<Page> arrivalPages = ((Spread) _currentPage).getPages();
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (arrivalPages != null && arrivalPages.size() > 0) {
                    sizeToUse = (int) ((getOriginalSize().width) / ((double) arrivalPages.size() * 1));
                }
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (arrivalPages != null && arrivalPages.size() == 1 && _currentPage
                        .getReaderSettings().getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf) {
                    sizeToUse = (int) (getOriginalSize().width) * 2;
                }
            }
        }
        float width = Pixels.convertDipsToPixels(sizeToUse);
        float height = Pixels.convertDipsToPixels((int) getOriginalSize().height);
        float zoomMax = width / (DeviceUtils.getScreenPixelWidth(getContext())) * ((float) getMaxScale());

        if (getBounds() == null || getBounds().isEmpty() || height >= 3000) {
            return zoomMax;
        } else {
            int maxHeight = 3000;
            return Math.max(zoomMax * (1 - (((maxHeight - height) / (float) maxHeight) * 0.7f)), 2.0);
        }
    }

    public LayoutContainerEventWellListener getEventWellListener() {
        return _eventWellListener;
    }

    public LayoutContainerAnimManager getAnimationsManager() {
        return _animationsManager;
    }

    public List<LayoutElement<?>> getLayoutElements() {
        return (List<LayoutElement<?>>) (List<?>) _layoutElements;
    }

    /**
     * Handling of special actions
     */

    private final Handler _handler;
    /**
     * Notifies the action controller of the first element on the next handler pass. The page is
     * checked again when the runnable runs, because it may have been cleared by then.
     */
    private void launchPendingActions() {
        if (!_layoutElements.isEmpty()) {
            Object actionListener = _layoutElements.get(0).getAveActionListener();
            if (actionListener != null && actionListener instanceof AveActionController) {
                final AveActionController controller = (AveActionController) actionListener;
                _handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (_currentPage != null) {
                            controller.onReadyForActions(_currentPage.getArticleIndex(), _currentPage.getIndexInArticle());
                        }
                    }
                });
            }
        }
    }

    /*
     * Model and life cycle related functions
     */

    /**
     * Hard refresh of the currently loaded component
     * The component will be destroyed and re-created with the new provided data,
     * so all elements of the component (including sub-elements) will
     * be re-created.
     */
    public void hardRefresh() {
        // Save current page state
        Page model = getPageModel();
        ILayoutPager.ComponentStateType stateType = _stateType;

        // Reset page context
        if (getNavigationManager() != null) {
            getNavigationManager().stop(false);
        }
        unload(SnapDirectionType.NONE);
        destroy();

        // Recreate the whole page context
        updateModel(model);
        if (stateType == ILayoutPager.ComponentStateType.Loaded ||
                stateType == ILayoutPager.ComponentStateType.Preloaded ||
                stateType == ILayoutPager.ComponentStateType.Started) {
            preload(SnapDirectionType.NONE);
        }
        if (stateType == ILayoutPager.ComponentStateType.Loaded ||
                stateType == ILayoutPager.ComponentStateType.Started) {
            load();
        }
        if (stateType == ILayoutPager.ComponentStateType.Started) {
            start();
        }
    }

    public void softRefresh() {
        if (_layoutElements != null) {
            for (LayoutElement<? extends LayoutElementDescription> layoutElement: _layoutElements) {
                layoutElement.softRefresh();
            }
        }
    }

    /**
     * A factor of 1 about the parent's centre reapplies the limits and padding without changing
     * the zoom.
     */
    public void refreshScaleFactor() {
        setScaleFactor(1.0d, this._parentBounds.size.width / 2,
                this._parentBounds.size.height / 2, true);
    }

    /**
     * Scale (zoom) related functions
     */

    public void applyLimitScale(boolean applyLimit) {
        _isScaleLimited = applyLimit;
    }

    public double applyLimitScale(double scale) {
        if (_isScaleLimited && _currentPage != null) {
            double w = _currentPage.getSize().width;
            double scaleExpected = _screenFitScale;
            double parentHeight = this._parentBounds.size.height;
            // The return value is discarded here.
            getZoomMax();

            // the page already fits the screen: can't zoom out further
            if (scale < 1.0f && ((this._bounds.size.width * scale) <= (this._parentBounds.size.width) || (this._bounds.size.height * scale) <= (this._parentBounds.size.height))) {
                scale = 1.0 / _scale;
            }

            // Any change is refused when zoom is disabled, when resources are unavailable, or
            // while the glass pan view is visible.
            if (!_canZoom || !isResourceAvailable() || _glassPanView.getVisibility() == View.VISIBLE) {
                scale = 1f;
            }
        }

        return scale;
    }

    public void autorizeScale(boolean canScale) {
        _isAutorizedScale = canScale;
    }

    public boolean isAutorizeScale() {
        return _currentPage.isAutorizeScale();
    }

    public boolean setScaleFactor(double scaleFactor, double centerX, double centerY, boolean translate) {
        return setScaleFactor(scaleFactor, centerX, centerY, translate, false);
    }

    public boolean setScaleFactor(double scaleFactor, double centerX, double centerY, boolean translate, boolean fromParent) {
        return setScaleFactor(scaleFactor, centerX, centerY, translate, fromParent, true);
    }

    /**
     * Multiplies the current zoom by scaleFactor, and does nothing unless scaling is authorised.
     * fromParent changes only _parentScale and skips the limits. Otherwise _scale changes after
     * applyLimitScale. Bounds, scroll limit, paddings and child elements are all scaled by the
     * same factor, so they stay consistent with getScale(). Returns false when nothing was
     * applied.
     */
    public boolean setScaleFactor(double scaleFactor, double centerX, double centerY, boolean translate, boolean fromParent, boolean updateBounds) {
        _lastScaleCenterX = centerX;
        _lastScaleCenterY = centerY;
        if (_isAutorizedScale) {
            if (fromParent) {
                _parentScale *= scaleFactor;
            } else {
                double tmpScaleFactor = scaleFactor;
                // The factor is relative, so 1 means "no change". If the limit rewrote a real
                // request to 1, the call returns false and leaves the bounds untouched.
                scaleFactor = applyLimitScale(scaleFactor);
                // the limit cancelled the requested change
                if(scaleFactor == 1 && tmpScaleFactor != scaleFactor)
                {
                    return false;
                }
                _scale *= scaleFactor;
            }

            boolean isOriginalSize = false;
            if (_parentScale == 1 && _scale == 1) {
                isOriginalSize = true;
            }

            double parentInitScaledBestPaddingVertical = 0;
            double parentInitScaledBestPaddingHorizontal = 0;
            if (_initalPageContainer != null) {
                // Half of the size gained or lost against the initial container at the combined
                // scale. A 1000 high container at scale 1.2 gives (1000 - 1200) / 2 = -100. The
                // value is negative when zoomed in and positive when zoomed out.
                _scaledBestLayoutVerticalRemoved = (_initalPageContainer.size.height - (_initalPageContainer.size.height * getScale())) / 2.;
                _scaledBestLayoutHorizontalRemoved = (_initalPageContainer.size.width - (_initalPageContainer.size.width * getScale())) / 2.;

                // Parent part
                parentInitScaledBestPaddingVertical = (_initalPageContainer.size.height - (_initalPageContainer.size.height * _parentScale)) / 2;
                parentInitScaledBestPaddingHorizontal = (_initalPageContainer.size.width - (_initalPageContainer.size.width * _parentScale)) / 2;
                // While the growth is still within the initial best-layout padding, the page stays
                // centred in the parent on that axis. The gesture point is ignored, so a small
                // zoom does not shift the page sideways.
                if (-_scaledBestLayoutVerticalRemoved <= _initBestLayoutVerticalPadding) {
                    centerY = _parentBounds.getCenter().y;
                }
                if (-_scaledBestLayoutHorizontalRemoved <= _initBestLayoutHorizontalPadding) {
                    centerX = _parentBounds.getCenter().x;
                }
            }

            // Scales the bounds origin around the center point
            if (translate) {
                // Scales the origin about the centre point, so the point under the centre stays
                // fixed. With origin 0, centre 100 and factor 2, the new origin is (0 - 100) * 2 +
                // 100 = -100.
                _bounds.origin.x = (_bounds.origin.x - centerX) * scaleFactor + centerX;
                _bounds.origin.y = (_bounds.origin.y - centerY) * scaleFactor + centerY;
            }

            _bounds.size.width = _bounds.size.width * scaleFactor;
            _bounds.size.height = _bounds.size.height * scaleFactor;

            // The scroll limit must scale by the same factor as _bounds, because
            // getBoundsLimitWithoutPadding derives its size from it.
            _scrollLimit.origin.x = _scrollLimit.origin.x * scaleFactor;
            _scrollLimit.origin.y = _scrollLimit.origin.y * scaleFactor;
            _scrollLimit.size.width = _scrollLimit.size.width * scaleFactor;
            _scrollLimit.size.height = _scrollLimit.size.height * scaleFactor;

            if (_enableHorizontalPaddingDraw) {
                // Padding shrinks as the page grows. It is clamped to [0, initial value], so
                // zooming out never makes the padding larger than its initial size. For example,
                // an initial 50 with -100 removed gives max(-50, 0) = 0.
                _bestLayoutHorizontalPadding = Math.max(_initBestLayoutHorizontalPadding + _scaledBestLayoutHorizontalRemoved, 0);
                _bestLayoutHorizontalPadding = Math.min(_initBestLayoutHorizontalPadding, _bestLayoutHorizontalPadding);

                _horizontalScrollPadding = Math.max(_initHorizontalScrollPadding + _scaledBestLayoutHorizontalRemoved, 0);
                _horizontalScrollPadding = Math.min(_initHorizontalScrollPadding, _horizontalScrollPadding);
            }
            if (_enableVerticalPaddingDraw) {
                _bestLayoutVerticalPadding = Math.max(_initBestLayoutVerticalPadding + _scaledBestLayoutVerticalRemoved, 0);
                _bestLayoutVerticalPadding = Math.min(_initBestLayoutVerticalPadding, _bestLayoutVerticalPadding);

                _verticalScrollPadding = Math.max(_initVerticalScrollPadding + _scaledBestLayoutVerticalRemoved, 0);
                _verticalScrollPadding = Math.min(_initVerticalScrollPadding, _verticalScrollPadding);
            }

            if (_pageContainer != null) {
                _pageContainer.origin.x = _bestLayoutHorizontalPadding;
                _pageContainer.origin.y = _bestLayoutVerticalPadding;
                // The container size depends only on the initial container and the parent scale,
                // not on _scale. A pinch zoom therefore leaves the container size alone, while
                // only the padding origin moves.
                _pageContainer.size.height = (double)_initalPageContainer.size.height + (2 * (_initBestLayoutVerticalPadding - parentInitScaledBestPaddingVertical));
                _pageContainer.size.width = (double)_initalPageContainer.size.width + (2 * (_initBestLayoutHorizontalPadding - parentInitScaledBestPaddingHorizontal));
            }

            for (int i = 0, size = _layoutElements.size(); i < size; i++) {
                _layoutElements.get(i).setFactorScale(scaleFactor);
            }

            for (int i = 0, size = _debugReadingMotions.size(); i < size; i++) {
                _debugReadingMotions.get(i).setFactorScale(scaleFactor);
            }

            // The page-size change is reported only when the container enters or leaves scale 1,
            // not on every step of the zoom.
            if (isOriginalSize != _isOriginalSize) {
                _isOriginalSize = isOriginalSize;
                performPageSizeChanged(_isOriginalSize, _bounds);
                if (!_isOriginalSize) {
                    startCacheFadeOut();
                }
            }

            // The bound container gets the same factor with updateBounds set to false. That stops
            // it from calling back into this container, and it does not apply its limits a second
            // time.
            if (_boundContainer != null && updateBounds && !fromParent) {
                _boundContainer.setScaleFactor(scaleFactor, centerX, centerY, translate, fromParent, false);
            }
            if (updateBounds) {
                applyLimit();
            }
            return true;
        }
        return false;
    }


    public void setScale(double scale, double centerX, double centerY) {
        setScaleFactor(scale / getScale(), centerX, centerY, false);
    }

    public void setScaleFromOrigin(double scale) {
        setScaleFactor(scale / getScale(), 0, 0, false);
    }
}
