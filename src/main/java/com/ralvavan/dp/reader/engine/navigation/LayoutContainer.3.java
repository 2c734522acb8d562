package com.ralvavan.dp.reader.engine.navigation;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.Log;
import android.widget.FrameLayout;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.SyncLoadLayoutElement;
import com.ralvavan.dp.reader.layoutelements.marker.LEMarker;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PageStatus;
import com.ralvavan.dp.reader.model.PageTransition;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;
import com.ralvavan.dp.reader.persistance.Persistor;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.Debug;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.List;

public class LayoutContainer extends FrameLayout implements OnPagerScrollListener, SyncLoadLayoutElement.LayoutElementSyncLoadListener, PropertyChangeListener
{

	/**
	 * Listener notified of the scroll permissions of this container.
	 */
	private OnLayoutContainerScrollPermit _onLayoutContainerScrollPermit;

	/**
	 * Paint used for scene highlighting
	 */
	private final Paint _highlightPaint;

	// The bounds of the parent
	protected Constants.Rect _parentBounds;

	// The bounds of the content without padding
	private Constants.Rect _boundsWithoutPadding;

	// This is the scale of this Layout
	protected double _scale;

	// This is the scale of the parent layout
	protected double _parentScale;

	// This is the current size of the layout
	protected Constants.Rect _bounds;

	public enum ScrollOrientation
	{
		VERTICAL, HORIZONTAL;
	}

	protected int _backgroundColor = Color.WHITE;
	protected int _paddingPaintColor = Color.BLACK;

	// This is the bottomOffset value
	protected int _bottomOffset;

	/**
	 * <p>
	 * The current {@link Page}.
	 * </p>
	 */
	protected Page _currentPage;

	/**
	 * <p>
	 * Glass pan view
	 * </p>
	 */
	private GlassPanView _glassPanView;

	// Determine to me if the model page have been preloaded
	private boolean _preloaded = false;
	// Determine if limit are enable
	private boolean _applyLimit = true;

	private ILayoutPager.ComponentStateType _stateType;

	// The padding of the page in px of the screen
	protected double _pageHorizontalPadding;
	protected double _pageVerticalPadding;

	// The scroll limit saved before going to a marker
	private Constants.Rect _scrollLimitBeforGoToMarker;

	private boolean _isActivatedParallaxAnimation;
	private boolean _isLoadedPreview;

	/**
	 * <p>
	 * Indicate if the scene highlighting effect is enabled.
	 * </p>
	 */
	private boolean _isSceneHighlightEnabled = false;

	/**
	 * <p>
	 * Indicate if the page overlay effect is enabled.
	 * </p>
	 */
	private boolean _isPageOverlayEnabled = false;

	private boolean _isFillSmaller;
	private double _bestLayoutHorizontalPadding;
	private double _bestLayoutVerticalPadding;

    /*
     * Define if we want to draw empty area between page bounds and container bounds
     */
	private boolean _enableVerticalPaddingDraw = false;
	private boolean _enableHorizontalPaddingDraw = false;

	/**
	 * <p>
	 * The list of {@link LayoutElement}
	 * </p>
	 */
	protected List<LayoutElement<? extends LayoutElementDescription>> _layoutElements;

	/**
	 * <p>
	 * The rect of the limits for the scrolling.
	 * </p>
	 */
	private Constants.Rect _scrollLimit;

	/**
	 * <p>
	 * The {@link LayoutContainerAnimManager}.
	 * </p>
	 */
	protected LayoutContainerAnimManager _animationsManager;

	private final Handler _handler;

    //Recycle objects to avoid GC during scrolling
    private final Constants.Rect _rectLimitRecycle;
    private final Constants.Rect _rectContentBoundsRecycle;

