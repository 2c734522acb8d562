/*
 * Shows a nested layout inside a page, either as one embedded page held by a SubLayoutPagerPage
 * or, when the description lists more than one page, as a swipeable Pager fed by a
 * PagerAdapterSubPage over a shared page list. The lifecycle calls onPreload, onLoad, onStart,
 * onPause, onUnload and onDestroy each branch on the page count and forward to whichever of the
 * two views was chosen. That view is kept in _mainView so it can be faded out while the content
 * index changes and faded back in once loading callbacks arrive. Optional arrow images hint that
 * more content exists, and their visibility follows the pager position and the scroll permits
 * reported by the current layout container. _currentIndexArticle is the shared index of the shown
 * page, updated by pager callbacks and content index requests, and saved and restored with the
 * element state.
 */
package com.ralvavan.dp.reader.layoutelements.sublayout;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.ILayoutPager;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.OnPagerChangeListener;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.engine.navigation.PagerType;
import com.ralvavan.dp.reader.engine.navigation.SnapDirectionType;
import com.ralvavan.dp.reader.engine.navigation.SubLayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.SubLayoutPagerPage;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.visitor.LESubLayoutVisitor;
import com.ralvavan.dp.reader.layoutelements.visitor.LayoutElementVisitor;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutDescription;
import com.ralvavan.dp.reader.model.layoutelements.states.LESubLayoutState;
import com.ralvavan.dp.reader.model.layoutelements.states.LayoutElementState;
import com.ralvavan.dp.reader.model.locations.AnchorLocation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.widget.pager.adapter.PagerAdapterSubPage;
import com.ralvavan.dp.reader.widget.pager.eventwell.EffectDecorator;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.EventListenerList;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.animation.FadeAnimator;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own pager, loading and scroll permit listener, so page changes, finished loads and
 * edge scroll changes all feed back into the index, fade and arrow handling below.
 */
public class LESubLayout extends LayoutElement<LESubLayoutDescription> implements OnPagerChangeListener, LayoutContainer.OnLoadingListener, ILayoutPager.LayoutPagerLoadListener, LayoutContainer.OnLayoutContainerScrollPermit {

    /**
     * Margin in density independent pixels kept between each arrow and the edges it is anchored
     * to; initArrows converts it to pixels.
     */
    private static final int ARROWS_MARGIN_DP = 10;
    /**
     * Duration in milliseconds of each arrow fade in, each fade out and the pause between them.
     */
    private static final int ARROWS_ANIMATION_TIME = 200;
    private static final long MAIN_VIEW_FADE_TIME = 200L;
    /**
     * If a fade out is still pending after this many milliseconds, fadeOutTimeOutRunnable fades
     * the main view back in so it does not stay hidden.
     */
    private static final long MAIN_VIEW_FADE_OUT_TIME_OUT = 3000L;

    /**
     * Gesture well shared by both display modes; the event wells of the current layout containers
     * are added to it and removed from it as pages change.
     */
    protected LESubLayoutEventWellListener _gestureDetector;
    /**
     * Same list instance the pager adapter reads, so onPreload clears and refills it in place
     * instead of replacing it.
     */
    private List<Page> _pages;
    private Pager _pager;
    private PagerAdapterSubPage _pagerAdapter;
    /**
     * The view which displays the content of the layoutElement in Single Page Mode
     */
    private SubLayoutPagerPage _subLayoutPagerPage;

    // Animations
    private AlphaAnimation _fadeInAnimation;
    private AlphaAnimation _fadeOutAnimation;
    /**
     * Arrows
     */
    private ImageView _nextArrow;
    private FadeAnimator _nextArrowAnimator;
    private ImageView _previousArrow;
    private FadeAnimator _previousArrowAnimator;
    /**
     * Unscaled pixel sizes of the arrow drawables, read once in initArrows and used as the base
     * for scaling in setFactorScale and for the reset in onUnload.
     */
    private Constants.Size _nextArrowSize;
    private Constants.Size _previousArrowSize;

    boolean _isRunningAlphaAnimationOnNextArrow = false;
    boolean _isRunningAlphaAnimationOnPreviousArrow = false;

    /**
     * Listeners told about page selection by performPageSelected; onUnload removes all of them.
     */
    private EventListenerList _subLayoutListeners = new EventListenerList();

    //Content Index Handling
    private int _currentIndexArticle = -1;
    /**
     * Set while an animated content index change is under way and cleared 300 ms later by
     * acceptRunningCCIAction; while it is set, further changeContentIndex requests are ignored.
     */
    private boolean _isRunningActionCCI;
    /**
     * Marker name that goToMarker sets only for the duration of its changeContentIndex call, so
     * the change can capture it and jump to the marker after switching page.
     */
    private String _pendingMarkerName = null;

    /**
     * The view currently showing content, either _pager or _subLayoutPagerPage, or null when the
     * description has no page; fade in and fade out act only on it.
     */
    private View _mainView = null;

    public LESubLayout(Context context) {
        super(context);
        // -1 marks that no page is selected yet; isAtIndex skips detaching the old container while
        // the index holds this value.
        _currentIndexArticle = -1;
        buildUI();
    }

