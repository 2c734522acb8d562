package com.ralvavan.dp.reader.engine.navigation;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.SyncLoadLayoutElement;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PreviewConstraint;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;
import com.ralvavan.dp.reader.readingmotion.ReadingMotionDetectEvent;
import com.ralvavan.utils.SafeHandler;
import java.beans.PropertyChangeListener;
import java.util.List;

public class LayoutContainer extends FrameLayout implements OnPagerScrollListener, SyncLoadLayoutElement.LayoutElementSyncLoadListener, PropertyChangeListener {

    public boolean _isUpdatedByBoundContainer = false;
    public LayoutContainer _boundContainer;
    protected Page _currentPage;
    protected Handler _safeHandler = SafeHandler.getInstance().createHandler();
    protected double _pageVerticalPadding;
    protected double _pageHorizontalPadding;
    protected double _screenFitScale = 1;
    protected PreviewConstraint _previewSize;
    private double _pageVerticalFillPadding;
    private double _pageHorizontalFillPadding;
    private double _verticalScrollPadding;
    private double _horizontalScrollPadding;
    private double _bestLayoutVerticalPadding;
    private double _bestLayoutHorizontalPadding;
    private double _initHorizontalScrollPadding;
    private double _initVerticalScrollPadding;
    private double _initBestLayoutVerticalPadding;
    private double _initBestLayoutHorizontalPadding;
    private boolean _enableVerticalPaddingDraw = false;
    private boolean _enableHorizontalPaddingDraw = false;
    private boolean _isFillSmaller;
    private boolean _disableFillPadding;
    private boolean _isFilled;
    private boolean _enableCache;
    private boolean _isFited;
    private OnLayoutContainerScrollPermit _onLayoutContainerScrollPermit;
    private boolean _spreadCanSnap = false;
    private boolean _endGestureReached = false;
    private final Runnable requestLayoutRunnable = new Runnable() {
        @Override
        public void run() {
            applyPadding();
            requestLayout();
        }
    };

    protected INavigationManager _navigationManager;
    protected List<LayoutElement<? extends LayoutElementDescription>> _layoutElements;
    private final Constants.Size _paddingForRMRecycle;
    protected Constants.Rect _bounds;
    private Constants.Rect _scrollLimit;
    protected Constants.Rect _visibleRect;
    protected Constants.Rect _parentBounds;
    protected boolean _isOriginalSize;
    private ILayoutPager.ComponentStateType _stateType;
    protected LayoutContainerAnimManager _animationsManager;
    protected RectMask _navigationMask;