    /**
     * Moves the content horizontally by dx and clamps it to the scroll limit. A positive dx moves
     * the origin left, since the origin is decreased by dx. Returns true when the requested
     * position was kept unchanged, and false when the clamp had to shift it.
     */
    public boolean addMoveX(float dx)
    {
        boolean isLimit = true;
        _bounds.origin.x -= dx;

        // The recycled rects are overwritten on every call, so they must not be held by callers or
        // shared between threads. They exist so that no allocation happens per scroll event.
        _rectContentBoundsRecycle.set(getBoundsLimitWithoutPadding());
        _rectLimitRecycle.origin.x = _scrollLimit.origin.x;
        _rectLimitRecycle.origin.y = _scrollLimit.origin.y;

        // When zoomed, or when the page is narrower than the parent and no padding area is drawn,
        // the whole parent is the limit. Otherwise the limit is shrunk by the page padding scaled
        // to the current zoom.
        if (isScaled() || (_boundsWithoutPadding.size.width < _parentBounds.size.width && !_enableHorizontalPaddingDraw))
        {
            _rectLimitRecycle.size.width = _parentBounds.size.width;
            _rectLimitRecycle.size.height = _parentBounds.size.height;
        }
        else
        {
            _rectLimitRecycle.origin.x += _pageHorizontalPadding * getScale();
            _rectLimitRecycle.origin.y += _pageVerticalPadding * getScale();
            _rectLimitRecycle.size.width = _parentBounds.size.width - _pageHorizontalPadding * getScale();
            _rectLimitRecycle.size.height = _parentBounds.size.height - _pageVerticalPadding * getScale();
        }

        // With the padding area drawn, a zoom above 1 shifts the limit by the best-layout padding.
        // At exactly scale 1 the content width is reduced by the scaled padding, so the padding
        // band is not counted as scrollable content.
        if (!_isFillSmaller && _enableHorizontalPaddingDraw && (_parentScale >= 1 || _scale >= 1))
        {
            if (_parentScale > 1 || _scale > 1)
            {
                _rectLimitRecycle.origin.x += _bestLayoutHorizontalPadding;
            }
            else
            {
                _rectContentBoundsRecycle.size.width -= _pageHorizontalPadding * getScale();
            }
        }

        if (_applyLimit)
        {
            Constants.Point topLeft = LayoutContainerConstraint.getContrainedRectangleTopLeft(_rectContentBoundsRecycle, _rectLimitRecycle);

            // Clamping works on the rect without padding, so the padding is removed again when the
            // result is written back. For example, a topLeft.x of 20 with a padding of 10 at scale
            // 2 gives an origin of 0. isLimit becomes false whenever the clamp moved the origin.
            if (_bounds.origin.x != topLeft.x - _pageHorizontalPadding * getScale())
            {
                isLimit = false;
            }

            _bounds.origin.x = topLeft.x - _pageHorizontalPadding * getScale();
        }

        return isLimit;
    }

    public boolean addMoveY(float dy)
    {
        boolean isLimit = true;
        _bounds.origin.y -= dy;

        _rectContentBoundsRecycle.set(getBoundsLimitWithoutPadding());
        _rectContentBoundsRecycle.size.height += _bottomOffset;
        // Unlike addMoveX, the vertical path rounds the limit origin to whole pixels before it is
        // adjusted.
        _rectLimitRecycle.origin.x = Math.round(_scrollLimit.origin.x);
        _rectLimitRecycle.origin.y = Math.round(_scrollLimit.origin.y);

        if (isScaled() || (_boundsWithoutPadding.size.height < _parentBounds.size.height && !_enableVerticalPaddingDraw))
        {
            _rectLimitRecycle.size.width = _parentBounds.size.width;
            _rectLimitRecycle.size.height = _parentBounds.size.height;
        }
        else
        {
            _rectLimitRecycle.origin.x += _pageHorizontalPadding * getScale();
            _rectLimitRecycle.origin.y += _pageVerticalPadding * getScale();
            _rectLimitRecycle.size.width = _parentBounds.size.width - _pageHorizontalPadding * getScale();
            _rectLimitRecycle.size.height = _parentBounds.size.height - _pageVerticalPadding * getScale();
        }

        // Unlike the horizontal path, this does not check _isFillSmaller.
        if (_enableVerticalPaddingDraw && (_parentScale >= 1 || _scale >= 1))
        {
            if (_parentScale > 1 || _scale > 1)
            {
                _rectLimitRecycle.origin.y += _bestLayoutVerticalPadding;
            }
            else
            {
                _rectContentBoundsRecycle.size.height -= _pageVerticalPadding * getScale();
            }
        }

        if (_applyLimit)
        {
            Constants.Point topLeft = LayoutContainerConstraint.getContrainedRectangleTopLeft(_rectContentBoundsRecycle, _rectLimitRecycle);

            if (_bounds.origin.y != topLeft.y - _pageVerticalPadding * getScale())
            {
                isLimit = false;
            }

            _bounds.origin.y = topLeft.y - _pageVerticalPadding * getScale();
        }

        return isLimit;
    }

