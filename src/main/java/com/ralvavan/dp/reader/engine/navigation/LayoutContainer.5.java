package com.ralvavan.dp.reader.engine.navigation;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.SyncLoadLayoutElement;
import com.ralvavan.dp.reader.layoutelements.pdf.LEPDF;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PreviewConstraint;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutPageDescription;
import com.ralvavan.utils.AnimationMultiple;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public class LayoutContainer extends FrameLayout implements OnPagerScrollListener, SyncLoadLayoutElement.LayoutElementSyncLoadListener, PropertyChangeListener {

	//
	// Debug
	//
	private static Paint _paintDebug = new Paint();
	private final List<Constants.Rect> _debugZone = new ArrayList<Constants.Rect>();

	//
	// Tools & Settings
	//
	
	/**
	 * scale factor applied to the page size to fit it on the screen
	 */
	protected double _screenFitScale = 1.0;
	/**
	 * allows to know if there is a possible snap to do or not
	 */
	private boolean _spreadCanSnap = false;
	/**
	 * Constraint for the preview size
	 */
	protected PreviewConstraint _previewSize;

	private boolean _isInitializedBounds = false;

	private boolean _forceLoadBackground = true;
	private boolean _loadedBackground = false;
	private boolean _enableCache;
	private boolean _disableFillPadding;
	private boolean _isFilled;
	private boolean _isFited;
	private LEPDF _optimisationBackground;
	protected SnapDirectionType _snapArticleDirection;
	private ILayoutPager.ComponentStateType _stateType;

    //
	// Rendering
	//
	/**
	 * The parent bounds, should be always in the initial state
	 * without any scale
	 */
	protected Constants.Rect _parentBounds;
	protected double _parentScale;
	/**
	 * The current scale
	 */
	protected double _scale;
	/**
	 * Indicate if the scale is equals to 1
	 */
	protected boolean _isOriginalSize;

    //
    // Content
    //

    /**
     * The current selected page
     */
    protected Page _currentPage;

    /**
     * content width
     */
    private double _contentWidth;

    /**
     * content height
     */
    private double _contentHeight;
    /**
     * padding around the page - rect style
     */
    private Constants.Rect _pageContainer;
    private Constants.Rect _initalPageContainer;
    private double _bestLayoutVerticalPadding;
    private double _bestLayoutHorizontalPadding;
    /**
     * the relative index of the currentPage
     */
    private int _currentPageIndex;

    //
    // Touches
    //
    /**
     * <code>List</code> of all the layout elements
     */
    protected List<LayoutElement<? extends LayoutElementDescription>> _layoutElements;
    /**
     * Actual view bounds. (x,y of top left page corner)
     */
    protected Constants.Rect _bounds;
    private Constants.Rect _scrollLimit;


    /**
     * This steps one page forward or back inside a spread, clamped to the first and last page. It
     * only acts for PDF documents in portrait orientation when the display mode is not fit. It
     * returns true only when the index actually moved.
     */
    public boolean changePage(boolean isGoingNext, final AnimationMultiple.AnimationMultipleListener animationMultipleListener){

        boolean pageChanged = false;
        if((_currentPage.getReaderSettings().getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT))
        {
            if(_currentPage instanceof Spread && _currentPage.getReaderSettings().getPageDisplay() != Constants.PageDisplay.PageDisplayFit) {
                Spread currentSpread = (Spread)_currentPage;
                final int currentPageIndex = getCurrentPageIndexInSpread();
                // This reset is overwritten by both branches below it.
                _currentPageIndex = 0;
                if(isGoingNext)
                {
                    _currentPageIndex = Math.min(currentPageIndex + 1, currentSpread.getPages().size() - 1);
                }
                else
                {
                    _currentPageIndex =  Math.max(currentPageIndex - 1, 0);
                }
                if(_currentPageIndex != currentPageIndex) {
                    // Event handling is switched off for the move and switched back on by the end
                    // listener. It must always be paired with that listener, or touches stay
                    // disabled.
                    EventWellLayout.getInstance(getContext()).desactivate();
                    Constants.Rect rectToAnimateTo = getRelativePageBoundsInSpread(_currentPageIndex);
                    // PDF tiling is stopped before the viewport starts moving.
                    stopPDFTile();
                    getAnimationsManager().startAnimationMoveToRect(rectToAnimateTo, 1.0);
                    final LayoutContainer that = this;
                    AnimationMultiple.AnimationMultipleListener listener = new AnimationMultiple.AnimationMultipleListener() {
                        @Override
                        public void onAnimationMultipleStarted(Object o) {
                        }

                        @Override
                        public void onAnimationMultipleStopped(Object o) {
                        }

                        @Override
                        public void onAnimationMultipleChanged(Object o, float[] fs) {
                        }

                        @Override
                        public void onAnimationMultipleEnded(Object o) {
                            that.getAnimationsManager().setAnimationMultipleListener(null);
                            EventWellLayout.getInstance(getContext()).activate();
                        }
                    };
                    // The listener is registered after the animation has been started.
                    getAnimationsManager().setAnimationMultipleListener(listener);
                    notifyPageIndexChangeListener(_currentPageIndex);
                    pageChanged = true;
                }
            }
        }
        return  pageChanged;
    }

	/**
	 * This jumps to a page within the current spread. In portrait PDF non-fit mode it animates
	 * there and returns true. An out-of-range index still replaces the stored index but starts no
	 * animation. In other cases it only records the index, when that index is in range, and
	 * returns false.
	 */
	public boolean goToPage(final int selectedPage, final AnimationMultiple.AnimationMultipleListener listener, final boolean animate)
	{
        boolean pageChanged = false;
        if((_currentPage.getReaderSettings().getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT))
        {
            if(_currentPage instanceof Spread && _currentPage.getReaderSettings().getPageDisplay() != Constants.PageDisplay.PageDisplayFit) {
                Spread currentSpread = (Spread)_currentPage;
                _currentPageIndex = selectedPage;
                if(currentSpread.getPages().size() > _currentPageIndex) {
                    EventWellLayout.getInstance(getContext()).desactivate();
                    Constants.Rect rectToAnimateTo = getRelativePageBoundsInSpread(_currentPageIndex);
                    stopPDFTile();

                    animateGoToPageInSpread(animate, rectToAnimateTo, new AnimationMultiple.AnimationMultipleListener() {
                        @Override
                        public void onAnimationMultipleStarted(Object o) {
                        }

                        @Override
                        public void onAnimationMultipleStopped(Object o) {
                        }

                        @Override
                        public void onAnimationMultipleChanged(Object o, float[] fs) {
                        }

                        @Override
                        public void onAnimationMultipleEnded(Object o) {
                            // The shared listener is cleared before calling the caller's listener,
                            // so that caller can register a new one without it being wiped.
                            getAnimationsManager().setAnimationMultipleListener(null);
                            EventWellLayout.getInstance(getContext()).activate();
                            if(listener != null) {
                                listener.onAnimationMultipleEnded(o);
                            }
                        }
                    });
                    pageChanged = true;
                }
            }
        } else {
            if (_currentPage.getReaderSettings().getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf && _currentPage instanceof Spread)
            {
                Spread spread = (Spread)_currentPage;
                if (spread.getPages().size() > selectedPage)
                {
                    _currentPageIndex = selectedPage;
                }
            }
        }
        return  pageChanged;
	}
	
	/**
	 * The listener is set before the move starts so that the end callback cannot be missed.
	 * Passing 1 as the extra argument is used for the non-animated case.
	 */
	private void animateGoToPageInSpread(boolean animate, Constants.Rect rectToAnimateTo, AnimationMultiple.AnimationMultipleListener listener)
	{
        getAnimationsManager().setAnimationMultipleListener(listener);
	
		if(animate){
			getAnimationsManager().startAnimationMoveToRect(rectToAnimateTo, 1.0);
		}
		else{
			getAnimationsManager().startAnimationMoveToRect(rectToAnimateTo, 1.0, 1);
		}
		notifyPageIndexChangeListener(_currentPageIndex);
	}

    /**
     * The background tiles must be loaded in this order: bounds, then preload, then tiles.
     */
    protected void loadBackground()
    {
        _forceLoadBackground = false;
        _optimisationBackground.initBounds();
        _optimisationBackground.preload();
        _optimisationBackground.preloadTiles();
    }

    protected void addBackground()
    {
        // re-add the background view so it is attached only once
        removeView(_optimisationBackground);
        addView(_optimisationBackground);
        _optimisationBackground.invalidate();
        _loadedBackground = true;
    }

    /**
     * Iteration is synchronized on the element list, which is also the lock object for it.
     */
    public void onPause()
    {
        synchronized (_layoutElements)
        {
            for (LayoutElement<? extends LayoutElementDescription> layoutElement : _layoutElements)
            {
                layoutElement.onActivityPause();
            }
        }
    }

    public void onResume()
    {
        // A container hidden with GONE is made visible again on resume. INVISIBLE is left as it
        // is.
        if (getVisibility() == View.GONE)
        {
            setVisibility(View.VISIBLE);
        }
        synchronized (_layoutElements)
        {
            for (LayoutElement<? extends LayoutElementDescription> layoutElement : _layoutElements)
            {
                layoutElement.onActivityResume();
            }
        }
    }

    public void setDebugReadingMotion(final Constants.Rect rect)
	{
		_debugZone.clear();
		_debugZone.add(rect);
	}
	
	private void drawZone(Canvas canvas, Constants.Rect zone, int colorStroke, int colorFill)
	{
		if (zone != null)
		{
			Constants.Rect rectScreen = computeRelativeRectToScreen(zone, getScale());
			// A negative fill colour skips the fill, so only the outline is drawn.
			if (colorFill > -1)
			{
				_paintDebug.setColor(colorFill);
	            _paintDebug.setStyle(Paint.Style.FILL);
				canvas.drawRect((float) rectScreen.origin.x, (float) rectScreen.origin.y, (float) (rectScreen.origin.x + rectScreen.size.width), (float) (rectScreen.origin.y + rectScreen.size.height), _paintDebug);
			}
			
			_paintDebug.setColor(colorStroke);
            _paintDebug.setStyle(Paint.Style.STROKE);
			canvas.drawRect((float) rectScreen.origin.x, (float) rectScreen.origin.y, (float) (rectScreen.origin.x + rectScreen.size.width), (float) (rectScreen.origin.y + rectScreen.size.height), _paintDebug);
		}
	}

	public void reinitBounds()
	{
		initBounds(_parentBounds);
	}

	/**
	 * A null current page does nothing. Bounds with zero or negative size keep the previous
	 * bounds, but onBoundsInitialized still runs. The scale is reset to 1 before computing
	 * padding, so padding is always computed at the original size.
	 */
	public void initBounds(Constants.Rect parentBounds)
	{
        if(_currentPage != null)
        {
            if (parentBounds.size.width > 0 && parentBounds.size.height > 0)
            {
                _parentBounds = parentBounds;

                // getParentBoundsInScreen has to be called in order to initialize correctly
                // all the layoutElements
                getParentBoundsInScreenUpdate();

                // bounds -----
                _bounds.origin.x = 0;
                _bounds.origin.y = 0;
                _bounds.size.width = _parentBounds.size.width;
                _bounds.size.height = _parentBounds.size.height;

                //
                // Init
                //
                _parentScale = 1;
                _scale = 1;
                _isOriginalSize = true;

                // This check on the current page is redundant, since the outer if already requires
                // it.
                if(_bounds.size.width != 0 && _currentPage != null)
                {
                    computePadding();
                }

                // When the content mode is not 1, snapped content starts at the far end of the
                // scroll area: the right edge or the bottom edge.
                if (_currentPage.getPageContentMode() != 1)
                {
                    if (_snapArticleDirection.equals(SnapDirectionType.RIGHT))
                    {
                        _bounds.origin.x = -(_scrollLimit.size.width - _parentBounds.size.width);
                    }
                    else if (_snapArticleDirection.equals(SnapDirectionType.BOTTOM))
                    {
                        _bounds.origin.y = -(_scrollLimit.size.height - _parentBounds.size.height);
                    }
                }

                // Special case for SubLayout based pages
                if (_currentPage instanceof LESubLayoutPageDescription){
                    LESubLayoutPageDescription lesubLayoutPage = (LESubLayoutPageDescription)_currentPage;
                    if (lesubLayoutPage.isFlipped()){
                        if (lesubLayoutPage.isVertical()){
                            // A flipped sub-layout page starts at its end edge, along its own
                            // axis.
                            _bounds.origin.y = -(_bounds.size.height - _parentBounds.size.height);
                        } else {
                            _bounds.origin.x = -(_bounds.size.width - _parentBounds.size.width);
                        }
                    }
                }

                updateBounds();


                //
                // Call initBounds on each layout elements
                //
                for (LayoutElement<? extends LayoutElementDescription> layoutElement : _layoutElements)
                {
                    layoutElement.initBounds();
                }
                _isInitializedBounds = true;
            }
            onBoundsInitialized();
        }

	}

    protected void onBoundsInitialized()
    {
        initMarkerChannels();
    }

    protected void initMarkerChannels()
    {
        // Marker channels are set up only when the parent has a width and the component is Loaded
        // or Started. In that case the parent is assumed to be a LayoutPagerPage.
        if (_parentBounds.size.width > 0 && (_stateType == ILayoutPager.ComponentStateType.Loaded || _stateType == ILayoutPager.ComponentStateType.Started))
            ((LayoutPagerPage)getParent()).initMarkerChannels();
    }

    private boolean _enableVerticalPaddingDraw = false;
    private boolean _enableHorizontalPaddingDraw = false;

    protected double _pageHorizontalPadding;
    protected double _pageVerticalPadding;

    /**
     * Specify how the current page should be displayed.
     */
    private Constants.PageDisplay _pageDisplayMode;

    /**
     * This resolves the display mode in order: the reader setting, then the page content mode (0
     * fill, 1 fill without scroll, 2 fit, 5 fullscreen), then a document-type default. The chosen
     * mode's padding is then computed and applied.
     */
    protected void computePadding()
    {
        _pageDisplayMode = Constants.PageDisplay.PageDisplayDefault;
        _pageVerticalPadding = 0;
        _pageHorizontalPadding = 0;
        _pageDisplayMode = _currentPage.getReaderSettings().getPageDisplay();
        int pageContentMode = _currentPage.getPageContentMode();
        // Without an explicit display mode, derive it from the page content mode
        if (_pageDisplayMode == null || _pageDisplayMode == Constants.PageDisplay.PageDisplayDefault) {
            if (pageContentMode == 0) {
                _pageDisplayMode = Constants.PageDisplay.PageDisplayFill;
            } else if (pageContentMode == 1) {
                _pageDisplayMode = Constants.PageDisplay.PageDisplayFillWithoutScroll;
            } else if (pageContentMode == 2) {
                _pageDisplayMode = Constants.PageDisplay.PageDisplayFit;
            } else if (pageContentMode == 5) {
                _pageDisplayMode = Constants.PageDisplay.PageDisplayFullscreen;
            }
        }
        if(_pageDisplayMode == null ||  _pageDisplayMode == Constants.PageDisplay.PageDisplayDefault)
        {
            // PDF documents default to smart fit, others to fill
            if(_currentPage.getReaderSettings().getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf){
                _pageDisplayMode = Constants.PageDisplay.PageDisplaySmartFitCenter;
            }
            else{
                _pageDisplayMode = Constants.PageDisplay.PageDisplayFill;
            }
        }
        Constants.Rect boundsToUse = _bounds;

        _isFited = false;
        _isFilled = false;
        _enableHorizontalPaddingDraw = false;
        _enableVerticalPaddingDraw = false;
        _disableFillPadding = false;
        // With best-layout fitting enabled, the page is first fitted into the best layout, and
        // that fitted rect becomes the bounds for the chosen mode. Content mode 2 never does this.
        if(_currentPage.getReaderSettings().isFitInBestLayout() && pageContentMode != 2)
        {
            LayoutDescription layoutDescription = _currentPage.getBestLayout(getContext());

            // A best layout with zero width or height is ignored.
            if(layoutDescription != null && layoutDescription.getSize().width != 0 && layoutDescription.getSize().height != 0){
                _isFited = true;
                boundsToUse = computePaddingDisplayFit(new Constants.Rect(0, 0, layoutDescription.getSize().width, layoutDescription.getSize().height), _parentBounds);
                _pageContainer = new Constants.Rect(boundsToUse);
                _pageContainer.origin.x = _bestLayoutHorizontalPadding;
                _pageContainer.origin.y = _bestLayoutVerticalPadding;
                _initalPageContainer = new Constants.Rect(_pageContainer);
            }
        }
        // These flags are cleared here so the chosen mode can set them again.
        _spreadCanSnap = false;
        _enableCache = false;
        switch (_pageDisplayMode)
        {
            case PageDisplayFill:
                computePaddingDisplayFill(new Constants.Rect(0, 0, _currentPage.getSize().width, _currentPage.getSize().height), boundsToUse, true);
                break;
            case PageDisplayFit:
                //
                // Calculate page constraints: bounds & scale values.
                //
                computePaddingDisplayFit(new Constants.Rect(0, 0, _currentPage.getSize().width, _currentPage.getSize().height),boundsToUse);
                break;


            case PageDisplaySmartFit:
                computePaddingSmartFit(boundsToUse, false);
                break;
            case PageDisplaySmartFitCenter:
                computePaddingSmartFit(boundsToUse, true);
                break;
            case PageDisplaySmartFill:
                computePaddingSmartFill(boundsToUse);
                break;
            case PageDisplayFillWithoutScroll:
                computePaddingDisplayFill( new Constants.Rect(0, 0, _currentPage.getSize().width, _currentPage.getSize().height), boundsToUse, false);
                break;
            case PageDisplayFullscreen:
                computePaddingDisplayFullscreen();
                break;
            // Any mode not listed here is treated as centred smart fit.
            default:
                computePaddingSmartFit(boundsToUse, true);
                break;
        }
        applyPadding();

        // The content size is cached only after the padding has been applied.
        _contentWidth = getContentWidth();
        _contentHeight = getContentHeight();
    }

    public Constants.Rect getPageContainer() {
        return _pageContainer;
    }

    public void setPageContainer(Constants.Rect pageContainer) {
        _pageContainer = pageContainer;
    }

    private int _cacheLeft;
    private int _cacheRight;

    public void applyPadding(){
        if(_currentPage != null)
        {
            // Content mode 5 gets no padding at all.
            if(_currentPage.getPageContentMode() != 5)
            {
                // The right and bottom padding are whatever remains after the left or top padding
                // and the rounded scaled page size. Rounding each term on its own keeps the four
                // sides summing to the rounded bounds. Example: bounds 1000, page 400, fit scale
                // 2.0, scale 1 and left padding 100 give a right padding of 100.
                int leftPadding = (int)Math.round(_pageHorizontalPadding * getScale());
                double rightPadding = Math.round(_bounds.size.width)
                        - Math.round(_currentPage.getSize().width * _screenFitScale * getScale()) - leftPadding;
                int topPadding = (int) Math.round(_pageVerticalPadding * getScale());
                double bottomPadding = Math.round(_bounds.size.height)
                        - Math.round(_currentPage.getSize().height * _screenFitScale * getScale()) - topPadding;
                _cacheLeft = leftPadding;
                _cacheRight = (int) Math.round(rightPadding);
                setPadding((int)leftPadding, (int) topPadding, (int)Math.round(rightPadding) , (int) Math.round(bottomPadding));
            }
            else
            {
                setPadding(0, 0, 0, 0);
            }
        }
    }

    private void computePaddingSmartFill(Constants.Rect bounds) {
        double pageWidth = _currentPage.getSize().width;
        double pageHeight = _currentPage.getSize().height;

        double boundsRatio = (bounds.size.width * 1.0) / bounds.size.height ;
        double pageRatio =  (pageWidth * 1.0) / pageHeight;

        LayoutDescription layoutDescription = _currentPage.getParentLayout().getLayoutDescription();

        double connectedWidth = layoutDescription.getSize().width;
        double connectedHeight = layoutDescription.getSize().height;

        // Fit is used when the connected layout has no size and the page ratio is within a factor
        // of two of the bounds ratio, or when the connected layout covers the whole page. Example:
        // bounds 1.0 and page 1.5 take fit, while page 2.5 does not.
        if (((connectedWidth == 0 || connectedHeight == 0) && (pageRatio < boundsRatio * 2 && pageRatio > boundsRatio / 2))
                || (connectedWidth >= pageWidth && connectedHeight >= pageHeight))
        {
            computePaddingDisplayFit(new Constants.Rect(0, 0, _currentPage.getSize().width, _currentPage.getSize().height), bounds);
        }
        else if (connectedHeight > 0)
        {
            // For a landscape connected layout the scale matches its height to the screen height,
            // and the page is centred horizontally. For a portrait one the width is matched
            // instead.
            if (connectedHeight < connectedWidth)
            {
                // Example: a bounds height of 1024 and a connected height of 512 give a scale of
                // 2.0, so a 400 x 300 page is drawn at 800 x 600.
                _screenFitScale = _bounds.size.height * 1.0 / connectedHeight;
                double width = _screenFitScale * pageWidth;
                double height = _screenFitScale * pageHeight;

                _previewSize = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH, (int) width, false);

                _pageVerticalPadding = 0;
                // This can go negative when the scaled page is wider than the parent bounds.
                _pageHorizontalPadding = (_parentBounds.size.width - width) / 2;

                // update bounds
                double contentWidth = width + _pageHorizontalPadding * 2;
                _bounds.size.height = height;
                _bounds.size.width = contentWidth;

            }
            else
            {
                _screenFitScale = _bounds.size.width * 1.0 / connectedWidth;
                double width = _screenFitScale * pageWidth;
                double height = _screenFitScale * pageHeight;

                _previewSize = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH, (int) width, false);

                double connectedHeightInPage = connectedHeight * _screenFitScale;

                // The vertical padding is whatever height the scaled connected layout leaves free,
                // and it is added on both sides to give the content height.
                _pageVerticalPadding = _bounds.size.height - connectedHeightInPage;
                _pageHorizontalPadding = 0;

                // update bounds
                double contentWidth = width + _pageHorizontalPadding * 2;
                double contentHeight = height + _pageVerticalPadding * 2;

                _bounds.size.height = contentHeight;
                _bounds.size.width = contentWidth;
            }
        }
        else if (connectedWidth < _bounds.size.width)
        {
            _screenFitScale = connectedWidth * 1.0 / _bounds.size.width;
            double height = _screenFitScale * pageHeight;
            _previewSize = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH, (int) connectedWidth, false);


            _pageVerticalPadding = 0;
            _pageHorizontalPadding = (_parentBounds.size.width - connectedWidth) / 2;


            // update bounds
            double contentWidth = connectedWidth + _pageHorizontalPadding * 2;

            _bounds.size.height = height;
            _bounds.size.width = contentWidth;
        }
        else
        {
            computePaddingDisplayFill(new Constants.Rect(0, 0, _currentPage.getSize().width, _currentPage.getSize().height), _bounds, true);
        }

        // The scroll limit copies the final bounds. initBounds reads it to place snapped RIGHT or
        // BOTTOM content at its far edge.
        _scrollLimit.origin.x = _bounds.origin.x;
        _scrollLimit.origin.y = _bounds.origin.y;
        _scrollLimit.size.width = _bounds.size.width;
        _scrollLimit.size.height = _bounds.size.height;

    }

}