    /**
     * Both display views are built up front because the page count is only known once a
     * description is set. Neither view is added as a child here; onPreload adds the one it picks.
     */
    protected void buildUI() {
        setBackgroundColor(Color.TRANSPARENT);
        _gestureDetector = buildLEEventWell();

        // Single Page Mode
        _subLayoutPagerPage = new SubLayoutPagerPage(getContext(), _gestureDetector);
        android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.MATCH_PARENT, android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
        _subLayoutPagerPage.setLayoutParams(params);

        // Lets the single page container's loading callbacks reach this element, which fades the
        // main view in on onFinishedLEPreloading.
        _subLayoutPagerPage.getLayoutContainer().addOnLoadingListener(this);

        // Multiple page mode
        _pager = new Pager(getContext(), AVEDocument.NavigationModeType.SWIPE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        _pager.setLayoutParams(layoutParams);
        _pager.setPagerType(PagerType.PagerPages);
        _pager.setVisibility(View.VISIBLE);
        _pager.setBackgroundColor(Color.TRANSPARENT);
        _pager.setMarginViews(0);
        _pager.setSnapEnableWhenScaled(false);

        _pages = new ArrayList<Page>();
        // The adapter shares _pages and the gesture well, so filling _pages later is what gives
        // the pager its pages.
        _pagerAdapter = new PagerAdapterSubPage(getContext(), _pages, _gestureDetector);
    }

    /**
     * Overridable factory for the gesture well. buildUI calls it from the constructor before
     * either view exists, so an override cannot rely on subclass fields or on views built later in
     * buildUI.
     */
    public LESubLayoutEventWellListener buildLEEventWell() {
        return new LESubLayoutEventWellListener(this);
    }

    /**
     * Creates both arrow images for the current orientation, sizes them from the drawable bounds
     * and anchors them to the edges. A vertical layout puts previous at the top right and next at
     * the bottom right; a horizontal one puts previous at the bottom left and next at the bottom
     * right.
     */
    private void initArrows() {
        _nextArrow = new ImageView(getContext());
        _previousArrow = new ImageView(getContext());

        int arrowsMarginPixels = Pixels.convertDipsToPixels(ARROWS_MARGIN_DP);
        if (getLayoutElementDescription().isVertical()) {
            _nextArrow.setImageResource(R.drawable.afdpreaderengine_down_arrow);
            _previousArrow.setImageResource(R.drawable.afdpreaderengine_up_arrow);
            // inJustDecodeBounds makes decodeResource fill only outWidth and outHeight without
            // allocating a bitmap. The same options object is reused for the second drawable, so
            // each size is copied out before the next decode.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), R.drawable.afdpreaderengine_down_arrow, options);
            _nextArrowSize = new Constants.Size(options.outWidth, options.outHeight);
            BitmapFactory.decodeResource(getResources(), R.drawable.afdpreaderengine_up_arrow, options);
            _previousArrowSize = new Constants.Size(options.outWidth, options.outHeight);

            // These params are given to the previous arrow and take its size; the next block
            // builds the next arrow's params from the next size.
            android.widget.FrameLayout.LayoutParams paramsNext = new android.widget.FrameLayout.LayoutParams((int) _previousArrowSize.width, (int) _previousArrowSize.height);
            paramsNext.gravity = Gravity.RIGHT | Gravity.TOP;
            paramsNext.setMargins(0, arrowsMarginPixels, arrowsMarginPixels, 0);
            _previousArrow.setLayoutParams(paramsNext);

            android.widget.FrameLayout.LayoutParams paramsPrevious = new android.widget.FrameLayout.LayoutParams((int) _nextArrowSize.width, (int) _nextArrowSize.height);
            paramsPrevious.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            paramsPrevious.setMargins(0, 0, arrowsMarginPixels, arrowsMarginPixels);
            _nextArrow.setLayoutParams(paramsPrevious);
        } else {
            _nextArrow.setImageResource(R.drawable.afdpreaderengine_right_arrow);
            _previousArrow.setImageResource(R.drawable.afdpreaderengine_left_arrow);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), R.drawable.afdpreaderengine_right_arrow, options);
            _nextArrowSize = new Constants.Size(options.outWidth, options.outHeight);
            BitmapFactory.decodeResource(getResources(), R.drawable.afdpreaderengine_left_arrow, options);
            _previousArrowSize = new Constants.Size(options.outWidth, options.outHeight);

            android.widget.FrameLayout.LayoutParams paramsNext = new android.widget.FrameLayout.LayoutParams((int) _previousArrowSize.width, (int) _previousArrowSize.height);
            paramsNext.gravity = Gravity.LEFT | Gravity.BOTTOM;
            paramsNext.setMargins(arrowsMarginPixels, 0, 0, arrowsMarginPixels);
            _previousArrow.setLayoutParams(paramsNext);

            android.widget.FrameLayout.LayoutParams paramsPrevious = new android.widget.FrameLayout.LayoutParams((int) _nextArrowSize.width, (int) _nextArrowSize.height);
            paramsPrevious.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            paramsPrevious.setMargins(0, 0, arrowsMarginPixels, arrowsMarginPixels);
            _nextArrow.setLayoutParams(paramsPrevious);
        }
        _nextArrow.setAdjustViewBounds(true);
        _previousArrow.setAdjustViewBounds(true);

        // Arrows start invisible; displayArrowForPage and the scroll permit callbacks reveal them
        // through their FadeAnimator.
        _nextArrow.setVisibility(View.INVISIBLE);
        _previousArrow.setVisibility(View.INVISIBLE);
        _nextArrowAnimator = new FadeAnimator(_nextArrow);
        _nextArrowAnimator.setFadeInDuration(ARROWS_ANIMATION_TIME);
        _nextArrowAnimator.setFadeOutDuration(ARROWS_ANIMATION_TIME);
        _nextArrowAnimator.setDurationBetweenAnnaimation(ARROWS_ANIMATION_TIME);

        _previousArrowAnimator = new FadeAnimator(_previousArrow);
        _previousArrowAnimator.setFadeInDuration(ARROWS_ANIMATION_TIME);
        _previousArrowAnimator.setFadeOutDuration(ARROWS_ANIMATION_TIME);
        _previousArrowAnimator.setDurationBetweenAnnaimation(ARROWS_ANIMATION_TIME);