    /**
     * Tells whether the content can still scroll in the given gesture direction. A Left gesture
     * reveals content on the right and is blocked once the visible right edge plus one pixel
     * reaches the limit width. A Right gesture is blocked once the origin is at or past the limit
     * origin. Top and Bottom mirror this on the Y axis. Any other direction reports false.
     */
    public boolean isHandledScroll(ITouchEventWell.GestureDirection direction)
    {
        Constants.Rect boundsWithoutPadding = getBoundsWithoutPadding();
        Constants.Rect boundsLimitWithoutPadding = getBoundsLimitWithoutPadding();
        if (!isScaled())
        {
            boundsWithoutPadding = _bounds;
        }

        // The return value is ignored here; the call is made only for its effect before the bounds
        // are read below.
        if (getPageContainer() == null)
        {
            getParentBounds();
        }

        if (direction == ITouchEventWell.GestureDirection.Left)
        {
            long newX = Math.round(Math.abs(boundsWithoutPadding.origin.x) + getParentBounds().size.width) + 1;
            long theoreticMinimumX = Math.round(Math.abs(_scrollLimit.origin.x - boundsLimitWithoutPadding.size.width));

            if (newX >= theoreticMinimumX)
            {
                return false;
            }
        }
        else if (direction == ITouchEventWell.GestureDirection.Right)
        {

            long newX = Math.round(boundsWithoutPadding.origin.x);
            long theoreticMinimumX = Math.round(_scrollLimit.origin.x);

            if (newX >= theoreticMinimumX)
            {
                return false;
            }
        }
        else if (direction == ITouchEventWell.GestureDirection.Top)
        {
            long newY = Math.round(Math.abs(boundsWithoutPadding.origin.y) + getParentBounds().size.height) + 1;
            long theoreticMinimumY = Math.round(Math.abs(_scrollLimit.origin.y - boundsLimitWithoutPadding.size.height));

            if (newY >= theoreticMinimumY)
            {
                return false;
            }
        }
        else if (direction == ITouchEventWell.GestureDirection.Bottom)
        {
            long newY = Math.round(boundsWithoutPadding.origin.y);
            long theoreticMinimumY = Math.round(_scrollLimit.origin.y);

            if (newY >= theoreticMinimumY)
            {
                return false;
            }
        }
        else
        {
            return false;
        }
        return true;
    }

	public void disableLimit()
	{
		_applyLimit = false;
	}

	public void enableLimit()
	{
		_applyLimit = true;
	}

	/**
	 * This method apply the limit just after that we modify the bounds value
	 */
	public void applyLimit()
	{
		if (_applyLimit)
		{
			addMoveY(0);
			addMoveX(0);
		}

		updateBounds();
	}

	/**
	 * The gesture direction is the opposite of the permit reported. Scrolling to the left means
	 * the content moves right, so the Right gesture result is passed for it, and the same pairing
	 * holds for the other sides.
	 */
	private void performScrollPermitListener()
	{
		if (_onLayoutContainerScrollPermit != null)
		{
			_onLayoutContainerScrollPermit.onScrollToLeftPermitChanged(isHandledScroll(ITouchEventWell.GestureDirection.Right));
			_onLayoutContainerScrollPermit.onScrollToRightPermitChanged(isHandledScroll(ITouchEventWell.GestureDirection.Left));

			_onLayoutContainerScrollPermit.onScrollToTopPermitChanged(isHandledScroll(ITouchEventWell.GestureDirection.Bottom));
			_onLayoutContainerScrollPermit.onScrollToBottomPermitChanged(isHandledScroll(ITouchEventWell.GestureDirection.Top));
		}
	}

	/**
	 * <p>
	 * Returns the bottomOffset .
	 * </p>
	 *
	 * @return the <code>int</code> value corresponding to the bottomOffset to use.
	 */
	public int getBottomOffset()
	{
		return _bottomOffset;
	}