    /**
     * Compute size & position for the simple and smart mobile view.
     */
    private void computePaddingSmartFit(Constants.Rect toBounds, boolean isSimpleFit) {
        if (_bounds.size.width == 0) {
            return;
        }
        // The per-page spread fit is used only when the target is portrait or square and the
        // current page is a Spread holding at least one page. Anything else falls back to the
        // plain display fit over the whole page size.
        boolean checkSpread = toBounds.size.width > toBounds.size.height || !(_currentPage instanceof Spread) || ((Spread) _currentPage).getPages().size() <= 0;

        if (checkSpread) {
            computePaddingDisplayFit(new Constants.Rect(0, 0, _currentPage.getSize().width, _currentPage.getSize().height), toBounds);
        } else {
            _spreadCanSnap = true;
            _bounds.origin.x = 0;
            _bounds.origin.y = 0;
            Constants.Size pageSize = ((Spread) _currentPage).getPages().get(0).getSize();
            double pageWidth = pageSize.width;
            double pageHeight = ((Spread) _currentPage).getSize().height;

            // The ratio of the first page alone is compared to the frame ratio. It picks
            // fit-to-width when the single page is wider than the frame and fit-to-height
            // otherwise.
            double pageRatio = pageSize.width / pageSize.height;
            double frameRatio = _parentBounds.size.width / _parentBounds.size.height;

            // Should look the biggest
            if (pageRatio > frameRatio) {
                _enableCache = false;
                // First check the width
                double pdfWidth = 0;
                for (Page p : ((Spread) _currentPage).getPages()) {
                    pdfWidth += p.getSize().width;
                }
                double pdfHeight = pageHeight;
                // Scale multiplies the parent width by the page count and divides by the summed
                // page widths. With two pages of 500 and a parent 400 wide, scale is 400*2/1000 =
                // 0.8, so each page spans the full parent width.
                _screenFitScale = _parentBounds.size.width * ((Spread) _currentPage).getPages().size() / pdfWidth;
                _previewSize = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH, (int) (_screenFitScale * pdfWidth), false);
                double pdfScale = pdfHeight * _screenFitScale;
                // This uses the old _bounds height, before it is overwritten just below with the
                // parent height. Moving the bounds fix above this line would change the vertical
                // padding.
                _pageVerticalPadding = (_bounds.size.height - pdfScale) / 2;
                _pageHorizontalPadding = 0;
                // Fix the bounds
                _bounds.size.height = _parentBounds.size.height;
                _bounds.size.width = pdfWidth * _screenFitScale;
            }
            // Should look the smallest
            else {
                // Second check the height ( This is the basic )
                if (isSimpleFit) {
                    // The view should look landscape width
                    _enableCache = true;
                    double pdfHeight;
                    double pdfWidth;
                    double pdfScale;
                    pdfHeight = _bounds.size.height;
                    _previewSize = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_HEIGHT, (int) pdfHeight, false);
                    _screenFitScale = pdfHeight / pageHeight;
                    pdfWidth = pageWidth * _screenFitScale;
                    pdfScale = pdfWidth;
                    _pageVerticalPadding = 0;
                    _pageHorizontalPadding = (_parentBounds.size.width - pdfWidth) / 2;
                    // When the scaled first page is narrower than the parent, the whole spread
                    // width is checked. If the scaled spread overflows the parent, the centering
                    // padding is dropped so the spread can scroll from its edge.
                    if (pdfScale < _parentBounds.size.width) {
                        pdfWidth = _currentPage.getSize().width;
                        if (_screenFitScale * pdfWidth > _parentBounds.size.width) {
                            _pageHorizontalPadding = 0;
                        }
                    }
                    // Fix the bounds
                    pdfWidth = ((Spread) _currentPage).getSize().width * _screenFitScale + _pageHorizontalPadding * 2;
                    _bounds.size.height = pdfHeight;
                    _bounds.size.width = pdfWidth;
                } else {
                    // The view should look landscape height
                    double pdfHeight;
                    double pdfWidth;
                    pdfHeight = _bounds.size.height;
                    _previewSize = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_HEIGHT, (int) pdfHeight, false);
                    _screenFitScale = pdfHeight / pageHeight;
                    pdfWidth = pageWidth * _screenFitScale;
                    _pageVerticalPadding = 0;
                    // Unlike the simple fit, this padding is not halved, so the full leftover
                    // width is added on each side of the spread.
                    _pageHorizontalPadding = _parentBounds.size.width - pdfWidth;
                    pdfWidth = ((Spread) _currentPage).getSize().width * _screenFitScale + _pageHorizontalPadding * 2;
                    // Fix the bounds
                    _bounds.size.height = pdfHeight;
                    _bounds.size.width = pdfWidth;
                }
            }
        }

        // Whichever branch ran, the scroll limit is reset to exactly the final bounds.
        _scrollLimit.origin.x = _bounds.origin.x;
        _scrollLimit.origin.y = _bounds.origin.y;
        _scrollLimit.size.width = _bounds.size.width;
        _scrollLimit.size.height = _bounds.size.height;
    }

    /**
     * Compute the bounds for simple mobile fcase ("Original size" mode).
     */
    protected void computePaddingDisplayFullscreen() {
        _enableHorizontalPaddingDraw = false;
        _enableVerticalPaddingDraw = false;
        _pageVerticalPadding = 0;
        _pageHorizontalPadding = 0;
        _screenFitScale = 1;
    }

    /**
     * Compute the bounds for simple mobile case ("Fill" mode).
     */
    protected void computePaddingDisplayFill(Constants.Rect fromBounds, Constants.Rect toBounds, boolean constrainDestination) {
        if (toBounds.size.width == 0) {
            return;
        }
        _verticalScrollPadding = 0;
        _horizontalScrollPadding = 0;
        double pdfWidth = fromBounds.size.width;
        double pdfHeight = fromBounds.size.height;
        // Frame sizes are rounded and ratios are kept to two decimals. Near-equal shapes then
        // count as equal; for example 1.333 and 1.3349 both become 1.33 and take the equal-ratio
        // path below.
        double frameWidth = Math.round(toBounds.size.width);
        double frameHeight = Math.round(toBounds.size.height);

        if (!_currentPage.getReaderSettings().isFitInBestLayout()) {
            _pageVerticalPadding = 0;
            _pageHorizontalPadding = 0;
        }
        _bounds.origin.x = 0;
        _bounds.origin.y = 0;
        _screenFitScale = 1;

        // Ratios rounded to two decimals
        float frameRatio = Math.round(frameWidth / frameHeight * 100.0) / 100.0F;
        float pageRatio = Math.round(pdfWidth / pdfHeight * 100.0) / 100.0F;

        double scaledWidth;
        double scaledHeight;
        boolean fitWidth;
        // The height-fit branch runs when the frame is narrower than the page. It also runs on
        // equal ratios unless horizontal padding drawing is on, which sends the equal case to
        // width-fit instead.
        if (!(frameRatio > pageRatio) && (frameRatio != pageRatio || !_enableHorizontalPaddingDraw)) {
            _previewSize = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_HEIGHT, (int) frameHeight, false);
            // The view should look landscape height
            _screenFitScale = frameHeight / pdfHeight;
            scaledWidth = pdfWidth * _screenFitScale;
            _bounds.size.width = scaledWidth;
            _scrollLimit.size.height = Math.round(_bounds.size.height);
            _scrollLimit.size.width = Math.round(frameWidth);
            fitWidth = false;
            scaledHeight = frameHeight;
        } else {
            _previewSize = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH, (int) frameWidth, false);
            // The view should look landscape width
            _screenFitScale = frameWidth / pdfWidth;
            scaledHeight = pdfHeight * _screenFitScale;
            _bounds.size.height = scaledHeight;
            _scrollLimit.size.height = Math.round(frameHeight);
            _scrollLimit.size.width = Math.round(_bounds.size.width);
            scaledWidth = frameWidth;
            fitWidth = true;
        }

        // Check is the view is all equal to the frame. The view should be equal to the
        // parent
        if (frameRatio == pageRatio) {
            if (!_enableHorizontalPaddingDraw && !fitWidth) {
                _bounds.size.height = _parentBounds.size.height;
            } else {
                _bounds.size.width = _parentBounds.size.width;
            }
        }
        _isFilled = true;

        double verticalOffset;
        double horizontalOffset;
        if (_enableVerticalPaddingDraw && frameRatio > pageRatio) {
            scaledHeight += _bestLayoutVerticalPadding;
            // If the page plus best-layout padding overflows the parent, the padding becomes
            // scrollable space and the page is offset by half of it. If not, the fill padding is
            // negative, equal to half the shortfall, and the offset shrinks the padding by that
            // amount.
            if (scaledHeight > _parentBounds.size.height) {
                _verticalScrollPadding = _bestLayoutVerticalPadding;
                verticalOffset = _verticalScrollPadding / 2;
            } else {
                _isFillSmaller = true;
                _pageVerticalFillPadding = (scaledHeight - _parentBounds.size.height) / 2;
                verticalOffset = _bestLayoutVerticalPadding + _pageVerticalFillPadding;
                _verticalScrollPadding = verticalOffset;
                _initVerticalScrollPadding = _verticalScrollPadding;
            }
            _bounds.size.height += _verticalScrollPadding;
            // Without a destination constraint, the scroll range along the padded axis is the
            // frame plus the padding on both sides.
            if (!constrainDestination) {
                _scrollLimit.size.height = _verticalScrollPadding * 2 + frameHeight;
            }
            horizontalOffset = 0;
        } else if (_enableHorizontalPaddingDraw && frameRatio < pageRatio) {
            scaledWidth += _bestLayoutHorizontalPadding;
            if (scaledWidth > _parentBounds.size.width) {
                _horizontalScrollPadding = _bestLayoutHorizontalPadding;
                horizontalOffset = _horizontalScrollPadding / 2;
            } else {
                _isFillSmaller = true;
                _pageHorizontalFillPadding = (scaledWidth - _parentBounds.size.width) / 2;
                horizontalOffset = _bestLayoutHorizontalPadding + _pageHorizontalFillPadding;
                _horizontalScrollPadding = horizontalOffset;
                _initHorizontalScrollPadding = _horizontalScrollPadding;
            }
            _bounds.size.width += _horizontalScrollPadding;
            if (!constrainDestination) {
                _scrollLimit.size.width = _horizontalScrollPadding * 2 + frameWidth;
            }
            verticalOffset = 0;
        } else {
            // Padding drawing is on, but the ratios give no axis to pad, so fill padding is marked
            // disabled.
            if (_enableVerticalPaddingDraw || _enableHorizontalPaddingDraw) {
                _disableFillPadding = true;
            }
            verticalOffset = 0;
            horizontalOffset = 0;
        }

        // Offset the bounds according to the page alignment position
        switch (_currentPage.getAlignmentPosition()) {
            case 1:
                _bounds.origin.x = -(scaledWidth - frameWidth) / 2 + horizontalOffset;
                break;
            case 2:
                _bounds.origin.x = -(scaledWidth - frameWidth) + horizontalOffset;
                break;
            case 3:
                _bounds.origin.y = -(scaledHeight - frameHeight) / 2 + verticalOffset;
                break;
            case 4:
                _bounds.origin.x = -(scaledWidth - frameWidth) / 2 + horizontalOffset;
                _bounds.origin.y = -(scaledHeight - frameHeight) / 2 + verticalOffset;
                break;
            case 5:
                _bounds.origin.x = -(scaledWidth - frameWidth) + horizontalOffset;
                _bounds.origin.y = -(scaledHeight - frameHeight) / 2 + verticalOffset;
                break;
            case 6:
                _bounds.origin.y = -(scaledHeight - frameHeight) + verticalOffset;
                break;
            case 7:
                _bounds.origin.x = -(scaledWidth - frameWidth) / 2 + horizontalOffset;
                _bounds.origin.y = -(scaledHeight - frameHeight) + verticalOffset;
                break;
            case 8:
                _bounds.origin.x = -(scaledWidth - frameWidth) + horizontalOffset;
                _bounds.origin.y = -(scaledHeight - frameHeight) + verticalOffset;
                break;
            default:
                break;
        }

        _scrollLimit.origin.x = Math.round(_bounds.origin.x);
        _scrollLimit.origin.y = Math.round(_bounds.origin.y);
        // With a constrained destination, the scroll limit starts at 0 and covers the bounds plus
        // the scroll padding once more. This replaces the alignment-based origin set just above.
        if (constrainDestination) {
            _scrollLimit.origin.x = 0;
            _scrollLimit.origin.y = 0;
            _scrollLimit.size.width = Math.round(_bounds.size.width + _horizontalScrollPadding);
            _scrollLimit.size.height = Math.round(_bounds.size.height + _verticalScrollPadding);
        }
    }

    public boolean isEnablePaddingDraw() {
        return _enableHorizontalPaddingDraw || _enableVerticalPaddingDraw;
    }

    public boolean isEnableVerticalPaddingDraw() {
        return _enableVerticalPaddingDraw;
    }

    public boolean isEnableHorizontalPaddingDraw() {
        return _enableHorizontalPaddingDraw;
    }

    /**
     * Compute the displayed bounds when the view is in fit to screen mode.
     *
     * @param fromBounds - Bounds of the pdf in fit to screen.
     * @param toBounds   - Bounds of the frame the pdf is going to be drawn into.
     * @return Returns the frame bounds after the paddings have been computed.
     */
    protected Constants.Rect computePaddingDisplayFit(Constants.Rect fromBounds, Constants.Rect toBounds) {
        // A zero-width container means layout has not happened yet, so the target bounds are
        // returned unchanged and no state is touched.
        if (_bounds.size.width == 0) {
            return toBounds;
        }
        Constants.Rect computedFrame = new Constants.Rect();
        double pdfWidth = Math.round(fromBounds.size.width);
        double pdfHeight = Math.round(fromBounds.size.height);
        double frameWidth = Math.round(toBounds.size.width);
        double frameHeight = Math.round(toBounds.size.height);

        double pdfScale;
        _screenFitScale = 1;
        double pdfRatio = pdfWidth / pdfHeight;
        double frameRatio = frameWidth / frameHeight;
        // Check if the view should look landscape height or if it has to be portrait width
        if (frameRatio > pdfRatio) {
            _previewSize = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_HEIGHT, (int) frameHeight, false);
            _screenFitScale = frameHeight / pdfHeight;
            pdfWidth = pdfWidth * _screenFitScale;
            // The padding accumulates with += instead of being assigned. A caller must reset it
            // first, as the fill mode does, or repeated calls keep growing it.
            _pageHorizontalPadding += (frameWidth - pdfWidth) / 2;

            // Only the first fit after _isFited is set records best-layout paddings and turns on
            // padding drawing. The flag is cleared at the end, so later fits keep those values.
            if (_isFited) {
                _enableHorizontalPaddingDraw = true;
                _bestLayoutHorizontalPadding = _pageHorizontalPadding;
                _initBestLayoutHorizontalPadding = _bestLayoutHorizontalPadding;
            }

        } else {
            _previewSize = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH, (int) frameWidth, false);
            _screenFitScale = frameWidth / pdfWidth;

            pdfScale = pdfHeight * _screenFitScale;

            _pageVerticalPadding += (frameHeight - pdfScale) / 2;
            if (_isFited) {
                _enableVerticalPaddingDraw = true;
                _bestLayoutVerticalPadding = _pageVerticalPadding;
                _initBestLayoutVerticalPadding = _pageVerticalPadding;
            }
            // In width-fit the returned frame takes the scaled page height and the full frame
            // width. In height-fit it keeps the frame height and the scaled page width.
            frameHeight = pdfScale;
            pdfWidth = frameWidth;
        }

        computedFrame.size.height = frameHeight;
        computedFrame.size.width = pdfWidth;

        _scrollLimit.origin.x = 0;
        _scrollLimit.origin.y = 0;

        _scrollLimit.size.width = Math.round(_bounds.size.width);
        _scrollLimit.size.height = Math.round(_bounds.size.height);

        _isFited = false;

        return computedFrame;
    }

    /**
     * Update the layout params and the visible rect according the element bounds.
     */
    public void updateBounds() {
        // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative values; for
        // negative origins the cast truncates toward zero, so -2.7 becomes -2.
        final int leftMargin = (int) (_bounds.origin.x + 0.5);
        final int topMargin = (int) (_bounds.origin.y + 0.5);
        final int width = (int) (_bounds.size.width + 0.5);
        final int height = (int) (_bounds.size.height + 0.5);
        FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) getLayoutParams();

        layoutParam.width = width;
        layoutParam.height = height;
        layoutParam.setMargins(leftMargin, topMargin, 0, 0);

        // The visible rect starts where the container is pushed off the parent's top-left, minus
        // the view padding. It is clamped at 0 so a container placed inside the parent reports no
        // hidden part.
        _visibleRect.origin.x = Math.max(0.0, -_bounds.origin.x - getPaddingLeft());
        _visibleRect.origin.y = Math.max(0.0, -_bounds.origin.y - getPaddingTop());
        _visibleRect.size.width = Math.min(_parentBounds.size.width, getBoundsWithoutPadding().size.width);
        _visibleRect.size.height = Math.min(_parentBounds.size.height, getBoundsWithoutPadding().size.height);

        final int layoutSize = _layoutElements.size();
        for (int i = 0; i < layoutSize; ++i) {
            _layoutElements.get(i).onParentVisibleRectChange(_visibleRect, _parentBounds);
        }

        // Two bound containers mirror each other's origin. The flag set on the partner makes its
        // own updateBounds clear the flag instead of pushing back, so one move causes exactly one
        // update on each side and no endless recursion.
        if (_boundContainer != null) {
            if (!_isUpdatedByBoundContainer) {
                // Origins are copied only when both containers have the same layout scale; at
                // different scales the same origin would not line up the content.
                if (getLayoutScale() == _boundContainer.getLayoutScale()) {
                    _boundContainer.getAnimationsManager().stopAllAnimations();
                    _boundContainer._isUpdatedByBoundContainer = true;
                    _boundContainer._bounds.origin.x = _bounds.origin.x;
                    _boundContainer._bounds.origin.y = _bounds.origin.y;
                    _boundContainer.updateBounds();
                }
            } else {
                _isUpdatedByBoundContainer = false;
            }
        }

        // Padding and layout requests touch the view, so they run inline only on the main thread;
        // from any other thread the same two steps are posted through the handler, which runs
        // requestLayoutRunnable later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            applyPadding();
            requestLayout();
        } else {
            _safeHandler.post(requestLayoutRunnable);
        }

        if (_onLayoutContainerScrollPermit != null) {
            performScrollPermitListener();
        }

        onBoundsUpdated();
    }

    /**
     * Notify inheriting class that the view bounds are updated.
     */
    protected void onBoundsUpdated() {
        if (_navigationMask != null) {
            _navigationMask.parentBoundsUpdated();
        }

        if (_stateType == ILayoutPager.ComponentStateType.Loaded) {
            ((LayoutPagerPage) getParent()).checkMarkers();
        }
    }

    /**
     * Method launched when the input layer broadcast a scroll end.
     */
    public void endGesture(ITouchEventWell.GestureType gestureType) {
        // Detection runs only after a non-tap gesture, only while navigation is idle and in
        // reading-motion mode, and only once until _endGestureReached is cleared elsewhere. The
        // end-gesture callback below still runs every time.
        if (!gestureType.equals(ITouchEventWell.GestureType.SingleTapUp) && !_navigationManager.isRunning() && !_endGestureReached && _navigationManager.isRMNavigationMode()) {
            if (detectReadingMotion()) {
                if (!_isOriginalSize) {
                    final ReadingMotionDetectEvent lastRmDetect = _navigationManager.getLastRMDetectEvent();
                    // The detector bar is shown only when a previous detection exists and its
                    // reading-motion type is not "730". In original-size mode the bar is always
                    // hidden.
                    if (lastRmDetect != null && !lastRmDetect.getReadingMotion().getType().equals("730")) {
                        _navigationManager.setDetectorBarVisibility(true);
                    }
                } else {
                    _navigationManager.setDetectorBarVisibility(false);
                }
            }
        }
        performCatchEndGesture(gestureType, null);
        _endGestureReached = true;
    }


    /**
     * Launch the reading motion detection.
     *
     * @return Returns true of a reading motion is detected, false otherwise.
     */
    public boolean detectReadingMotion() {
        if (_navigationManager != null && _currentPage != null) {
            final Constants.Rect boundsWithoutPadding = getBoundsWithoutPadding();
            // The padding size object is reused on every detection instead of being newly
            // allocated.
            _paddingForRMRecycle.width = getPaddingLeft();
            _paddingForRMRecycle.height = getPaddingTop();
            final ReadingMotionDetectEvent readingMotion = _navigationManager.detectReadingMotion(this, boundsWithoutPadding, _parentBounds, _paddingForRMRecycle);
            if (readingMotion != null && readingMotion.getReadingMotion() != null) {
                return true;
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * Method launched when ACTION_UP is triggered.
     */
    public void touchUp() {
        // An ongoing snap is left alone. Otherwise any stale snap is stopped before a new one
        // starts, so two snaps never run at once.
        if (!_animationsManager.animationIsAlreadySnapping()) {
            // Snap if necessary
            if (animationShouldSnap()) {
                _animationsManager.stopAnimationSnap();
                _animationsManager.startAnimationSnap(0.0F, 0.0F, null);
            }
        }
    }

}