        // Added after the main view, so the arrows are drawn above it.
        addView(_previousArrow);
        addView(_nextArrow);
    }

    /**
     * Fade in decelerates and fade out accelerates, both over MAIN_VIEW_FADE_TIME; setFillAfter
     * keeps the final alpha once each animation ends.
     */
    @Override
    protected void buildAnimations() {
        super.buildAnimations();
        _fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        _fadeInAnimation.setDuration(MAIN_VIEW_FADE_TIME);
        _fadeInAnimation.setFillAfter(true);
        _fadeInAnimation.setInterpolator(new DecelerateInterpolator());

        _fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        _fadeOutAnimation.setDuration(MAIN_VIEW_FADE_TIME);
        _fadeOutAnimation.setFillAfter(true);
        _fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
    }

    /**
     * When scroll is not propagated to the parent, the pager gets the ELLASTICONCE effect.
     */
    @Override
    public void setLayoutElementDescription(LayoutElementDescription layoutElementDescription) {
        super.setLayoutElementDescription(layoutElementDescription);
        if (_layoutElementDescription != null && !_layoutElementDescription.isScrollPropagated()) {
            _pager.addEffect(EffectDecorator.EffectType.ELLASTICONCE);
        }
    }

    /**
     * Null listeners are ignored.
     */
    public void addSubLayoutListener(SubLayoutEventListener subLayoutListener) {
        if (subLayoutListener != null) {
            _subLayoutListeners.add(SubLayoutEventListener.class, subLayoutListener);
        }
    }

    /**
     * With zero pages both isMultiplePages and isSinglePage are false, so every lifecycle branch
     * that depends on them is skipped.
     */
    public boolean isMultiplePages() {
        return _layoutElementDescription.getPages().size() > 1;
    }

    public boolean isSinglePage() {
        return _layoutElementDescription.getPages().size() == 1;
    }

    /**
     * Returns the index of the first page, in description order, that holds a marker whose name
     * equals anchorName. Returns 0 when the name or the page list is null or no marker matches, so
     * a missing anchor falls back to the first page. For a marker found on the third page the
     * result is 2.
     */
    public int findAnchorPosition(String anchorName) {
        List<Page> pages = _layoutElementDescription.getPages();
        // Search the good page
        int index = 0;

        if (anchorName != null && pages != null) {

            boolean isFindPageToGo = false;
            Iterator<Page> pageIterator = pages.iterator();

            while (pageIterator.hasNext() && !isFindPageToGo) {
                Page page = pageIterator.next();
                Iterator<LayoutElementDescription> layoutElementDescriptionIterator = page.getLayoutElements().iterator();

                while (layoutElementDescriptionIterator.hasNext() && !isFindPageToGo) {
                    LayoutElementDescription layoutElementDescription = layoutElementDescriptionIterator.next();

                    if (layoutElementDescription instanceof LEMarkerDescription && ((LEMarkerDescription) layoutElementDescription).getMarkerName().equals(anchorName)) {
                        index = pages.indexOf(page);
                        isFindPageToGo = true;
                    }
                }
            }
        }
        return index;
    }

    /**
     * Rebuilds the view tree for the current description: resets the index to the start article,
     * removes every child, picks the display mode, restores any injected state, adds the main view
     * and arrows, and marks loading done. The main view is left INVISIBLE here and is only shown
     * by fadeInMainView from onLoad or the loading callbacks.
     */
    @Override
    public void onPreload() {
        ReaderLocation readerLocation = getLayoutElementDescription().getStartLocation();

        _currentIndexArticle = getStartArticle();
        setBackgroundColor(_layoutElementDescription.getBackgroundColor());

        _mainView = null;
        removeAllViews();

        _pages.clear();

        // Scaling is allowed only when the description has a nonzero scroll direction and enables
        // the scale gesture; the flag is pushed to every page before either view uses them.
        boolean autorizeScale = getLayoutElementDescription().getScrollDirection() != 0 && getLayoutElementDescription().isScaleGestureEnable();
        for (Page page : _layoutElementDescription.getPages()) {
            page.autorizeScale(autorizeScale);
        }

        if (isMultiplePages()) {
            // Starting is held back until onStart calls isStartAble(true).
            _pager.isStartAble(false);

            // A page navigation mode of -1 rebuilds the pager UI with NavigationModeType.NONE
            // instead of the SWIPE mode given at construction.
            if (getLayoutElementDescription().getPageNavigationMode() == -1) {
                _pager.buildUI(AVEDocument.NavigationModeType.NONE);
            }

            _pages.addAll(_layoutElementDescription.getPages());

            _pager.setOrientation(_layoutElementDescription.isVertical() ? 1 : 0);
            _pager.setInversedReading(_layoutElementDescription.isFlipped());
            _pager.showScrollBars(_layoutElementDescription.isScrollBarShown());
            _pager.addOnPagerChangeListener(this);

            // Adapter, current screen and cell preparation run through SafeHandler.postAndWait, so
            // they are in place before the current layout pager is read just below; the pager is
            // left INVISIBLE for the later fade in.
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    _pager.setAdapter(_pagerAdapter, false);
                    _pager.prepareReuseCell(0);
                    _pager.setCurrentScreen(_currentIndexArticle, false);
                    _pager.prepareReuseCell(_currentIndexArticle);
                    _pager.setVisibility(View.INVISIBLE);
                }
            };
            SafeHandler.getInstance().postAndWait(run);

            // This element then hears onLayoutLoaded from the current page, which fades the main
            // view in.
            _pager.getCurrentLayoutPager().setLayoutPagerLoadListener(this);
            _pager.preload();

            _mainView = _pager;
        } else if (isSinglePage() && _layoutElementDescription.getPages().size() > 0) {
            // The single page container's event well is registered here and again in onLoad, and
            // its model is the first and only page.
            _gestureDetector.addViewToReceiveEvents(_subLayoutPagerPage.getLayoutContainer().getEventWellListener(), false);
            _subLayoutPagerPage.updateModel(_layoutElementDescription.getPages().get(0));
            _subLayoutPagerPage.preload(SnapDirectionType.LEFT);
            _subLayoutPagerPage.setShowScrollBar(_layoutElementDescription.isScrollBarShown());
            Runnable runSinglePage = new Runnable() {
                @Override
                public void run() {
                    _subLayoutPagerPage.setVisibility(View.INVISIBLE);
                }
            };
            SafeHandler.getInstance().postAndWait(runSinglePage);



            _mainView = _subLayoutPagerPage;

        }
        // A state injected into the description is applied once and then cleared, so a later
        // preload does not apply it again. It runs after the main view is chosen because
        // restoreInstanceState reads the current layout container.
        if (_layoutElementDescription.getInjectedState() != null) {
            restoreInstanceState(_layoutElementDescription.getInjectedState());
            _layoutElementDescription.injectState(null);
        }

        // Arrows are built only when there is a main view, so with no pages _nextArrow and
        // _previousArrow stay null and the arrow helpers do nothing.
        if (_mainView != null) {
            addView(_mainView);
            if (_layoutElementDescription.isArrowsShown()) {
                initArrows();
            }
        }

        // The single page container reports edge scroll permits to this element whenever arrows
        // are enabled; for multiple pages isAtIndex sets the permit listener per page instead.
        if (_layoutElementDescription.isArrowsShown()) {
            _subLayoutPagerPage.setOnLayoutContainerScrollPermit(this);
        }

        // An anchor start location jumps to its marker on a later handler turn, after
        // getStartArticle has already picked the page from findAnchorPosition.
        if (readerLocation != null && readerLocation.getLocationType() == ReaderLocation.LOCATION_TYPE_ANCHOR && getCurrentLayoutContainer() != null) {
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    getCurrentLayoutContainer().goToMarker(((AnchorLocation) readerLocation).getAnchorName());
                }
            });

        }
        setLoadContentState(Status.LoadState.Loaded);
    }

    /**
     * Fades the main view in, then registers the pager or single page event wells with the gesture
     * well and loads the chosen view. In multiple page mode the page at _currentIndexArticle also
     * gets this element as loading listener, so its onFinishedLEPreloading fades the view in.
     */
    @Override
    public void onLoad() {
        fadeInMainView();

        if (isMultiplePages()) {
            _gestureDetector.addViewToReceiveEvents(_pager.getPagerLayoutEventWell(), false);

            _pager.addOnPagerChangeListener(this);
            _pager.load();
            ILayoutPager currentLayoutPager = _pager.getLayoutPager(_currentIndexArticle);
            LayoutContainer layoutContainer = currentLayoutPager.getLayoutContainer();
            if (layoutContainer != null) {
                layoutContainer.addOnLoadingListener(this);
                _gestureDetector.addViewToReceiveEvents(layoutContainer.getEventWellListener(), true);
            }
        } else if (isSinglePage()) {
            _gestureDetector.addViewToReceiveEvents(_subLayoutPagerPage.getLayoutContainer().getEventWellListener(), false);
            _subLayoutPagerPage.load();
        }
    }

    /**
     * Clears the index change lock, lets the pager start, and shows the arrows for the page the
     * pager now sits on.
     */
    @Override
    public void onStart() {
        _isRunningActionCCI = false;
        if (isMultiplePages()) {

            _pager.isStartAble(true);
            _pager.start();

            if (_layoutElementDescription.isArrowsShown()) {
                displayArrowForPage(_pager, _pager.getCurrentScreen());
            }
        } else if (isSinglePage()) {
            _subLayoutPagerPage.start();
        }
    }

    /**
     * Both modes are only told that a page transition is starting; nothing else is paused here.
     */
    @Override
    public void onPause() {
        if (isMultiplePages()) {
            _pager.onPageTransitionStart();
        } else if (isSinglePage()) {
            _subLayoutPagerPage.onPageTransitionStart();
        }
    }

    /**
     * Returns the element to its start state so the next load begins there. The index goes back to
     * the start article, the pager is unloaded, detached and preloaded again at that cell, every
     * sublayout listener is removed, and the arrows get back their unscaled sizes, undoing
     * setFactorScale.
     */
    @Override
    public void onUnload() {
        _currentIndexArticle = getStartArticle();

        if (isMultiplePages()) {
            _pager.unload();

            _gestureDetector.removeViewToReceiveEvents(_pager.getPagerLayoutEventWell());

            _pager.removeOnPagerChangeListener(this);
            _pager.prepareReuseCell(_currentIndexArticle);
            _pager.preload();

            scrollToCurrentScreen();
        } else if (isSinglePage()) {
            _gestureDetector.removeViewToReceiveEvents(_subLayoutPagerPage.getLayoutContainer().getEventWellListener());

            _subLayoutPagerPage.unload(SnapDirectionType.LEFT);
        }

        // Removes each registered listener, so owners must add theirs again after an unload.
        for (SubLayoutEventListener listener : _subLayoutListeners.getListeners(SubLayoutEventListener.class)) {
            _subLayoutListeners.remove(SubLayoutEventListener.class, listener);
        }
        if (_nextArrow != null) {
            _nextArrow.getLayoutParams().width = (int) _nextArrowSize.width;
            _nextArrow.getLayoutParams().height = (int) _nextArrowSize.height;
        }
        if (_previousArrow != null) {
            _previousArrow.getLayoutParams().width = (int) _previousArrowSize.width;
            _previousArrow.getLayoutParams().height = (int) _previousArrowSize.height;
        }
    }

    /**
     * -1 marks that no page is selected; unlike onUnload, the pager is unloaded but not preloaded
     * again.
     */
    @Override
    public void onDestroy() {
        _currentIndexArticle = -1;
        if (isMultiplePages()) {
            _gestureDetector.removeViewToReceiveEvents(_pager.getPagerLayoutEventWell());
            _pager.unload();
        } else if (isSinglePage()) {
            _gestureDetector.removeViewToReceiveEvents(_subLayoutPagerPage.getLayoutContainer().getEventWellListener());
            _subLayoutPagerPage.destroy();
        }
    }

    /**
     * Gives the active view a rectangle at the origin with this element's size. The single page
     * container is skipped while its pager page is still in the WaitingModel state.
     */
    @Override
    public void initBounds() {
        super.initBounds();
        if (isSinglePage()) {
            if (_subLayoutPagerPage.getComponentStateType() != ILayoutPager.ComponentStateType.WaitingModel)
                _subLayoutPagerPage.getLayoutContainer().initBounds(new Constants.Rect(0.0, 0.0, _bounds.size.width, _bounds.size.height));
        } else if (isMultiplePages()) {
            _pager.initBounds(new Constants.Rect(0.0, 0.0, _bounds.size.width, _bounds.size.height));
        }
    }

    /**
     * Stops loading by signalling a page transition start to the current page only.
     */
    @Override
    public void cancelLoading() {
        super.cancelLoading();
        if (isMultiplePages()) {
            if (_pager.getCurrentLayoutPager() != null)
                _pager.getCurrentLayoutPager().onPageTransitionStart();
        } else if (isSinglePage()) {
            _subLayoutPagerPage.onPageTransitionStart();
        }

    }

    /**
     * Moves the pager to _currentIndexArticle without animation; onUnload calls it after the index
     * is reset to the start article.
     */
    private void scrollToCurrentScreen() {
        _pager.setCurrentScreen(_currentIndexArticle, false);
    }

    /**
     * Picks the page to show first from the start location. A page position location gives its
     * section number capped at the last page index, an anchor location gives findAnchorPosition,
     * and anything else gives 0. With 3 pages and section 5, min(2, 5) yields 2.
     */
    protected int getStartArticle() {
        ReaderLocation readerLocation = getLayoutElementDescription().getStartLocation();
        return (readerLocation != null && readerLocation.getLocationType() == ReaderLocation.LOCATION_TYPE_PAGE_POSITION) ? Math.min(_layoutElementDescription.getPages().size() - 1, ((PagePositionLocation) readerLocation).getNumSection()) : (readerLocation != null && readerLocation.getLocationType() == ReaderLocation.LOCATION_TYPE_ANCHOR) ? findAnchorPosition(((AnchorLocation) readerLocation).getAnchorName()) : 0;
    }


    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return _gestureDetector;
    }

    public Pager getPager() {
        return _pager;
    }

    /**
     * Returns the container of the shown page: the pager's current layout pager in multiple page
     * mode, the single container otherwise. Returns null when there is no description, no page
     * list, no page, or no current layout pager; the cast assumes each container here is a
     * SubLayoutContainer.
     */
    public SubLayoutContainer getCurrentLayoutContainer() {
        LayoutContainer result = null;
        SubLayoutContainer result2 = null;

        if (_layoutElementDescription != null && _layoutElementDescription.getPages() != null) {
            if (isMultiplePages()) {
                ILayoutPager currentLayoutPager = _pager.getCurrentLayoutPager();
                if (currentLayoutPager != null) {
                    result = currentLayoutPager.getLayoutContainer();

                    result2 = (SubLayoutContainer) result;
                }
            } else if (isSinglePage()) {
                result2 = (SubLayoutContainer) _subLayoutPagerPage.getLayoutContainer();
            }
            return result2;
        }
        return null;
    }

    /**
     * Lists the loaded containers with the current one first, then previous and next when the
     * pager holds them. Gives an empty list when there are no pages and null when the description
     * or its page list is null.
     */
    public List<SubLayoutContainer> getLayoutContainers() {
        List<SubLayoutContainer> result = null;
        if (_layoutElementDescription != null && _layoutElementDescription.getPages() != null) {
            result = new ArrayList<>();
            if (isMultiplePages()) {
                ILayoutPager currentLayoutPager = _pager.getCurrentLayoutPager();
                if (currentLayoutPager != null) {
                    result.add((SubLayoutContainer) currentLayoutPager.getLayoutContainer());

                    ILayoutPager previousPager = _pager.getPreviousLayoutPager();
                    ILayoutPager nextPager = _pager.getNextLayoutPager();

                    LayoutContainer layoutContainer;
                    if (previousPager != null) {
                        layoutContainer = previousPager.getLayoutContainer();
                        if (layoutContainer != null)
                            result.add((SubLayoutContainer) layoutContainer);
                    }
                    if (nextPager != null) {
                        layoutContainer = nextPager.getLayoutContainer();
                        if (layoutContainer != null)
                            result.add((SubLayoutContainer) layoutContainer);
                    }

                }
            } else if (isSinglePage()) {
                result.add((SubLayoutContainer) _subLayoutPagerPage.getLayoutContainer());
            }
            return result;
        }
        return null;
    }

    /**
     * Starts an animated switch to another page in multiple page mode. The request is ignored when
     * it targets the current page, falls outside 0 to _pages.size() - 1, or arrives while an
     * earlier switch holds the lock. The lock is released by acceptRunningCCIAction after 300 ms,
     * independent of the fade. The page change itself runs once the main view has faded out, or at
     * once when it is not visible. With 4 pages, nextContentIndex on page 3 asks for 4 and is
     * ignored.
     */
    @Override
    public void changeContentIndex(final int index) {
        super.changeContentIndex(index);

        if (isMultiplePages() && index != _currentIndexArticle && !_isRunningActionCCI && index >= 0 && index < _pages.size()) {
            _isRunningActionCCI = true;
            // The pending marker is copied now because goToMarker clears _pendingMarkerName as
            // soon as this call returns, long before the fade ends.
            final String markerName = _pendingMarkerName;
            postDelayed(acceptRunningCCIAction, 300);

            fadeOutMainView(new Runnable() {
                @Override
                public void run() {
                    _currentIndexArticle = index;
                    _pager.goToArticle(_currentIndexArticle, false);
                    if (markerName != null) {
                        // The marker jump is posted so that it runs after goToArticle has made the
                        // target page current.
                        _handler.post(new Runnable() {
                            @Override
                            public void run() {
                                LayoutContainer layoutContainer = getCurrentLayoutContainer();
                                if (layoutContainer != null) {
                                    layoutContainer.goToMarker(markerName);
                                }
                            }
                        });
                    }

                }
            });


        }
    }

    /**
     * With _currentIndexArticle at 0 this asks for -1, which changeContentIndex ignores.
     */
    @Override
    public void previousContentIndex() {
        super.previousContentIndex();
        changeContentIndex(_currentIndexArticle - 1);
    }

    @Override
    public void nextContentIndex() {
        super.nextContentIndex();
        changeContentIndex(_currentIndexArticle + 1);
    }

    @Override
    public int getContentIndex() {
        return _currentIndexArticle;
    }

    /**
     * Releases the index change lock set in changeContentIndex.
     */
    Runnable acceptRunningCCIAction = new Runnable() {
        @Override
        public void run() {
            _isRunningActionCCI = false;
        }
    };

    /**
     * Pager callback for a settled page; it acts only with more than one page. Detaches the scroll
     * permit and event well of the previously current page, makes index current, updates the
     * arrows, and attaches the loading listener and event well of the new page. It then notifies
     * sublayout listeners and only last asks the new page for scroll permits.
     */
    @Override
    public void isAtIndex(Pager pager, int index, ITouchEventWell eventWell) {
        if (_pages.size() > 1) {
            if (_currentIndexArticle != -1) {
                ILayoutPager layoutPager = _pager.getLayoutPager(_currentIndexArticle);
                if (layoutPager != null) {
                    LayoutContainer layoutContainer = layoutPager.getLayoutContainer();
                    if (layoutContainer != null) {
                        layoutContainer.setOnLayoutContainerScrollPermit(null);
                        _gestureDetector.removeViewToReceiveEvents(layoutContainer.getEventWellListener());
                    }
                }
            }
            _currentIndexArticle = index;
            ILayoutPager layoutPager = _pager.getLayoutPager(_currentIndexArticle);
            displayArrowForPage(pager, index);
            LayoutContainer layoutContainer = layoutPager.getLayoutContainer();
            layoutContainer.addOnLoadingListener(this);
            _gestureDetector.addViewToReceiveEvents(layoutContainer.getEventWellListener(), true);

            performPageSelected(index);

            layoutContainer.setOnLayoutContainerScrollPermit(this);
        }

    }

    /**
     * Shows the arrows that fit the page position. It only shows arrows, and the only code that
     * hides them is in the scroll permit callbacks. With 4 pages the last index is 3: index 1 or 2
     * shows both, index 0 shows next (previous when reading is inversed), and index 3 shows
     * previous (next when inversed).
     */
    private void displayArrowForPage(Pager pager, int index) {
        if (_layoutElementDescription.isArrowsShown()) {
            _isRunningAlphaAnimationOnPreviousArrow = false;
            _isRunningAlphaAnimationOnNextArrow = false;

            int pageSize = pager.getPageCount();
            pageSize--;
            boolean inversedReading = pager.isInversedReading();

            if (index > 0 && index < pageSize) {
                // Middle page
                showPreviousArrow();
                showNextArrow();
            } else if (index == 0 && !inversedReading) {
                // First page non inversed reading
                showNextArrow();
            } else if (index == 0 && inversedReading) {
                // First page inversed reading
                showPreviousArrow();
            } else if (inversedReading) {
                // Last page inversed reading
                showNextArrow();
            } else {
                // Last page not inversed reading
                showPreviousArrow();
            }
        }
    }

    /**
     * Returns false when the page position requires the previous arrow: a middle page, the first
     * page with inversed reading, or the last page without it. Returns true otherwise, including
     * when arrows are off or there is a single page, so scroll permits alone then decide. With 3
     * pages on page 1 it returns false.
     */
    private boolean canRemovePreviousArrow() {
        if (_layoutElementDescription.isArrowsShown() && isMultiplePages()) {
            int pageCount = _pager.getPageCount();
            int currentPage = _pager.getCurrentPage();

            if ((currentPage > 0 && currentPage < pageCount - 1) || (currentPage == 0 && _pager.isInversedReading()) || (currentPage == pageCount - 1 && _pager.isInversedReading() == false))
                return false;
        }

        return true;
    }

    /**
     * Mirror of canRemovePreviousArrow for the next arrow, which must stay on a middle page, on
     * the first page in normal reading, or on the last page in inversed reading.
     */
    private boolean canRemoveNextArrow() {
        if (_layoutElementDescription.isArrowsShown() && isMultiplePages()) {
            int pageCount = _pager.getPageCount();
            int currentPage = _pager.getCurrentPage();

            if ((currentPage > 0 && currentPage < pageCount - 1) || (currentPage == 0 && _pager.isInversedReading() == false) || (currentPage == pageCount - 1 && _pager.isInversedReading()))
                return false;
        }

        return true;
    }

    /**
     * When the anchor is on another page, changeContentIndex only starts an animated switch. The
     * marker jump runs once the pager has moved to that page.
     */
    public void goToMarker(Anchor anchor) {
        if (anchor != null) {
            int indexInLayoutElement = anchor.getIndexInLayoutElement();
            if (indexInLayoutElement == _currentIndexArticle) {
                LayoutContainer layoutContainer = getCurrentLayoutContainer();
                if (layoutContainer != null) {
                    layoutContainer.goToMarker(anchor.getName());
                }
            } else {
                // Read by changeContentIndex before it returns, then cleared so a later index
                // change without a marker does not reuse it.
                _pendingMarkerName = anchor.getName();
                changeContentIndex(indexInLayoutElement);
                _pendingMarkerName = null;
            }
        }
    }

    /**
     * Fades the main view out, sets it INVISIBLE and runs onHiddenRunnable when the animation
     * ends, so fadeInMainView can later bring it back. When there is no main view or it is not
     * VISIBLE, the runnable runs at once. A timeout fades the view back in after
     * MAIN_VIEW_FADE_OUT_TIME_OUT.
     */
    public void fadeOutMainView(final Runnable onHiddenRunnable) {
        if (_mainView != null && _mainView.getVisibility() == View.VISIBLE) {
            // The listener on the shared animation is replaced on each call, so only the latest
            // onHiddenRunnable runs when the animation ends.
            _fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    _mainView.setVisibility(View.INVISIBLE);
                    onHiddenRunnable.run();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            _mainView.startAnimation(_fadeOutAnimation);
            _mainView.removeCallbacks(fadeOutTimeOutRunnable);
            _handler.postDelayed(fadeOutTimeOutRunnable, MAIN_VIEW_FADE_OUT_TIME_OUT);
        } else {
            onHiddenRunnable.run();
        }
    }

    /**
     * Fades the main view back in when a fade out has not been followed by a fade in within the
     * timeout.
     */
    private Runnable fadeOutTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            fadeInMainView();
        }
    };

    /**
     * Acts only when the main view is INVISIBLE, so repeated calls from onLoad, the loading
     * callbacks and the timeout start the fade in only once.
     */
    public void fadeInMainView() {
        if (_mainView != null && _mainView.getVisibility() == View.INVISIBLE) {
            _mainView.setVisibility(View.VISIBLE);
            _mainView.startAnimation(_fadeInAnimation);
        }
    }

    @Override
    public void onFinishedLEStarting(LayoutContainer layoutContainer, List<LayoutElement<? extends LayoutElementDescription>> layoutElements) {

    }

    /**
     * Fades the main view in once the layout elements of a listened container have preloaded.
     */
    @Override
    public void onFinishedLEPreloading(LayoutContainer layoutContainer, List<LayoutElement<? extends LayoutElementDescription>> layoutElements) {
        fadeInMainView();
    }

    @Override
    public void onFinishedPreloading(LayoutContainer layoutContainer) {

    }

    @Override
    public void onFinishedLECreated(LayoutContainer layoutContainer, List<LayoutElement<?>> layoutElements) {

    }

    @Override
    public void onFinishedLELoading(LayoutContainer layoutContainer, List<LayoutElement<?>> layoutElements) {

    }

    @Override
    public void onFinishedLoading(LayoutContainer layoutContainer) {

    }

    @Override
    public void onFinishedUnloading(LayoutContainer layoutContainer) {

    }

    /**
     * Called by the layout pager registered in onPreload once it has loaded; fades the main view
     * in.
     */
    @Override
    public void onLayoutLoaded(Object layoutPager) {
        fadeInMainView();
    }

    @Override
    protected synchronized void computeMemorySize() {
        // Intentionally empty: no memory size is computed for a sublayout
    }

    /**
     * Scales the arrows from their unscaled drawable sizes by the parent scale rather than by
     * factorScale, then forwards factorScale to the active view. A 40 by 40 arrow under a parent
     * scale of 1.5 becomes 60 by 60.
     */
    @Override
    public void setFactorScale(double factorScale) {
        super.setFactorScale(factorScale);
        if (_nextArrow != null && _nextArrowSize != null) {
            _nextArrow.getLayoutParams().height = (int) (_nextArrowSize.height * getParentScale());
            _nextArrow.getLayoutParams().width = (int) (_nextArrowSize.width * getParentScale());
        }
        if (_previousArrow != null && _previousArrowSize != null) {
            _previousArrow.getLayoutParams().height = (int) (_previousArrowSize.height * getParentScale());
            _previousArrow.getLayoutParams().width = (int) (_previousArrowSize.width * getParentScale());
        }
        if (isMultiplePages()) {
            _pager.setFactorScale(factorScale);
        } else if (isSinglePage()) {
            _subLayoutPagerPage.setFactorScale(factorScale);
        }
    }

    /**
     * A LESubLayoutVisitor gets this element through its own visit overload; other visitors fall
     * back to the base dispatch.
     */
    @Override
    public void accept(LayoutElementVisitor layoutElementVisitor) {
        if (layoutElementVisitor instanceof LESubLayoutVisitor) {
            ((LESubLayoutVisitor) layoutElementVisitor).visit(this);
        } else {
            super.accept(layoutElementVisitor);
        }
    }

    /**
     * Notifies each sublayout listener of the page now selected; isAtIndex calls it for every
     * settled page.
     */
    protected void performPageSelected(int index) {
        SubLayoutEventListener[] subLayoutEventListenerArray = _subLayoutListeners.getListeners(SubLayoutEventListener.class);
        for (SubLayoutEventListener subLayoutEventListener : subLayoutEventListenerArray) {
            subLayoutEventListener.onPageSelected(this, index);
        }
    }

    /**
     * Callback for owners that need to know which page of a multiple page sublayout is shown.
     */
    public static interface SubLayoutEventListener extends EventListener {

        public void onPageSelected(LESubLayout LESubLayout, int index);
    }


    /**
     * The arrow helpers do nothing until initArrows has created the animators.
     */
    private void showNextArrow() {
        if (_nextArrowAnimator != null)
            _nextArrowAnimator.makeViewVisibleAfterAnimation();
    }

    private void removeNextArrow() {
        if (_nextArrowAnimator != null)
            _nextArrowAnimator.makeViewInvisibleAfterAnimation();
    }

    private void showPreviousArrow() {
        if (_previousArrowAnimator != null)
            _previousArrowAnimator.makeViewVisibleAfterAnimation();
    }

    private void removePreviousArrow() {
        if (_previousArrowAnimator != null)
            _previousArrowAnimator.makeViewInvisibleAfterAnimation();
    }

    /**
     * Horizontal only: a permit to scroll left shows the previous arrow, and losing it hides the
     * arrow unless the page position still calls for it.
     */
    @Override
    public void onScrollToLeftPermitChanged(boolean permit) {
        if (permit && !_layoutElementDescription.isVertical()) {
            showPreviousArrow();
        } else if (canRemovePreviousArrow() && !_layoutElementDescription.isVertical()) {
            removePreviousArrow();
        }
    }

    /**
     * Vertical only: a permit to scroll up shows the previous arrow, and losing it hides the arrow
     * unless the page position still calls for it.
     */
    @Override
    public void onScrollToTopPermitChanged(boolean permit) {
        if (permit && _layoutElementDescription.isVertical()) {
            showPreviousArrow();
        } else if (canRemovePreviousArrow() && _layoutElementDescription.isVertical()) {
            removePreviousArrow();
        }
    }

    /**
     * Horizontal only: a permit to scroll right shows the next arrow, and losing it hides the
     * arrow unless the page position still calls for it.
     */
    @Override
    public void onScrollToRightPermitChanged(boolean permit) {
        if (permit && !_layoutElementDescription.isVertical()) {
            showNextArrow();
        } else if (canRemoveNextArrow() && !_layoutElementDescription.isVertical()) {
            removeNextArrow();
        }
    }

    /**
     * Vertical only: a permit to scroll down shows the next arrow, and losing it hides the arrow
     * unless the page position still calls for it.
     */
    @Override
    public void onScrollToBottomPermitChanged(boolean permit) {
        if (permit && _layoutElementDescription.isVertical()) {
            showNextArrow();
        } else if (canRemoveNextArrow() && _layoutElementDescription.isVertical()) {
            removeNextArrow();
        }
    }

    /**
     * Applies a saved LESubLayoutState in the order saveInstanceState wrote it: content index
     * first, then the scroll offset added to the current container, then each child state matched
     * by id among the current container's children. The state must be an LESubLayoutState, and
     * each saved id must name a child of the current container.
     */
    @Override
    public void restoreInstanceState(LayoutElementState state) {
        LESubLayoutState subLayoutState = (LESubLayoutState) state;
        changeContentIndex(subLayoutState.getContentIndex());
        getCurrentLayoutContainer().addMoveX((int) subLayoutState.getScroll().x);
        getCurrentLayoutContainer().addMoveY((int) subLayoutState.getScroll().y);
        Map<String, LayoutElementState> childrenStates = subLayoutState.getChildrenStates();
        Iterator iterator = childrenStates.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, LayoutElementState> entry = (Map.Entry<String, LayoutElementState>) iterator.next();
            String id = entry.getKey();
            ((LayoutElement) getCurrentLayoutContainer().getChildrenCollection().get(id)).restoreInstanceState(entry.getValue());
        }
    }

    /**
     * Records the content index, the current container's bounds origin as the scroll offset, and
     * each child's own saved state under its id.
     */
    @Override
    public LayoutElementState saveInstanceState() {
        LESubLayoutState subLayoutState = new LESubLayoutState();
        subLayoutState.setContentIndex(getContentIndex());
        subLayoutState.setScroll(getCurrentLayoutContainer().getBounds().origin);
        Iterator iterator = getCurrentLayoutContainer().getChildrenCollection().entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, LayoutElement<?>> entry = (Map.Entry<String, LayoutElement<?>>) iterator.next();
            String id = entry.getKey();
            subLayoutState.addChildState(id, entry.getValue().saveInstanceState());

        }
        return subLayoutState;
    }

    /**
     * Binds another sublayout into this one's container only in single page mode; in multiple page
     * mode it logs a warning and does nothing.
     */
    public void bindSubLayoutInASinglePage(LESubLayout subLayout) {
        if (isSinglePage()) {
            getCurrentLayoutContainer().bindSubLayout(subLayout);
        } else {

            Log.w("LESubLayout", "Trying to bind a sublayout on a multiple page one.");
        }
    }

    /**
     * Same bounds update as initBounds, without the base class step.
     */
    public void refreshBounds() {
        if (isSinglePage()) {
            if (_subLayoutPagerPage.getComponentStateType() != ILayoutPager.ComponentStateType.WaitingModel)
                _subLayoutPagerPage.getLayoutContainer().initBounds(new Constants.Rect(0.0, 0.0, _bounds.size.width, _bounds.size.height));
        } else if (isMultiplePages()) {
            _pager.initBounds(new Constants.Rect(0.0, 0.0, _bounds.size.width, _bounds.size.height));
        }
    }
}
