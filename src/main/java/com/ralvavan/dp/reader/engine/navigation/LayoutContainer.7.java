package com.ralvavan.dp.reader.engine.navigation;
import android.content.res.Configuration;
import android.widget.FrameLayout;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureDirection;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType;
import com.ralvavan.dp.reader.engine.OnGlasspaneChangeRequest;
import com.ralvavan.dp.reader.engine.ReaderEngineSettings;
import com.ralvavan.dp.reader.glasspane.ComicsAnnotationData;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.SyncLoadLayoutElement;
import com.ralvavan.dp.reader.layoutelements.pdf.AbsLEPDF;
import com.ralvavan.dp.reader.layoutelements.translation.ComicsAnnotationListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.layoutelements.translation.AnnotationTranslation;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;
import com.ralvavan.dp.reader.readingmotion.OnReadingMotionChangedListener;
import com.ralvavan.dp.reader.readingmotion.ReadingMotionDetectEvent;
import com.ralvavan.dp.reader.readingmotion.ReadingMotionDetector;
import com.ralvavan.dp.reader.readingmotion.navigator.INavigator;
import com.ralvavan.dp.reader.readingmotion.navigator.SmartNavigator;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.DeviceUtils;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LayoutContainer extends FrameLayout implements OnPagerScrollListener,
		SyncLoadLayoutElement.LayoutElementSyncLoadListener, PropertyChangeListener
{

	/* -- Public enum, class and interface ---------- */

	/**
	 * Interface definition for a callback to be invoked when a page loading status change.<br/>
	 * A page loading status is throw all theses status :
	 * <ul>
	 * <li>1. {@link #onFinishedLoading(LayoutContainer)}</li>
	 * <li>2. {@link #onFinishedPreloading(LayoutContainer)}</li>
	 * <li>3. {@link #onFinishedUnloading(LayoutContainer)}</li>
	 * </ul>
	 */
	public interface OnLoadingListener
	{

		/* -- Public methods ---------- */

		void onFinishedLEStarting(LayoutContainer container, List<LayoutElement<? extends LayoutElementDescription>> layoutElements);

		void onFinishedLECreated(final LayoutContainer container, List<LayoutElement<? extends LayoutElementDescription>> layoutElements);

		/**
		 * When the page has finished to load all its layout elements synchronously.<br/>
		 * 
		 * @param container
		 *            The container concerned.
		 */
		void onFinishedLEPreloading(LayoutContainer container, List<LayoutElement<? extends LayoutElementDescription>> layoutElements);

		/**
		 * When the page has finished to load all its layout elements synchronously and asynchronously.<br/>
		 * 
		 * @param container
		 *            The container concerned.
		 */
		void onFinishedLELoading(LayoutContainer container, List<LayoutElement<? extends LayoutElementDescription>> layoutElements);

		/**
		 * When the page has finished to load all its layout elements synchronously.<br/>
		 * 
		 * @param container
		 *            The container concerned.
		 */
		void onFinishedPreloading(LayoutContainer container);

		/**
		 * When the page has finished to load all its layout elements synchronously and asynchronously.<br/>
		 * 
		 * @param container
		 *            The container concerned.
		 */
		void onFinishedLoading(LayoutContainer container);

		/**
		 * When the page has finished to unload (all of its resources are released).<br/>
		 * 
		 * @param container
		 *            The container concerned.
		 */
		void onFinishedUnloading(LayoutContainer container);
	}

	/**
	 * Interface definition for a callback to be invoked when a page size change.
	 */
	public interface OnPageSizeListener
	{

		/* -- Public methods ---------- */

		/**
		 * When the page has changed its size.
		 * 
		 * @param isZoomMax
		 *            <code>true</code> if the page is in zoom max, <code>false</code> otherwise.
		 * @param pageToScreen
		 *            The page bounds relative to the screen.
		 */
		void onPageSizeChanged(boolean isZoomMax, Constants.Rect pageToScreen);
	}

	/**
	 * The fit screen scale applied to all pages.
	 */
	protected double _screenFitScale = 1.0;

	/**
	 * Indicate if the current spread can trigger the snap
	 */
	private boolean _spreadCanSnap = false;

	/**
	 * Indicate if the end gesture has been reached
	 */
	private boolean _endGestureReached = false;

	/**
	 * The list of {@link LayoutElement} concerned by this container.
	 */
	protected List<LayoutElement<? extends LayoutElementDescription>> _layoutElements;

	/**
	 * The list of {@link OnLoadingListener} which are notified while loading/unloading data.
	 */
	protected List<OnLoadingListener> _onLoadingListener;

	protected Constants.Rect _bounds;
	private int _currentPageIndex;
	protected Constants.Rect _parentBounds;

	protected double _parentScale;
	protected double _scale;

	protected double _pageVerticalPadding;
	protected Page _currentPage;

	/**
	 * The list of {@link OnCatchEventWellListener} which are notified of the caught gestures.
	 */
	protected List<OnCatchEventWellListener> _onCatchEventWellListeners;

	/**
	 * The object in charge of managing the animations (i.e. scale animation, scroll animation, snap animation, etc...).
	 */
	protected LayoutContainerAnimManager _animationsManager;

	protected OnPageSizeListener _onPageSizeListener;

	/**
	 * Object giving access to the reading motion navigator.
	 */
	protected INavigationManager _navigationManager;

	public void touchUp(final GestureType gestureType, final GestureDirection gestureDirection)
	{
		// Restart the snap only when none is running, so repeated touch ups do not cancel an
		// animation already in progress.
		if (!_animationsManager.animationIsAlreadySnapping() && animationShouldSnap())
		{
			_animationsManager.stopAnimationSnap();
			_animationsManager.startAnimationSnap(0, 0, gestureDirection);
		}

		// The page visible event fires only once every animation has stopped, so listeners see the
		// final position and not an intermediate one.
		if (!_animationsManager.isRunning())
		{
			// dispatch when page is visible
			DispatchListenersManager.getInstance().perform(new DispatchEvent<OnPageVisibleListener.Consolidator>(OnPageVisibleListener.Consolidator.class) {
				@Override
				public void dispatch(OnPageVisibleListener.Consolidator listener)
				{
					listener.onPagePositionLocationSpreadEvent(LayoutContainer.this, getCurrentPageIndexInSpread());
				}
			});
		}
	}

	public boolean animationShouldSnap()
	{
		// Only a spread holding at least one page can snap; an empty spread or a plain page
		// returns false, which also keeps get(index) below in range.
		if (_currentPage instanceof Spread && ((Spread) _currentPage).getPages().size() != 0)
		{
			int indexOfCurrentPage = getCurrentPageIndexInSpread();
			boolean canCheckSnap = _currentPage.getReaderSettings().isSnapActivated() && _spreadCanSnap && !isScaled();
			// Spread x position of the current page, scaled to screen by the fit scale; compared
			// below against the negated container x origin, which is how far the spread has
			// scrolled left.
			double posForPage = ((Spread) _currentPage).getXPositionForPage(indexOfCurrentPage) * _screenFitScale;
			// True when the page's left edge is more than one pixel off the scroll position, i.e.
			// not already aligned; the one pixel tolerance absorbs rounding of double positions.
			boolean isInLeftSnap = Math.abs(posForPage - -getBounds().origin.x) > 1;
			boolean isInRightSnap;

			Constants.Rect bounds = getBounds();
			Constants.Rect parentBounds = getParentBounds();
			Page page = getPageModel();
			double scale = getScreenFitScale();

			// If the page starts to the right of the visible left edge, a right snap is always
			// possible.
			if (posForPage > -bounds.origin.x)
				isInRightSnap = true;
			else
			{
				// Otherwise the page starts left of the viewport: a right snap is allowed when the
				// whole scaled page fits in the parent width, or when its right edge already sits
				// inside the viewport. Example: width 800, pos 100, origin -300 gives round(800 +
				// (100 - 300)) = 600, under a parent width of 768.
				double pageWidth = ((Spread) page).getPages().get(indexOfCurrentPage).getSize().width * scale;
				isInRightSnap = pageWidth <= parentBounds.size.width;
				isInRightSnap |= Math.round(pageWidth + (posForPage + bounds.origin.x)) < parentBounds.size.width;
			}

			// Snapping needs all three: snap enabled with no zoom, a left misalignment, and a
			// right edge condition.
			return canCheckSnap && isInLeftSnap && isInRightSnap;
		}

		return false;
	}

	public boolean currentSpreadCanSnap()
	{
		return _spreadCanSnap && _currentPage.getReaderSettings().isSnapActivated();
	}

	/**
	 * Return true if the page is scaled
	 */
	public boolean isScaled()
	{
		// Either a parent zoom or a local zoom above 1 counts as scaled; a scale of exactly 1 is
		// unscaled.
		return _parentScale > 1 || _scale > 1;
	}

	/**
	 * return if the current spread has more than one page. if currentPage is not a spread return false
	 */
	public boolean isSpreadWithMultiplePage()
	{
		// A plain page counts as a single page, so it never reports multiple pages.
		return ((_currentPage instanceof Spread) ? ((Spread) _currentPage).getPages().size() : 1) > 1;
	}

	public Constants.Rect getRelativeCurrentPageBoundsInSpread()
	{
		return getRelativePageBoundsInSpread(getCurrentPageIndexInSpread());
	}

	public Constants.Rect getRelativePageBoundsInSpread(int pageIndex)
	{
		// Default result is the whole unit rect, returned in landscape, for a non spread page, or
		// when the page is not found in the spread.
		Constants.Rect rect = new Constants.Rect(0, 0, 1, 1);

		// Per page bounds inside a spread are only computed in portrait; landscape treats the
		// spread as one unit.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && _currentPage instanceof Spread)
		{
			Spread spread = ((Spread) _currentPage);
			Page page = getPageModelInSpread(pageIndex);

			// getPageModelInSpread falls back to the spread itself for an out of range index, so
			// indexOf then returns -1 and the default rect is kept.
			int pageIndexInSpread = spread.getPages().indexOf(page);
			if (pageIndexInSpread != -1)
			{
				// All values are fractions of the spread size. Example: a page at x 500 in a 1000
				// wide spread of 500 wide pages gives origin 0.5 and width 0.5.
				rect.origin.x = spread.getXPositionForPage(pageIndexInSpread) / _currentPage.getSize().width;
				rect.size.width = page.getSize().width / spread.getSize().width;
				rect.size.height = page.getSize().height / spread.getSize().height;
			}
		}
		return rect;
	}

	/**
	 * Return the page model in a spread if current page is a spread, otherwise return current page model
	 */
	public Page getPageModelInSpread(int index)
	{
		Page page = _currentPage;

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && _currentPage instanceof Spread)
		{
			Spread spread = (Spread) _currentPage;

			// Out of range indexes keep the current page rather than throwing.
			if (index >= 0 && index < spread.getPages().size())
				page = spread.getPages().get(index);
		}

		return page;
	}

	public int getCurrentPageIndexInSpread()
	{
		// In landscape the spread is handled as one unit, so the index is always 0.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			return getPageIndexInSpread(_parentBounds, _currentPage);
		else
			return 0;
	}

	/**
	 * Return the current spread page index. Return 0 if the center of the given rect is not on a page
	 * 
	 * @param rect
	 *            the rect where the page index must be found, not null
	 * @param page
	 *            the parent page, could be a spread or simple page
	 */
	public int getPageIndexInSpread(Constants.Rect rect, Page page)
	{
		int pageIndex = 0;

		if (page instanceof Spread)
		{
			Spread spread = (Spread) page;
			// Pages are laid side by side from the unpadded left origin; each page's scaled width
			// moves the next page's x offset.
			double xOffset = getBoundsWithoutPadding().origin.x;
			// The test point is the centre of the given rect, taken in its own local coordinates.
			Constants.Point point = new Constants.Point(rect.size.width / 2, rect.size.height / 2);
			double finalScale = getScreenFitScale() * getScale();

			int index = 0;
			for (Page internalPage : spread.getPages())
			{
				double w = internalPage.getSize().width * finalScale;
				double h = internalPage.getSize().height * finalScale;
				Constants.Rect pageRect = new Constants.Rect(xOffset, _pageVerticalPadding, w, h);
				// When rects overlap at the centre, the last page containing it wins; if none
				// contains it, index 0 is kept.
				if (pageRect.contains(point))
					pageIndex = index;
				xOffset += pageRect.size.width;
				index++;
			}
		}

		return pageIndex;
	}

	public int getNumberOfPagesInSpread()
	{
		return _currentPage instanceof Spread ? ((Spread) _currentPage).getNumberOfPages() : 1;
	}

	/**
	 * Stop the PDF Tile.
	 */
	public void stopPDFTile()
	{
		int nbView = _layoutElements.size();

		for (int i = 0; i < nbView; i++)
		{
			LayoutElement<?> view = _layoutElements.get(i);
			if (view instanceof AbsLEPDF)
			{
				((AbsLEPDF) view).stopTile();
			}
		}
	}

	/**
	 * Resume the PDF Tile.
	 */
	public void resumePDFTile()
	{
		int nbView = _layoutElements.size();

		for (int i = 0; i < nbView; i++)
		{
			LayoutElement<?> view = _layoutElements.get(i);
			if (view instanceof AbsLEPDF)
			{
				((AbsLEPDF) view).resumeTile();
			}
		}
	}

	/**
	 * Enable/Disable the PDF Fast Render.
	 */
	public void enablePDFFastRender(boolean enable)
	{
		int nbView = _layoutElements.size();

		for (int i = 0; i < nbView; i++)
		{
			LayoutElement<?> view = _layoutElements.get(i);
			if (view instanceof AbsLEPDF)
			{
				((AbsLEPDF) view).enableFastRender(enable);
			}
		}
	}

	/**
	 * Preload the PDF tiles of the given rect, shifted by the container padding.
	 */
	private void preloadTiles(float scale, Constants.Rect rectOnScreen)
	{
		// The display size returned here is not used.
		DeviceUtils.getDisplaySize(getContext());

		int nbView = _layoutElements.size();
		Constants.Rect rectOnView = null;
		int[] location = new int[2];

		for (int i = 0; i < nbView; i++)
		{
			LayoutElement<?> view = _layoutElements.get(i);
			if (view instanceof AbsLEPDF)
			{
				if (rectOnScreen != null)
				{
					// Copy the rect so the caller's value is not shifted by the padding offset.
					rectOnView = new Constants.Rect(rectOnScreen);
					rectOnView.origin.x -= getPaddingLeft();
					rectOnView.origin.y -= getPaddingTop();

					view.getLocationOnScreen(location);
					// A zero sized rect is turned into null, and null is what preloadRect receives
					// when no area is given.
					if (rectOnView.size.width == 0 && rectOnView.size.height == 0)
						rectOnView = null;
				}
				((AbsLEPDF) view).preloadRect(scale, rectOnView);
			}
		}
	}

	public Constants.Rect computeRelativeRectToScreen(Constants.Rect rectZone, double zoomFactor)
	{
		return computeRelativeRectToScreen(rectZone, zoomFactor, true);
	}

	public Constants.Rect computeRelativeRectToScreen(Constants.Rect rectZone, double zoomFactor, boolean strictly)
	{
		Constants.Rect rectOnScreen = (Constants.Rect) rectZone.clone();
		// Zoom is capped at getZoomMax only in strict mode, but always raised to at least 1. The
		// else means a factor above max in non strict mode stays unchanged.
		if (strictly && zoomFactor > getZoomMax())
			zoomFactor = getZoomMax();
		else if (zoomFactor < 1d)
			zoomFactor = 1d;

		// Only relative rects (fractions of the page) are scaled to pixels; absolute rects come
		// back as an unchanged clone.
		if (rectOnScreen.isRelative())
		{
			Constants.Size pageContentSize = getOriginalSize();
			rectOnScreen.origin.x *= pageContentSize.width * zoomFactor;
			rectOnScreen.origin.y *= pageContentSize.height * zoomFactor;
			rectOnScreen.size.width *= pageContentSize.width * zoomFactor;
			rectOnScreen.size.height *= pageContentSize.height * zoomFactor;
			// Padding is added after scaling and is itself multiplied by the zoom factor.
			rectOnScreen.origin.x += getPageHorizontalPadding() * zoomFactor;
			rectOnScreen.origin.y += getPageVerticalPadding() * zoomFactor;
		}

		return rectOnScreen;
	}

	public Constants.Rect computeRelativeRectToScreen(Constants.Rect rectZone, double zoomFactor, double zoomMax)
	{
		Constants.Rect rectOnScreen = (Constants.Rect) rectZone.clone();

		// Same conversion as above, but clamped to the given zoomMax and not to the container's
		// own maximum.
		if (zoomFactor > zoomMax)
			zoomFactor = zoomMax;
		else if (zoomFactor < 1d)
			zoomFactor = 1d;

		if (rectOnScreen.isRelative())
		{
			Constants.Size pageContentSize = getOriginalSize();
			rectOnScreen.origin.x *= pageContentSize.width * zoomFactor;
			rectOnScreen.origin.y *= pageContentSize.height * zoomFactor;
			rectOnScreen.size.width *= pageContentSize.width * zoomFactor;
			rectOnScreen.size.height *= pageContentSize.height * zoomFactor;
			rectOnScreen.origin.x += getPageHorizontalPadding() * zoomFactor;
			rectOnScreen.origin.y += getPageVerticalPadding() * zoomFactor;
		}
		return rectOnScreen;
	}

	public void preloadPDFTiles(Constants.Rect rectZone)
	{
		// With no zone, preloading is deferred: a SmartNavigator listener preloads the tiles each
		// time its reading zone changes. Other navigators get no listener.
		if (rectZone == null)
		{

			if (this._navigationManager.getNavigator() != null)
			{
				INavigator navigator = this._navigationManager.getNavigator();
				if (navigator instanceof SmartNavigator)
				{
					((SmartNavigator) navigator).setOnReadingMotionChangedListener(new OnReadingMotionChangedListener() {
						@Override
						public void onReadingZoneChanged(ReadingZone readingZone, Constants.Rect rectZone, double zoomFactor)
						{
							Constants.Rect rectOnScreen = computeRelativeRectToScreen(rectZone, zoomFactor);
							preloadTiles((float) zoomFactor, rectOnScreen);
							invalidate();
						}
					});
				}
			}
		}
		else
			preloadTiles((float) getScale(), rectZone);
	}

	/**
	 * Return the sceneID of the page at a specified point in the view coordinates space.
	 * 
	 * @param point
	 *            The specified point in the view coordinates space.
	 * @return The sceneID of the page at a specified point; <code>null</code> if there is not scene id at the specified point.
	 */
	public String getSceneId(Constants.Point point)
	{
		// The page rect handed to detection starts at the current bounds origin and uses the
		// content size; the padding is passed separately.
		return ReadingMotionDetector.detectSceneId(this, new Constants.Rect(_bounds.origin.x, _bounds.origin.y, getContentWidth(), getContentHeight()), point, new Constants.Size(getPaddingLeft(),
				getPaddingTop()));
	}

	/**
	 * Return true if there is a reading motion at the specified point.
	 * 
	 * @param point
	 *            The specified point in the view coordinates space.
	 * @return <code>true</code> if there is a reading motion at the specified point; <code>false</code> otherwise.
	 */
	public boolean isAvailableReadingMotion(Constants.Point point)
	{
		boolean available = false;
		// Without a navigation manager no reading motion is ever reported.
		if (this._navigationManager != null)
		{
			Constants.Rect pageBounds = new Constants.Rect(_bounds.origin.x, _bounds.origin.y, getContentWidth(), getContentHeight());
			Constants.Size padding = new Constants.Size(getPaddingLeft(), getPaddingTop());
			available = this._navigationManager.isAvailableReadingMotion(this, pageBounds, point, padding);
		}
		return available;
	}

	/**
	 * Look for and return the {@link ReadingMotion} at the specified point, or <code>null</code> if no motion is found.
	 * 
	 * @param point
	 *            The specified point in the view coordinates space.
	 * @return the {@link ReadingMotion} at the specified point, or <code>null</code> if no motion is found.
	 */
	public ReadingMotion getReadingMotion(Constants.Point point)
	{
		ReadingMotionDetectEvent readingMotionEvent = ReadingMotionDetector.detectReadingMotion(this, new Constants.Rect(_bounds.origin.x, _bounds.origin.y, getContentWidth(),
				getContentHeight()), point, new Constants.Size(getPaddingLeft(), getPaddingTop()));
		return readingMotionEvent != null ? readingMotionEvent.getReadingMotion() : null;
	}

	/**
	 * Add or not the specified catcher if it isn't already into the list.
	 * 
	 * @param onCatchEventWellListener
	 *            the catcher.
	 */
	public void addOnCatchEventWellListener(OnCatchEventWellListener onCatchEventWellListener)
	{
		// Duplicate listeners are ignored, so each listener is called once per event.
		if (!_onCatchEventWellListeners.contains(onCatchEventWellListener))
		{
			_onCatchEventWellListeners.add(onCatchEventWellListener);
		}
	}

	public void removeOnEventWellListener(OnCatchEventWellListener onCatchEventWellListener)
	{
		_onCatchEventWellListeners.remove(onCatchEventWellListener);
	}

	public void performCatchBeginGesture(GestureType gestureType, GestureDirection gestureDirection, Constants.Point point)
	{
		// Every new gesture resets the end gesture flag.
		_endGestureReached = false;
		for (OnCatchEventWellListener listener : _onCatchEventWellListeners)
			listener.onCatchBeginGesture(this, gestureType, gestureDirection, point);

		// Hide glasspane for any gesture other than a touch up
		hideGlasspane(gestureType);

		DispatchListenersManager.getInstance().perform(_onCatchBeginGestureEvent, this, gestureType, gestureDirection, point);
	}

	public void performCatchEndGesture(GestureType gestureType, GestureDirection gestureDirection)
	{
		for (OnCatchEventWellListener listener : _onCatchEventWellListeners)
			listener.onCatchEndGesture(this, gestureType, gestureDirection);

		DispatchListenersManager.getInstance().perform(_onCatchEndGestureEvent, this, gestureType, gestureDirection);

		// Index change listeners fire only after scroll or fling gestures that actually moved the
		// page index in the spread; the cached index is updated first so listeners see the new
		// value.
		if (_currentPageIndex != getCurrentPageIndexInSpread()
				&& (gestureType == GestureType.Fling || gestureType == GestureType.ScrollHorizontal || gestureType == GestureType.ScrollVertical))
		{
			_currentPageIndex = getCurrentPageIndexInSpread();

			notifyPageIndexChangeListener(_currentPageIndex);
		}
	}

	public boolean performHorizontalPageScrolled(float scrollX)
	{
		boolean canInterceptTouch = true;
		for (OnCatchEventWellListener listener : _onCatchEventWellListeners)
		{
		}
		return canInterceptTouch;
	}

	public boolean performVerticalPageScrolled(float scrollY)
	{
		boolean canInterceptTouch = true;
		for (OnCatchEventWellListener listener : _onCatchEventWellListeners)
		{
		}
		return canInterceptTouch;
	}

	public void performHorizontalScrollFinished()
	{
		for (OnCatchEventWellListener listener : _onCatchEventWellListeners)
			listener.onCatchHorizontalScrollFinished();
	}

	public boolean performPageFlinged(float velocityX, float velocityY)
	{
		boolean canInterceptTouch = true;
		for (OnCatchEventWellListener listener : _onCatchEventWellListeners)
		{
		}
		return canInterceptTouch;
	}

	private void hideGlasspane(GestureType gestureType)
	{
		// Any gesture other than a touch up, including a null type, hides the glasspane.
		if (gestureType == null || gestureType != GestureType.TouchUp)
		{

			DispatchListenersManager.getInstance().perform(new DispatchEvent<OnGlasspaneChangeRequest>(OnGlasspaneChangeRequest.class) {
				@Override
				public void dispatch(OnGlasspaneChangeRequest listener)
				{
					listener.requestFeatureVisibility(0, false, true, null);
				}
			});
		}
	}

	public void onGuidedReadingStateChanged(boolean guidedReadingStarted)
	{
		// Starting guided reading clears any selected annotation, since a null id sends a null
		// selection.
		if (guidedReadingStarted)
			performAnnotationClicked(null, null);
	}

	public boolean performAnnotationClicked(String idTranslation, ComicsAnnotationListener comicsAnnotationListener)
	{
		if (idTranslation != null)
		{
			if (getPageModel() != null)
			{
				List<ReadingMotion> readingMotions = getPageModel().getReadingMotions();
				ReadingZone currentRZ = null;
				List<ReadingZone> currentReadingZonesMerged = null;

				if (_navigationManager != null && _navigationManager.getNavigator() != null && _navigationManager.getNavigator().getCurrentRZ() != null)
				{
					currentRZ = _navigationManager.getNavigator().getCurrentRZ();
					if (_navigationManager.getNavigator().getCurrentReadingZonesMerged() != null && (!_navigationManager.getNavigator().getCurrentReadingZonesMerged().isEmpty()))
					{
						currentReadingZonesMerged = _navigationManager.getNavigator().getCurrentReadingZonesMerged();
					}
				}

				if (readingMotions != null && !readingMotions.isEmpty())
				{
					Map<String, AnnotationTranslation> allAnnotation = new HashMap<String, AnnotationTranslation>();
					List<String> allIdTranslations = new ArrayList<String>();

					for (ReadingMotion readingmotion : readingMotions)
					{
						// Reading motion translations are gathered only when there is no current
						// scene; with a scene, only the translations of the current zone or merged
						// zones are added below.
						if (currentRZ == null || (currentRZ != null && currentRZ.getSceneID() == null))
						{
							allAnnotation.putAll(readingmotion.getAllAnnotationTranslations());
						}
						allIdTranslations.addAll(readingmotion.getAllAnnotation());
					}

					// The data object gets the map now, and the scene branch adds entries to that
					// same map afterwards.
					ComicsAnnotationData comicsAnnotationData = new ComicsAnnotationData(idTranslation, allIdTranslations, allAnnotation);

					if (currentRZ != null && currentRZ.getSceneID() != null)
					{

						if (currentReadingZonesMerged != null)
						{
							for (ReadingZone readingZoneMerged : currentReadingZonesMerged)
							{
								allAnnotation.putAll(readingZoneMerged.getAnnotationTranslations());
								// The first non null first id from the merged zones is kept, while
								// every later non null last id overwrites, so the final merged
								// zone wins.
								if (readingZoneMerged.getFirstAnnotationId() != null && comicsAnnotationData.getFirstAnnotation() == null)
								{
									comicsAnnotationData.setFirstAnnotation(readingZoneMerged.getFirstAnnotationId());
								}
								String lastAnnotationId = readingZoneMerged.getLastAnnotationId();
								if (lastAnnotationId != null)
								{
									comicsAnnotationData.setLastAnnotation(lastAnnotationId);
								}
							}
						}
						else
						{
							allAnnotation.putAll(currentRZ.getAnnotationTranslations());
							comicsAnnotationData.setFirstAnnotation(currentRZ.getFirstAnnotationId());
							comicsAnnotationData.setLastAnnotation(currentRZ.getLastAnnotationId());
						}

					}
					else
					{
						if (!allIdTranslations.isEmpty())
						{
							// Without a scene, the range covers every annotation id of the page in
							// reading motion order.
							comicsAnnotationData.setFirstAnnotation(allIdTranslations.get(0));
							comicsAnnotationData.setLastAnnotation(allIdTranslations.get(allIdTranslations.size() - 1));
						}
					}

					// Listeners are notified only when the id is present both in the id list and
					// in the translation map; otherwise false is returned.
					if (allIdTranslations.contains(idTranslation) && allAnnotation.containsKey(idTranslation))
					{
						comicsAnnotationData.setListener(comicsAnnotationListener);
						for (OnCatchEventWellListener listener : _onCatchEventWellListeners)
						{
							listener.onComicsAnnotationSelected(comicsAnnotationData);
						}

						return true;
					}
				}
			}

		}

		else
		{
			// Clearing the selection is only broadcast when comics settings exist.
			if (ReaderEngineSettings.COMICS_SETTINGS != null)
			{
				for (OnCatchEventWellListener listener : _onCatchEventWellListeners)
				{
					listener.onComicsAnnotationSelected(null);
				}
			}
		}
		return false;
	}

	public void setOnPageSizeListener(OnPageSizeListener onPageSizeListener)
	{
		_onPageSizeListener = onPageSizeListener;
	}

	public void performPageSizeChanged(boolean isZoomMax, Constants.Rect pageToScreen)
	{
		if (_onPageSizeListener != null)
		{
			_onPageSizeListener.onPageSizeChanged(isZoomMax, pageToScreen);
		}
	}

	/**
	 * Add or not the specified listener if it isn't already into the list.
	 * 
	 * @param onLoadingListener
	 *            the listener.
	 */
	public void addOnLoadingListener(OnLoadingListener onLoadingListener)
	{
		// Every access to the loading listener list locks on the list itself, so adds and removals
		// never overlap with a notification loop.
		synchronized (_onLoadingListener)
		{
			if (!_onLoadingListener.contains(onLoadingListener))
			{
				_onLoadingListener.add(onLoadingListener);
			}
		}
	}

	public void removeAllOnLoadingListener()
	{
		synchronized (_onLoadingListener)
		{
			_onLoadingListener.clear();
		}
	}

	public void removeOnLoadingListener(OnLoadingListener onLoadingListener)
	{
		synchronized (_onLoadingListener)
		{
			_onLoadingListener.remove(onLoadingListener);
		}
	}

	protected void performFinishedLECreated(final List<LayoutElement<? extends LayoutElementDescription>> arrLayoutElement)
	{
		// Local listeners are notified under the lock first, then the global dispatch runs outside
		// it.
		synchronized (_onLoadingListener)
		{
			for (OnLoadingListener listener : _onLoadingListener)
				listener.onFinishedLECreated(this, arrLayoutElement);
		}
		DispatchListenersManager.getInstance().perform(new DispatchEvent<OnLoadingListener>(OnLoadingListener.class) {
			@Override
			public void dispatch(OnLoadingListener listener)
			{
				listener.onFinishedLECreated(LayoutContainer.this, arrLayoutElement);
			}
		});
	}

}