	/**
	 * <p>
	 * Set the bottomOffset .
	 * </p>
	 *
	 * @param offset the bottomOffset to use, in dips.
	 */
	public void setBottomOffset(int offset)
	{
		// The stored value is in pixels, while getBottomOffset returns it in pixels and not in
		// dips.
		_bottomOffset = Pixels.convertDipsToPixels(offset);
	}

	/**
	 * <p>
	 * Remove the bottomOffset.
	 * </p>
	 */
	public void removeBottomOffset()
	{
		_bottomOffset = 0;
	}

	/**
	 * <p>
	 * Go to the marker.
	 * </p>
	 *
	 * @param marker the name of the marker.
	 */
	public void goToMarker(String marker)
	{
		// Every marker with a matching name is visited in list order, and each one restarts the
		// animation. A null marker name in a description will throw.
		for (LayoutElement<? extends LayoutElementDescription> layoutElement : _layoutElements)
		{
			if (layoutElement instanceof LEMarker)
			{
				LEMarkerDescription description = (LEMarkerDescription) layoutElement.getLayoutElementDescription();
				if (description.getMarkerName().equals(marker))
				{
					goToMarker((LEMarker) layoutElement);
				}
			}
		}
	}

	/**
	 * <p>
	 * Go to the marker.
	 * </p>
	 *
	 * @param marker the {@link LEMarker}.
	 */
	public void goToMarker(LEMarker marker)
	{
		if (marker == null || _currentPage == null)
		{
			return;
		}

		_animationsManager.stopAnimationFling();

		// In page content mode 1, the scroll limit is replaced by the page's own size at origin 0.
		// The previous limit is saved so that it can be restored once the animation ends.
		if (_currentPage.getPageContentMode() == 1)
		{
			_scrollLimitBeforGoToMarker = new Constants.Rect(_scrollLimit);

			_scrollLimit = new Constants.Rect(_bounds);

			_scrollLimit.origin.x = 0;
			_scrollLimit.origin.y = 0;
			_scrollLimit.size.width = _bounds.size.width;
			_scrollLimit.size.height = _bounds.size.height;
		}
		// addMoveX and addMoveY are used only to compute the clamped target. The origin is
		// restored afterwards so that the animation starts from the current position and moves to
		// the clamped one.
		final double lastPointX = _bounds.origin.x;
		final double lastPointY = _bounds.origin.y;

		// The delta is the marker offset plus the current origin. Because addMove subtracts it,
		// the resulting origin is minus the marker position, which brings the marker to the
		// top-left before clamping.
		addMoveX((float) (marker.getBounds().origin.x + _bounds.origin.x));
		addMoveY((float) (marker.getBounds().origin.y + _bounds.origin.y));

		final double newPointX = _bounds.origin.x;
		final double newPointY = _bounds.origin.y;

		_bounds.origin.x = lastPointX;
		_bounds.origin.y = lastPointY;

		getAnimationsManager().setAnimationMultipleListener(_goToMarkerListener);
		getAnimationsManager().startAnimationMoveTo((float) newPointX, (float) newPointY);

	}

	@Override
	public void onPagerScroll(Pager pager, final int oldX, final int oldY, final int x, final int y, final int limitX, final int limitY, final int offset)
	{
		if (_isActivatedParallaxAnimation && (pager.getPagerType() == PagerType.PagerArticle || pager.getPagerType() == PagerType.PagerPages))
		{
			if (!initializeForParallax(pager))
			{
				return;
			}
			int newX = 0;
			int newY = 0;

			boolean animateParallax = false;

			final int currentPage = pager.getCurrentPage();

			int anchorX = (int) (getBoundsWithoutPadding().size.width / 2);
			int anchorY = (int) (getBoundsWithoutPadding().size.height / 2);

			int screenHeight = (int) getBoundsWithoutPadding().size.height;
			int screenWidth = (int) getBoundsWithoutPadding().size.width;

			// Parallax is driven only by a pure horizontal or a pure vertical scroll. Diagonal or
			// zero motion leaves both offsets at 0, so the elements still get a call with
			// animateParallax set to false.
			if (y == 0 && x != 0)
			{
				int index = getCurrentIndexInPager(pager, ScrollOrientation.HORIZONTAL);

				// This is the scroll offset relative to this container's slot in the pager. For
				// example, x = -2500 with index 2 and offset 1000 gives 500.
				newX = Math.abs(x) - (index * offset);
				if ((currentPage == index && x < limitX) || (currentPage != index && x > limitX))
				{
					animateParallax = true;
				}
			}
			else if (x == 0 && y != 0)
			{
				int index = getCurrentIndexInPager(pager, ScrollOrientation.VERTICAL);
				newY = Math.abs(y) - (index * offset);
				if ((currentPage == index && y < limitY) || (currentPage != index && y > limitY))
				{
					animateParallax = true;
				}
			}

			applyParallax(newX, newY, anchorX, anchorY, screenWidth, screenHeight, animateParallax, getScrollDirection(newX, newY));
		}
	}

	protected int getCurrentIndexInPager(Pager pager, ScrollOrientation orientation)
	{
		if (orientation == ScrollOrientation.HORIZONTAL)
		{
			// Horizontal pages pagers in paging mode 1 index by page within the article. All other
			// horizontal pagers index by article.
			return (_currentPage.getReaderSettings().getPagingMode() == 1 && pager.getPagerType() == PagerType.PagerPages) ? _currentPage
					.getIndexInArticle() : _currentPage.getArticleIndex();
		}
		return _currentPage.getIndexInArticle();
	}

	protected boolean initializeForParallax(Pager pager)
	{
		// Quality is lowered during parallax scrolling and restored 50 ms after the last scroll
		// event. Any pending restore is cancelled first so that the timer restarts with each
		// event. This happens even when the method then returns false.
		disableQuality();
		_handler.removeCallbacks(_enableQualityTimeOut);
		_handler.postDelayed(_enableQualityTimeOut, 50);

		if (_currentPage == null || _layoutElements == null || _layoutElements.isEmpty() || !_isActivatedParallaxAnimation)
		{
			return false;
		}

		return true;
	}

	protected Direction getScrollDirection(int newX, int newY)
	{
		// Zero offsets default to LEFT_TO_RIGHT.
		Direction direction = Direction.LEFT_TO_RIGHT;
		if (newX != 0)
		{
			direction = (newX > 0) ? Direction.RIGHT_TO_LEFT : Direction.LEFT_TO_RIGHT;
		}
		else if (newY != 0)
		{
			direction = (newY > 0) ? Direction.BOTTOM_TO_TOP : Direction.TOP_TO_BOTTOM;
		}
		return direction;
	}

	protected void applyParallax(int newX, int newY, int anchorX, int anchorY, int screenWidth, int screenHeight, boolean animateParallax, Direction direction)
	{
		for (LayoutElement<? extends LayoutElementDescription> layoutElement : _layoutElements)
		{
			layoutElement.onParentScrollPositionChanged(newX, newY, anchorX, anchorY, screenWidth, screenHeight, animateParallax, direction);
		}
	}

	public boolean isActivatedParallaxAnimation()
	{
		return _isActivatedParallaxAnimation;
	}

	public void setActivatedParallaxAnimation(boolean parallaxAnimation)
	{
		_isActivatedParallaxAnimation = parallaxAnimation;
	}

	public ILayoutPager.ComponentStateType getComponentStateType()
	{
		return _stateType;
	}

	/**
	 * Runnable which re-enables the quality.
	 */
	Runnable _enableQualityTimeOut = new Runnable()
	{
		@Override
		public void run()
		{
			enableQuality();
		}
	};

	@SuppressLint("NewApi")
	public void updateModel(Page page)
	{
		_preloaded = false;

		if (Debug.LOGENABLED)
		{
			Log.i("LayoutContainer", "--UpdateModel " + (this instanceof SubLayoutContainer ? "SublayoutContainer" : "LayoutContainer")
					+ " : parent article ID (" + page.getArticleIndex() + ")" + "  & page index (" + page.getIndexInArticle() + ")");
		}

		_currentPage = page;

		setLayoutContainerBackground(page);

		if (page.getReaderSettings().getDocumentType() != Constants.AVEDocumentType.AVEDocumentTypePdf)
		{
			if (page.getBackgroundColor() != null)
			{
				_backgroundColor = Constants.parseColor(page.getBackgroundColor(), Color.WHITE);
			}

			setBackgroundColor(_backgroundColor);
			// A transparent settings color leaves the previous padding color in place.
			if (page.getReaderSettings().getBackgroundColor() != Color.TRANSPARENT)
				_paddingPaintColor = page.getReaderSettings().getBackgroundColor();
		}

		boolean isActivedParallax = _currentPage.getReaderSettings().getTransitionType() == PageTransition.TransitionType.PUSH;

		if (_currentPage.getReaderSettings().displayGlassPan())
		{
			if (_glassPanView == null)
			{
				buildGlassPan();
			}
		}

		setActivatedParallaxAnimation(isActivedParallax);

		_isLoadedPreview = false;

		_stateType = ILayoutPager.ComponentStateType.ModelAdded;

		if (_glassPanView != null)
		{
			_glassPanView.updateModel(page);
		}

		registerPageListeners();

		_highlightPaint.setColor(_currentPage.getReaderSettings().getReflowSettings().getSceneHighlightColor());

		_isSceneHighlightEnabled = _currentPage.getReaderSettings().getReflowSettings().isSceneHighlightEnabled();
		_isPageOverlayEnabled = _currentPage.getReaderSettings().getReflowSettings().isPageOverlayEnabled();

		// In debug builds the background color chosen above is overridden, which makes the
		// container type visible on screen.
		if (Debug.LOGENABLED)
		{
			if (this instanceof SubLayoutContainer)
			{
				setBackgroundColor(Color.GREEN);
			}
			else
			{
				setBackgroundColor(Color.YELLOW);
			}
		}
	}

	protected void setLayoutContainerBackground(Page page)
	{
		if (page.getReaderSettings().getBackgroundColor() != Color.TRANSPARENT)
		{
			setBackgroundColor(page.getReaderSettings().getBackgroundColor());
		}
	}

	protected void registerPageListeners()
	{
		if (_currentPage != null)
		{
			// Each call adds the listeners again, so calling unregisterPageListener before
			// switching pages avoids duplicates and listeners left on the old page.
			_currentPage.getReaderSettings().addPropertyChangeListener(this); // Add the listener to the settings of the current page to listen for changes
			_currentPage.getStatus().addPropertyChangeListener(PageStatus.Properties.RESOURCESAVAILABLE.toString(), _resourcesListener);
		}
	}

	protected void unregisterPageListener()
	{
		if (_currentPage != null)
		{
			_currentPage.getReaderSettings().removePropertyChangeListener(this);
			_currentPage.getStatus().removePropertyChangeListener(PageStatus.Properties.RESOURCESAVAILABLE.toString(), _resourcesListener);
		}
	}

	/**
	 * <p>
	 * Method use to know if the {@link Page} linked to this {@link LayoutContainer} is available.
	 * </p>
	 *
	 * @return <code>true</code> if the resources is available otherwise <code>false</code>.
	 */
	private boolean isResourceAvailable()
	{
		String resourceName = _currentPage.getResourceName();
		boolean isResourcesAvailable = _currentPage.getStatus().isResourcesAvailable();

		// When the status says the resources are missing, the persisted builder cache is checked
		// for the resource name. The result is written back to the page status either way.
		if (resourceName != null && !isResourcesAvailable)
		{
			Persistor persistor = Persistor.getInstance();

			Object cache = persistor.getEntry("com.ralvavan.tasks.ZavePartBuilderTask");
			if (cache != null)
			{
				// The cache entry is assumed to map strings to strings; any other type will fail
				// here with a ClassCastException.
				HashMap<String, String> objectCache = (HashMap<String, String>) cache;

				isResourcesAvailable = objectCache.containsKey(resourceName);
			}
		}

		_currentPage.getStatus().setResourcesAvailable(isResourcesAvailable);

		return isResourcesAvailable;
	}

	public enum Direction
	{
		LEFT_TO_RIGHT, RIGHT_TO_LEFT, TOP_TO_BOTTOM, BOTTOM_TO_TOP;
	}
}
