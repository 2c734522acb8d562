/*
 * Lays out child views as full-size pages in a row or a column, mirrored into negative coordinates
 * when reading is inverted, and moves between them by dragging, flinging or direct calls. Touch
 * moves scroll the content within the pages' extent; on release the fling velocity or the nearest
 * page picks a target, onSnapToScreen starts a Scroller animation, and computeScroll drives it
 * frame by frame before committing _currentScreen and notifying listeners. Every scrollTo
 * reapplies the page transformer to the current page and the pending next page, and the adapter
 * picks that transformer whenever the pending page changes. _nextScreen, _tmpNextScreen and
 * _aborted are state shared by the snap, scroll and transform paths.
 */
package com.ralvavan.dp.reader.widget.pager;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.PageTransition;
import com.ralvavan.dp.reader.widget.pager.adapter.PagerAdapter;
import com.ralvavan.dp.reader.widget.pager.pagetransformer.AdjustablePageTransformer;
import com.ralvavan.dp.reader.widget.pager.pagetransformer.PageTransformerManager;
import com.ralvavan.utils.EventListenerList;

import java.util.EventListener;

/**
 * Pages are laid out at a stride of one page size plus _marginViews, so page n starts at n * (size
 * + margin), or at the negated value when reading is inverted; the snap and jump code relies on
 * this same stride.
 */
public class PagerLayout extends ViewGroup
{

    private static String LOG_TAG = "PagerLayout";

    /**
     * Fling threshold in pixels per second, compared with velocities computed over a 1000 ms unit
     * on touch release.
     */
    public static final int SNAP_VELOCITY = 700;

    /**
     * Orientation values; anything other than HORIZONTAL is handled as the vertical case by the
     * layout and scroll branches.
     */
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    protected int _orientation;

    /**
     * When true, pages after the first are placed at negative coordinates, so the scroll position
     * and fling directions are mirrored.
     */
    protected boolean _inversedReading;
    /**
     * Gap in pixels between consecutive pages; it is added to every page stride, so it also enters
     * the snap and jump position math.
     */
    protected int _marginViews;

    /**
     * When false, onTouchEvent returns false without touching any state, leaving the events to
     * other handlers.
     */
    protected boolean _isActivated;

    private static final int ANIMATION_SCREEN_SET_DURATION_MILLIS = 650;

    protected static final int TOUCH_STATE_REST = 0;
    protected static final int TOUCH_STATE_SCROLLING = 1;

    /**
     * Moves to SCROLLING only once the finger passes the touch slop along the paging axis; only
     * then do moves scroll the content and release trigger a snap.
     */
    protected int _touchState = TOUCH_STATE_REST;

    protected float _lastMotionX;
    protected float _lastMotionY;

    protected Scroller _scroller;
    protected VelocityTracker _velocityTracker;

    /**
     * Both values come from ViewConfiguration and are already scaled to screen density.
     */
    protected int _touchSlop;
    protected int _maximumVelocity;

    /**
     * Full extent covered by the laid-out pages, rebuilt by initBounds after each layout.
     */
    protected Rect _bounds;
    /**
     * Top-left corner of the last page, which is the farthest scroll position when reading is not
     * inverted.
     */
    protected Rect _scrollBounds;

    protected static final int INVALID_SCREEN = -1;

    /**
     * Index of the committed page; it changes only in computeScroll when a snap ends, or in
     * setCurrentScreen.
     */
    protected int _currentScreen;

    protected OnScrollListener _onScrollListener;
    protected EventListenerList _onScreenSwitchListeners = new EventListenerList();

    private boolean _isSnapEnableWhenScaled;
    /**
     * Event source passed along with the snap now running; it is handed to the listeners and
     * cleared once the switch completes.
     */
    protected ITouchEventWell _currentEventWell;

    /**
     * Target page of the snap animation now running, or INVALID_SCREEN when none is pending;
     * computeScroll reads it once the Scroller finishes.
     */
    protected int _nextScreen = INVALID_SCREEN;
    /**
     * Scroll position captured when the last snap started, passed to the scroll listener on every
     * scroll change.
     */
    private int _initialXScrollStarted;
    private int _initialYScrollStarted;

    /**
     * Page paired with the current one for transforms, or -1 when none; changing it makes a new
     * page transformer get picked.
     */
    protected int _tmpNextScreen = -1;
    protected boolean _pageTransformationEnabled;
    protected AdjustablePageTransformer _pageTransformer = null;

    protected PagerAdapter _adapter;

    /**
     * Set by abortScrollerAnimation and cleared by onNewFlingStart; while set, transformer refresh
     * and the end-of-snap parallax reset and transforms are skipped.
     */
    protected boolean _aborted = false;

    public PagerLayout(Context context)
    {
        super(context);
        init();
    }

    public PagerLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    /**
     * Shared by both constructors; it sets the defaults for paging, touch thresholds and
     * transforms before the first layout.
     */
    private void init()
    {
        _initialXScrollStarted = 0;
        _initialYScrollStarted = 0;
        _isSnapEnableWhenScaled = true;

        _bounds = new Rect(0, 0, 0, 0);
        _scrollBounds = new Rect();

        // A deceleration factor of 2 makes snaps start fast and ease into the target page.
        _scroller = new Scroller(getContext(), new DecelerateInterpolator(2.f));

        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        _touchSlop = configuration.getScaledTouchSlop();
        _maximumVelocity = configuration.getScaledMaximumFlingVelocity();

        _orientation = HORIZONTAL;

        _inversedReading = false;
        _marginViews = 0;

        _isActivated = true;

        // Default transformer activation
        setPageTransformationEnabled(true);
        // Starts with the NONE transition transformer so transforms have a target before any
        // adapter is set.
        _pageTransformer = PageTransformerManager.getInstance().getRelativePageTransformer(PageTransition.TransitionType.NONE);
    }

    public int getMarginViews()
    {
        return _marginViews;
    }

    public void setMarginViews(int marginViews)
    {
        _marginViews = marginViews;
    }

    public int getOrientation()
    {
        return _orientation;
    }

    /**
     * A new layout is requested only when the value changes, since the page placement depends on
     * orientation.
     */
    public void setOrientation(int orientation)
    {
        if (_orientation != orientation)
        {
            _orientation = orientation;
            requestLayout();
        }
    }

    public boolean isInversedReading()
    {
        return _inversedReading;
    }

    /**
     * Always requests a new layout because onLayout places pages on the opposite side of the
     * origin when inverted.
     */
    public void setInversedReading(boolean inversedReading)
    {
        _inversedReading = inversedReading;
        requestLayout();
    }

    public Scroller getScroller()
    {
        return _scroller;
    }

    public int getMaximumVelocity()
    {
        return _maximumVelocity;
    }

    /**
     * A running animation is stopped first because the old Scroller is discarded and computeScroll
     * would no longer advance it.
     */
    public void setScrollerInterpolator(Interpolator interpolator)
    {
        if (!_scroller.isFinished())
        {
            _scroller.abortAnimation();
        }
        _scroller = new Scroller(getContext(), interpolator);
    }

    /**
     * Keeps the current page in view after a resize by scrolling to its stride position at the new
     * size, e.g. screen 2 at width 1080 with margin 20 gives x = 2*1080 + 2*20 = 2200, or -2200
     * when inverted.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        int newX = 0;
        int newY = 0;

        if (!_inversedReading)
        {
            if (_orientation == HORIZONTAL)
            {
                newX = _currentScreen * w + _currentScreen * _marginViews;
            }
            else
            {
                newY = _currentScreen * h + _currentScreen * _marginViews;
            }
        }
        else
        {
            if (_orientation == HORIZONTAL)
            {
                newX = (-1) * (_currentScreen * w + _currentScreen * _marginViews);
            }
            else
            {
                newY = (-1) * (_currentScreen * h + _currentScreen * _marginViews);
            }
        }

        scrollTo(newX, newY);
    }

    /**
     * Each child is measured with the pager's own specs, so every page matches the pager's size,
     * which the width-plus-margin stride in the snap math assumes.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Both dimensions must be EXACTLY, otherwise an IllegalStateException is thrown during
        // measure.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY)
        {
            throw new IllegalStateException("ViewSwitcher can only be used in EXACTLY mode.");
        }

        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY)
        {
            throw new IllegalStateException("ViewSwitcher can only be used in EXACTLY mode.");
        }

        // The children are given the same width and height as the workspace
        final int count = getChildCount();
        for (int i = 0; i < count; i++)
        {
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Uses the last child as the far edge, so it is correct only after onLayout has positioned
     * every child; with no children both rectangles keep their old values.
     */
    protected void initBounds()
    {
        int nbChild = getChildCount();
        if (nbChild > 0)
        {
            View child = getChildAt(nbChild - 1);

            _scrollBounds.left = 0;
            _scrollBounds.top = 0;
            // E.g. three 1080-wide pages with margin 20 put the last page's left at 2200, so right
            // becomes 2200 and bottom stays 0.
            _scrollBounds.right = child.getLeft();
            _scrollBounds.bottom = child.getTop();

            if (!_inversedReading)
            {
                _bounds.left = 0;
                _bounds.top = 0;
                _bounds.right = child.getRight();
                _bounds.bottom = child.getBottom();
            }
            else
            {
                // Inverted pages run from the last page's negative left edge up to the pager's own
                // width, e.g. left -2200 and right 1080.
                _bounds.left = child.getLeft();
                _bounds.top = child.getTop();
                _bounds.right = getWidth();
                _bounds.bottom = getHeight();
            }
        }
    }

    /**
     * Places each visible child one stride after the previous one along the paging axis, then
     * rebuilds the bounds from the result.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        int left;
        int top;
        int right;
        int bottom;
        final int count = getChildCount();
        int minleft = 0;
        int mintop = 0;

        for (int i = 0; i < count; i++)
        {
            final View child = getChildAt(i);
            // GONE children get no layout and do not advance the offset, so the visible pages stay
            // contiguous.
            if (child.getVisibility() != View.GONE)
            {
                final int childWidth = child.getMeasuredWidth();
                final int childHeight = child.getMeasuredHeight();

                if (!_inversedReading)
                {
                    if (_orientation == HORIZONTAL)
                    {
                        // With width 1080 and margin 20, the children land at 0..1080, 1100..2180
                        // and 2200..3280.
                        left = minleft;
                        top = 0;
                        right = left + childWidth;
                        bottom = childHeight;
                        minleft += childWidth + _marginViews;
                    }
                    else
                    {
                        left = 0;
                        top = mintop;
                        right = childWidth;
                        bottom = top + childHeight;
                        mintop += childHeight + _marginViews;
                    }
                }
                else
                {
                    if (_orientation == HORIZONTAL)
                    {
                        // Inverted placement negates the running offset: 0..1080, -1100..-20,
                        // -2200..-1120 for the same sizes.
                        left = -minleft;
                        top = 0;
                        right = left + childWidth;
                        bottom = childHeight;
                        minleft += childWidth + _marginViews;
                    }
                    else
                    {
                        left = 0;
                        top = -mintop;
                        right = childWidth;
                        bottom = top + childHeight;
                        mintop += childHeight + _marginViews;
                    }
                }
                child.layout(left, top, right, bottom);
            }
        }
        // Must follow the child layout because the bounds are read from the last child's new
        // position.
        initBounds();
    }

    public Rect getBounds()
    {
        return _bounds;
    }

    public Rect getScrollBounds()
    {
        return _scrollBounds;
    }

    public void setActivatedDefaultTouchEvent(boolean isActivated)
    {
        _isActivated = isActivated;
    }

    /**
     * Drives dragging and fling-to-page directly; every event goes through the velocity tracker
     * first so release can measure the fling speed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if (_isActivated)
        {
            buildVelocityTracker(ev);

            final int action = ev.getAction();
            final float x = ev.getX();
            final float y = ev.getY();
            switch (action)
            {
                case MotionEvent.ACTION_DOWN:
                    // Stopping a running snap lets the finger catch the page mid-animation and
                    // drag it from there.
                    if (!_scroller.isFinished())
                    {
                        _scroller.abortAnimation();
                    }
                    _lastMotionX = x;
                    _lastMotionY = y;
                    _touchState = _scroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Until the slop is passed, _lastMotionX/Y are not updated, so the distance is
                    // measured from the down point.
                    final int xDiff = (int) Math.abs(x - _lastMotionX);
                    final int yDiff = (int) Math.abs(y - _lastMotionY);

                    boolean xMoved = xDiff > _touchSlop;
                    boolean yMoved = yDiff > _touchSlop;

                    // Only movement along the paging axis starts a drag; movement across it alone
                    // never does.
                    if ((xMoved && _orientation == HORIZONTAL) || (yMoved && _orientation == VERTICAL))
                    {
                        _touchState = TOUCH_STATE_SCROLLING;
                    }

                    if (_touchState == TOUCH_STATE_SCROLLING)
                    {
                        // Deltas are the previous point minus the current one, so a finger moving
                        // left gives a positive deltaX that scrolls toward higher x.
                        final int deltaY = (int) (_lastMotionY - y);
                        final int deltaX = (int) (_lastMotionX - x);
                        // Updated only while dragging, so each later move scrolls by the distance
                        // since the previous move.
                        _lastMotionX = x;
                        _lastMotionY = y;
                        final int currentPosX = getScrollX();
                        final int currentPosY = getScrollY();

                        int deltaBoundedX = 0;
                        int deltaBoundedY = 0;

                        if (!_inversedReading)
                        {
                            if (_orientation == HORIZONTAL)
                            {
                                // Scrolling back is clamped so scrollX never goes below 0, e.g.
                                // scrollX 30 with deltaX -50 becomes max(-30, -50) = -30.
                                if (deltaX < 0)
                                {
                                    int newX = currentPosX;
                                    if (newX > 0)
                                    { // currentPosX > 0
                                        deltaBoundedX = Math.max(-newX, deltaX);
                                    }
                                }
                                else if (deltaX > 0)
                                {
                                    // Room left before the last page's right edge reaches the
                                    // view's right edge, e.g. 3280 - 2180 - 1080 = 20, so a delta
                                    // of 50 is cut to 20.
                                    final int availableToScroll = getChildAt(getChildCount() - 1).getRight() - currentPosX - getWidth();
                                    if (availableToScroll > 0)
                                    {
                                        deltaBoundedX = Math.min(availableToScroll, deltaX);
                                    }
                                }
                            }
                            else
                            {
                                if (deltaY < 0)
                                {
                                    int newY = currentPosY;
                                    if (newY > 0)
                                    { // currentPosY > 0
                                        deltaBoundedY = Math.max(-newY, deltaY);
                                    }
                                }
                                else if (deltaY > 0)
                                {
                                    final int availableToScroll = getChildAt(getChildCount() - 1).getBottom() - currentPosY - getHeight();
                                    if (availableToScroll > 0)
                                    {
                                        deltaBoundedY = Math.min(availableToScroll, deltaY);
                                    }
                                }
                            }
                        }
                        else
                        {
                            if (_orientation == HORIZONTAL)
                            {
                                if (deltaX < 0)
                                {
                                    // Inverted: distance to the last page's negative left edge,
                                    // e.g. -2200 - (-2150) = -50, so a delta of -80 is limited to
                                    // -50.
                                    int newX = getChildAt(getChildCount() - 1).getLeft() - currentPosX;
                                    if (newX < 0)
                                    {
                                        deltaBoundedX = Math.max(newX, deltaX);
                                    }
                                }
                                else if (deltaX > 0)
                                {
                                    // Inverted: forward scroll stops at 0, where the first page
                                    // sits, e.g. scrollX -30 with deltaX 50 scrolls by 30.
                                    if (currentPosX < 0)
                                    {
                                        deltaBoundedX = Math.min(-currentPosX, deltaX);
                                    }
                                }
                            }
                            else
                            {
                                if (deltaY < 0)
                                {
                                    int newY = getChildAt(getChildCount() - 1).getTop() - currentPosY;
                                    if (newY < 0)
                                    {
                                        deltaBoundedY = Math.max(newY, deltaY);
                                    }
                                }
                                else if (deltaY > 0)
                                {
                                    if (currentPosY < 0)
                                    {
                                        deltaBoundedY = Math.min(-currentPosY, deltaY);
                                    }
                                }
                            }
                        }
                        // A delta left at 0 means that direction is at its limit; scrollBy goes
                        // through the overridden scrollTo, so page transforms follow the drag.
                        scrollBy(deltaBoundedX, deltaBoundedY);
                    }
                    break;
                // Only a drag ends in a snap; a tap ends with the state reset and no animation.
                case MotionEvent.ACTION_UP:
                    if (_touchState == TOUCH_STATE_SCROLLING)
                    {
                        final VelocityTracker velocityTracker = _velocityTracker;
                        // Velocity is in pixels per second, capped at the platform's maximum fling
                        // velocity.
                        velocityTracker.computeCurrentVelocity(1000, _maximumVelocity);
                        int velocityX = (int) velocityTracker.getXVelocity();
                        int velocityY = (int) velocityTracker.getYVelocity();

                        int whichScreen = INVALID_SCREEN;

                        if (!_inversedReading)
                        {
                            if (_orientation == HORIZONTAL)
                            {
                                // A positive velocityX is a finger moving right, which goes back a
                                // page when not inverted, e.g. 900 > 700 on screen 2 picks screen
                                // 1; the index guards keep the target inside the child range.
                                if (velocityX > SNAP_VELOCITY && _currentScreen > 0)
                                {
                                    // Fling hard enough to move left
                                    whichScreen = _currentScreen - 1;
                                }
                                else if (velocityX < -SNAP_VELOCITY && _currentScreen < getChildCount() - 1)
                                {
                                    // Fling hard enough to move right
                                    whichScreen = _currentScreen + 1;
                                }
                            }
                            else
                            {
                                if (velocityY > SNAP_VELOCITY && _currentScreen > 0)
                                {
                                    // Fling hard enough to move up
                                    whichScreen = _currentScreen - 1;
                                }
                                else if (velocityY < -SNAP_VELOCITY && _currentScreen < getChildCount() - 1)
                                {
                                    // Fling hard enough to move down
                                    whichScreen = _currentScreen + 1;
                                }
                            }
                        }
                        else
                        {
                            // Inverted reading flips the sign test, so a rightward fling goes to
                            // the next page.
                            if (_orientation == HORIZONTAL)
                            {
                                if (velocityX < -SNAP_VELOCITY && _currentScreen > 0)
                                {
                                    // Fling hard enough to move left
                                    whichScreen = _currentScreen - 1;
                                }
                                else if (velocityX > SNAP_VELOCITY && _currentScreen < getChildCount() - 1)
                                {
                                    // Fling hard enough to move right
                                    whichScreen = _currentScreen + 1;
                                }
                            }
                            else
                            {
                                if (velocityY < -SNAP_VELOCITY && _currentScreen > 0)
                                {
                                    // Fling hard enough to move up
                                    whichScreen = _currentScreen - 1;
                                }
                                else if (velocityY > SNAP_VELOCITY && _currentScreen < getChildCount() - 1)
                                {
                                    // Fling hard enough to move down
                                    whichScreen = _currentScreen + 1;
                                }
                            }
                        }

                        // A slow release settles on whichever page is nearest to the current
                        // scroll position.
                        if (whichScreen != INVALID_SCREEN)
                        {
                            snapToScreen(whichScreen);
                        }
                        else
                        {
                            snapToDestination();
                        }

                        // The tracker is released here only after a drag; after a tap the same
                        // tracker keeps collecting the next gesture's events.
                        if (_velocityTracker != null)
                        {
                            _velocityTracker.recycle();
                            _velocityTracker = null;
                        }
                    }
                    _touchState = TOUCH_STATE_REST;
                    break;
                // A cancelled drag only resets the state; the content stays where the finger left
                // it and no snap starts.
                case MotionEvent.ACTION_CANCEL:
                    _touchState = TOUCH_STATE_REST;
                    break;
            }
            return true;
        }
        else
        {
            // Returning false lets the event go to other handlers when default touch handling is
            // switched off.
            return false;
        }
    }

    public void snapToDestination()
    {
        onSnapToDestination(null);
    }

    /**
     * Rounds the scroll position to the nearest page by adding half a page before the integer
     * division by the stride; nothing happens while the view has zero size.
     */
    public void onSnapToDestination(ITouchEventWell eventWell)
    {
        if (!_inversedReading)
        {
            if (_orientation == HORIZONTAL)
            {
                final int screenWidth = getWidth();
                if (screenWidth > 0)
                {
                    // E.g. width 1080, margin 20, scrollX 1500 gives (1500 + 540) / 1100 = 1;
                    // scrollX 1700 gives 2240 / 1100 = 2.
                    final int whichScreen = (getScrollX() + (screenWidth / 2)) / (screenWidth + _marginViews);
                    onSnapToScreen(eventWell, whichScreen, ANIMATION_SCREEN_SET_DURATION_MILLIS);
                }
            }
            else
            {
                final int screenHeight = getHeight();
                if (screenHeight > 0)
                {
                    final int whichScreen = (getScrollY() + (screenHeight / 2)) / (screenHeight + _marginViews);
                    onSnapToScreen(eventWell, whichScreen, ANIMATION_SCREEN_SET_DURATION_MILLIS);
                }
            }
        }
        else
        {
            if (_orientation == HORIZONTAL)
            {
                final int screenWidth = getWidth();
                if (screenWidth > 0)
                {
                    // Inverted positions are negative, so the scroll is negated before rounding.
                    final int whichScreen = (-getScrollX() + (screenWidth / 2)) / (screenWidth + _marginViews);
                    onSnapToScreen(eventWell, whichScreen, ANIMATION_SCREEN_SET_DURATION_MILLIS);
                }
            }
            else
            {
                final int screenHeight = getHeight();
                if (screenHeight > 0)
                {
                    final int whichScreen = (-getScrollY() + (screenHeight / 2)) / (screenHeight + _marginViews);
                    onSnapToScreen(eventWell, whichScreen, ANIMATION_SCREEN_SET_DURATION_MILLIS);
                }
            }
        }
    }

    public void snapToScreen(int whichScreen)
    {
        onSnapToScreen(null, whichScreen, ANIMATION_SCREEN_SET_DURATION_MILLIS);
    }

    public void snapToScreen(int whichScreen, long duration)
    {
        onSnapToScreen(null, whichScreen, duration);
    }

    public void onSnapToScreen(ITouchEventWell eventWell, int whichScreen)
    {
        onSnapToScreen(eventWell, whichScreen, ANIMATION_SCREEN_SET_DURATION_MILLIS);
    }

    /**
     * Starts an animated scroll to a page, with a duration scaled to the distance left, and tells
     * listeners a switch is starting when the target differs from the current page.
     */
    public void onSnapToScreen(ITouchEventWell eventWell, int whichScreen, long duration)
    {
        // A request made while a snap is still animating is ignored, so the first target stays in
        // effect.
        if (!_scroller.isFinished())
            return;

        _currentEventWell = eventWell;
        // Out-of-range targets are clamped, e.g. 7 with 5 children becomes 4 and -2 becomes 0.
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        _nextScreen = whichScreen;
        // Setting the pending page before the animation picks the transformer that the scrollTo
        // calls will apply during it.
        if (whichScreen != _currentScreen)
        {
            setTmpNextScreen(whichScreen);
        }
        if (_nextScreen != _currentScreen)
        {
            onScreenBeginSwitching(eventWell, _nextScreen);
        }

        final int newX = getScrollX();
        final int newY = getScrollY();

        final boolean isHorizontal = _orientation == HORIZONTAL ? true : false;
        int sign = _inversedReading ? -1 : 1;
        // Stride of one page plus the margin; the sign puts inverted pages at negative positions.
        final int span = (isHorizontal ? getWidth() : getHeight()) + _marginViews;
        // E.g. target 2, span 1100, scrollX 1650 gives 2200 - 1650 = 550; inverted with scrollX
        // -1650 gives -2200 + 1650 = -550.
        final int delta = whichScreen * span * sign - (isHorizontal ? newX : newY);
        // A full page takes the whole duration, so 550 px of a 1100 span at 650 ms lasts 325 ms.
        final int duree = (int) (((float) Math.abs(delta) / span) * duration);

        // Recorded so onScrollChanged can report where this snap started.
        _initialXScrollStarted = newX;
        _initialYScrollStarted = newY;
        _scroller.startScroll(newX, newY, isHorizontal ? delta : newX, isHorizontal ? newY : delta, duree);
        // Forces a redraw, which makes the framework call computeScroll to advance the animation.
        invalidate();
    }

    protected void onScreenBeginSwitching(ITouchEventWell eventWell, int defaultNextScreen)
    {
        performScreenBeginSwitching(eventWell, defaultNextScreen);
    }

    protected void onScreenSwitched(ITouchEventWell eventWell, int currentScreen)
    {
        performScreenSwitched(eventWell, currentScreen);
    }

    protected void onScreenReturnToCurrent(ITouchEventWell eventWell, int currentScreen)
    {
        performScreenReturnToCurrent(eventWell, currentScreen);
    }

    /**
     * Returns whatever performScreenScrolled decides from the listener answers.
     */
    protected boolean onScreenScrolled(ITouchEventWell eventWell, int defaultNextScreen, float scale)
    {
        return performScreenScrolled(eventWell, defaultNextScreen, scale);
    }

    /**
     * Clears the abort flag so transforms and the end-of-snap work run again for the next fling.
     */
    public void onNewFlingStart()
    {
        _aborted = false;
    }

    /**
     * The flag set here also stops setTmpNextScreen from choosing a new transformer until
     * onNewFlingStart clears it.
     */
    public void abortScrollerAnimation()
    {
        _aborted = true;
        _scroller.abortAnimation();
    }

    public int getTmpNextScreen()
    {
        return _tmpNextScreen;
    }

    /**
     * Only a real change triggers a transformer lookup, so repeated calls with the same page are
     * cheap.
     */
    public void setTmpNextScreen(int newTmpNextScreen)
    {
        if (newTmpNextScreen != _tmpNextScreen)
        {
            _tmpNextScreen = newTmpNextScreen;
            // Setting -1 here also goes through initializePageTransformer, which then falls back
            // to the default transformer.
            if (_pageTransformationEnabled && !_aborted)
            {
                initializePageTransformer();
            }
        }
    }

    public boolean getPageTransformationEnabled()
    {
        return _pageTransformationEnabled;
    }

    public void setPageTransformationEnabled(boolean enabled)
    {
        _pageTransformationEnabled = enabled;
    }

    /**
     * Called on each frame: advances a running snap, and once the Scroller finishes, settles the
     * outcome exactly once by resetting _nextScreen to INVALID_SCREEN.
     */
    @Override
    public void computeScroll()
    {
        // Each step scrolls to the Scroller's position and posts another frame until the animation
        // ends.
        if (_scroller.computeScrollOffset())
        {
            scrollTo(_scroller.getCurrX(), _scroller.getCurrY());
            postInvalidate();
        }
        else if (_nextScreen != _currentScreen && _nextScreen != INVALID_SCREEN)
        {
            // Requires an adapter here, since the parallax reset calls it for the old and new page
            // pair.
            if (!_aborted)
            {
                // re-set ancient parallax values
                getAdapter().resetExtraPagesParallax(getContext(), _currentScreen, _tmpNextScreen);

                // transform pages at end
                if (_pageTransformationEnabled && _tmpNextScreen != -1)
                {
                    transformPages();
                    setTmpNextScreen(-1);
                }
            }

            // The page index is committed only after the animation ends, so listeners and
            // getCurrentScreen see the old page during the snap.
            _currentScreen = Math.max(0, Math.min(_nextScreen, getChildCount() - 1));
            onScreenSwitched(_currentEventWell, _currentScreen);
            _nextScreen = INVALID_SCREEN;
        }
        else if (_nextScreen == _currentScreen && _nextScreen != INVALID_SCREEN)
        {
            // A snap that ended on the page it started from is reported as a return rather than a
            // switch.
            onScreenReturnToCurrent(_currentEventWell, _currentScreen);
            _nextScreen = INVALID_SCREEN;
        }
        else if (_tmpNextScreen == _currentScreen && _nextScreen == INVALID_SCREEN && _pageTransformationEnabled && !_aborted && _pageTransformer != null)
        {

            // Resets the current page to the resting offset 0 after a drag that paired it with
            // itself, then clears the pending page.
            _pageTransformer.transformPage(getChildAt(_currentScreen), 0.0f);
            // Clearing the pending page stops scrollTo from applying further transforms until a
            // new target is set.
            setTmpNextScreen(-1);
        }
    }

    /**
     * Every scroll change, from a drag, the snap animation or a jump, reapplies the page
     * transforms while a next page is pending.
     */
    @Override
    public void scrollTo(int x, int y)
    {
        super.scrollTo(x, y);
        if (_pageTransformationEnabled && _tmpNextScreen != -1)
        {
            transformPages();
        }
    }

    /**
     * Use the current and the tmp_next pages and transform them
     */
    public void transformPages()
    {
        if (_pageTransformer != null)
        {
            // Offsets are taken along the paging axis, so the transformer is synced to the current
            // orientation on every pass.
            _pageTransformer.setOrientation(getOrientation());
            // camera distance factor, only set when the transformer rotates
            float density = 0.0f;
            // Camera distance is scaled by density times 2 times the page size only when the
            // transformer rotates; otherwise density stays 0.
            if (_pageTransformer.getUseRotation())
            {
                density = getContext().getResources().getDisplayMetrics().density * 2.0f;
            }

            // current page
            View currentPage = getChildAt(_currentScreen);
            float offset;
            if (getOrientation() == HORIZONTAL)
            {
                if (currentPage != null && currentPage.getVisibility() != View.GONE)
                {
                    final float pageLeft = currentPage.getLeft();
                    final float viewWidth = currentPage.getWidth();
                    // Offset is the page's position relative to the scroll in page units, e.g.
                    // left 1100, scrollX 1375, width 1080 gives about -0.25.
                    offset = (pageLeft - getScrollX()) / viewWidth;
                    _pageTransformer.transformPage(currentPage, offset);
                    currentPage.setCameraDistance(density * viewWidth);
                }

                // next page
                View nextPage = getChildAt(_tmpNextScreen);
                // getChildAt returns null for an out-of-range index, so a pending page of -1 skips
                // this transform.
                if (nextPage != null && nextPage.getVisibility() != View.GONE)
                {
                    final float pageLeft = nextPage.getLeft();
                    final float viewWidth = nextPage.getWidth();
                    offset = (pageLeft - getScrollX()) / viewWidth;
                    _pageTransformer.transformPage(nextPage, offset);
                    nextPage.setCameraDistance(density * viewWidth);
                }
            }
            else
            {
                if (currentPage != null && currentPage.getVisibility() != View.GONE)
                {
                    final float pageTop = currentPage.getTop();
                    final float viewHeight = currentPage.getHeight();
                    offset = (pageTop - getScrollY()) / viewHeight;
                    _pageTransformer.transformPage(currentPage, offset);
                    currentPage.setCameraDistance(density * viewHeight);
                }

                // next page
                View nextPage = getChildAt(_tmpNextScreen);
                if (nextPage != null && nextPage.getVisibility() != View.GONE)
                {
                    final float pageTop = nextPage.getTop();
                    final float viewHeight = nextPage.getHeight();
                    offset = (pageTop - getScrollY()) / viewHeight;
                    _pageTransformer.transformPage(nextPage, offset);
                    nextPage.setCameraDistance(density * viewHeight);
                }
            }
        }
    }

    /**
     * Forwards the snap start position recorded by onSnapToScreen, the new scroll and the previous
     * scroll to the scroll listener before the superclass handles the change.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        performScroll(_initialXScrollStarted, _initialYScrollStarted, l, t, oldl, oldt);

        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * Compares the committed page only, so it does not reflect a snap still in progress.
     */
    public boolean isLastScreen()
    {
        return getCurrentScreen() == getChildCount() - 1;
    }

    public int getCurrentScreen()
    {
        return _currentScreen;
    }

    public void setCurrentScreen(int currentScreen)
    {
        setCurrentScreen(currentScreen, true);
    }

    public void previousScreen()
    {
        setCurrentScreen(_currentScreen - 1, false);
    }

    public void nextScreen()
    {
        setCurrentScreen(_currentScreen + 1, false);
    }

    /**
     * Jumps straight to a page without animation; previousScreen and nextScreen use it with no
     * listener calls, while setCurrentScreen(int) reports a begin and a switch around the jump.
     */
    public void setCurrentScreen(int currentScreen, boolean executeRunnable)
    {
        // Clamps as min then max, so with no children the index becomes 0 rather than -1.
        currentScreen = Math.min(currentScreen, getChildCount() - 1);
        _currentScreen = Math.max(0, currentScreen);

        // Listeners hear of the switch before the scroll moves, with a null event source.
        if (executeRunnable)
        {
            onScreenBeginSwitching(null, _currentScreen);
        }

        int newX = 0;
        int newY = 0;

        if (!_inversedReading)
        {
            if (_orientation == HORIZONTAL)
            {
                // Same stride as the layout, e.g. page 3 at width 1080 with margin 20 scrolls to x
                // = 3300.
                newX = _currentScreen * getWidth() + _currentScreen * _marginViews;
            }
            else
            {
                newY = _currentScreen * getHeight() + _currentScreen * _marginViews;
            }
        }
        else
        {
            if (_orientation == HORIZONTAL)
            {
                newX = (-1) * (_currentScreen * getWidth() + _currentScreen * _marginViews);
            }
            else
            {
                newY = (-1) * (_currentScreen * getHeight() + _currentScreen * _marginViews);
            }
        }

        // Goes through the overridden scrollTo, so a pending page transform is refreshed too.
        scrollTo(newX, newY);
        // The switch notice comes after the jump, so listeners see the new scroll position.
        if (executeRunnable)
        {
            onScreenSwitched(null, _currentScreen);
        }
        invalidate();
    }

    public void addOnScreenSwitchListener(OnScreenSwitchListener listener)
    {
        _onScreenSwitchListeners.add(OnScreenSwitchListener.class, listener);
    }

    public void removeOnScreenSwitchListener(OnScreenSwitchListener listener)
    {
        _onScreenSwitchListeners.remove(OnScreenSwitchListener.class, listener);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener)
    {
        _onScrollListener = onScrollListener;
    }

    /**
     * Records the event source so it survives until performScreenSwitched clears it when the
     * switch ends.
     */
    public void performScreenBeginSwitching(ITouchEventWell eventWell, int defaultNextScreen)
    {
        _currentEventWell = eventWell;
        OnScreenSwitchListener[] listeners = _onScreenSwitchListeners.getListeners(OnScreenSwitchListener.class);
        int count = listeners.length;
        for (int i = 0; i < count; i++)
        {
            listeners[i].onScreenBeginSwitching(this, defaultNextScreen, eventWell);
        }
    }

    /**
     * Clears the stored event source only after every listener has been told.
     */
    public void performScreenSwitched(ITouchEventWell eventWell, int currentScreen)
    {
        OnScreenSwitchListener[] listeners = _onScreenSwitchListeners.getListeners(OnScreenSwitchListener.class);
        int count = listeners.length;
        for (int i = 0; i < count; i++)
        {
            listeners[i].onScreenSwitched(this, currentScreen, eventWell);
        }
        _currentEventWell = null;
    }

    public void performScreenReturnToCurrent(ITouchEventWell eventWell, int currentScreen)
    {
        OnScreenSwitchListener[] listeners = _onScreenSwitchListeners.getListeners(OnScreenSwitchListener.class);
        int count = listeners.length;
        for (int i = 0; i < count; i++)
        {
            listeners[i].onScreenReturnToCurrent(this, currentScreen, eventWell);
        }
    }

    /**
     * Stops calling listeners once one returns false and returns that false; with no listeners it
     * returns true.
     */
    public boolean performScreenScrolled(ITouchEventWell eventWell, int defaultNextScreen, float scale)
    {
        OnScreenSwitchListener[] listeners = _onScreenSwitchListeners.getListeners(OnScreenSwitchListener.class);
        int count = listeners.length;
        boolean interruptScrollEvent = true;
        for (int i = 0; i < count; i++)
        {
            // Listeners after a false answer are skipped rather than breaking out of the loop, so
            // the result stays false.
            if (!interruptScrollEvent)
                continue;

            interruptScrollEvent = listeners[i].onScreenScrolled(this, defaultNextScreen, eventWell, scale);
        }
        return interruptScrollEvent;
    }

    /**
     * The listeners' boolean answers are not collected, and eventWell and defaultNextScreen are
     * not passed on.
     */
    public void performScreenFlinged(ITouchEventWell eventWell, int defaultNextScreen, float velocityX, float velocityY)
    {
        OnScreenSwitchListener[] listeners = _onScreenSwitchListeners.getListeners(OnScreenSwitchListener.class);
        int count = listeners.length;
        for (int i = 0; i < count; i++)
        {
            listeners[i].onScreenFlinged(velocityX, velocityY);
        }
    }

    public void performHorizontalScrollFinished(ITouchEventWell eventWell, int defaultNextScreen)
    {
        OnScreenSwitchListener[] listeners = _onScreenSwitchListeners.getListeners(OnScreenSwitchListener.class);
        int count = listeners.length;
        for (int i = 0; i < count; i++)
        {
            listeners[i].onHorizontalScrollFinished();
        }
    }

    /**
     * Obtains a pooled tracker on first use and keeps adding events to it until it is recycled.
     */
    public void buildVelocityTracker(MotionEvent event)
    {
        if (_velocityTracker == null)
        {
            _velocityTracker = VelocityTracker.obtain();
        }
        _velocityTracker.addMovement(event);

    }

    public VelocityTracker getVelocityTracker()
    {
        return _velocityTracker;
    }

    /**
     * Returns the tracker to the pool; the next touch event then obtains a fresh one.
     */
    public void recycleVelocityTracker()
    {
        if (_velocityTracker != null)
        {
            _velocityTracker.recycle();
            _velocityTracker = null;
        }
    }

    /**
     * Does nothing when no scroll listener has been set.
     */
    public void performScroll(int initial_scrollX, int initial_scrollY, int final_scrollX, int final_scrollY, int delta_scrollX, int delta_scrollY)
    {
        if (_onScrollListener != null)
        {
            _onScrollListener.onScroll(initial_scrollX, initial_scrollY, final_scrollX, final_scrollY, delta_scrollX, delta_scrollY);
        }
    }

    public boolean isSnapEnableWhenScaled()
    {
        return _isSnapEnableWhenScaled;
    }

    public void setSnapEnableWhenScaled(boolean isSnapEnableWhenScaled)
    {
        _isSnapEnableWhenScaled = isSnapEnableWhenScaled;
    }

    /**
     * Returns the same flag as isSnapEnableWhenScaled.
     */
    public boolean canSnapPagerEventWell()
    {
        return _isSnapEnableWhenScaled;
    }

    /**
     * A running snap is stopped when the configuration changes, without setting the abort flag.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (!_scroller.isFinished())
        {
            _scroller.abortAnimation();
        }
    }

    /**
     * Callbacks for each stage of a page change; the boolean from onScreenScrolled decides whether
     * later listeners are asked.
     */
    public static interface OnScreenSwitchListener extends EventListener
    {
        public void onScreenBeginSwitching(PagerLayout pagerLayout, int defaultNextScreen, ITouchEventWell eventWell);

        public void onScreenSwitched(PagerLayout pagerLayout, int currentScreen, ITouchEventWell eventWell);

        public void onScreenReturnToCurrent(PagerLayout pagerLayout, int currentScreen, ITouchEventWell eventWell);

        /**
         * Returning false here stops the listeners after this one from being called by
         * performScreenScrolled.
         */
        public boolean onScreenScrolled(PagerLayout pagerLayout, int defaultNextScreen, ITouchEventWell eventWell, float scale);

        public boolean onScreenFlinged(float velocityX, float velocityY);

        public void onHorizontalScrollFinished();
    }

    /**
     * Receives the snap start position together with the new and previous scroll positions on each
     * scroll change.
     */
    public static interface OnScrollListener
    {
        public void onScroll(int initial_scrollX, int initial_scrollY, int final_scrollX, int final_scrollY, int delta_scrollX, int delta_scrollY);
    }

    /**
     * Set the given {@link PagerAdapter} attached to this {@link PagerLayout}.
     *
     * @param adapter
     * @param doDefaultIfNull
     */
    public void setAdapter(PagerAdapter adapter, boolean doDefaultIfNull)
    {
        setAdapter(adapter);
    }

    /**
     * Can be null until setAdapter is called; computeScroll calls it at the end of a switch unless
     * aborted.
     */
    public PagerAdapter getAdapter()
    {
        return _adapter;
    }

    public void setAdapter(PagerAdapter adapter)
    {
        _adapter = adapter;
    }

    /**
     * Initialize the page transformation to use
     */
    public void initializePageTransformer()
    {
        // With a pending next page, ask the adapter for one (or the default when none is set yet)
        if (_tmpNextScreen != -1)
        {
            // Without an adapter an existing transformer is kept; the lookup only runs when there
            // is an adapter or nothing has been chosen yet.
            if (getAdapter() != null || _pageTransformer == null)
            {

                // The adapter picks the transformer for the move from the current page to the
                // pending one.
                if (getAdapter() != null)
                {
                    _pageTransformer = getAdapter().getPageTransformer(this.getContext(), _currentScreen, _tmpNextScreen);
                }
                else
                {
                    // With no adapter and no transformer the default is used so transforms still
                    // have a target.
                    Log.e(LOG_TAG, "null adapter in initializePageTransformer. Adapter can't be null.");
                    initializePageTransformerAsDefault();
                }

                // maybe the adapter can return null page transformer
                if (_pageTransformer != null)
                {
                    // The adapter's transformer is synced to the current orientation because
                    // offsets are computed along the paging axis.
                    _pageTransformer.setOrientation(getOrientation());
                }
                else
                {
                    initializePageTransformerAsDefault();
                }
            }
        }
        else
        {
            // No pending page means no transition is in progress, so the plain default is
            // restored.
            initializePageTransformerAsDefault();
        }
    }

    /**
     * The default is the NONE transition with fading turned off, synced to the current
     * orientation.
     */
    protected void initializePageTransformerAsDefault()
    {
        _pageTransformer = PageTransformerManager.getInstance().getRelativePageTransformer(PageTransition.TransitionType.NONE);
        if (_pageTransformer != null)
        {
            _pageTransformer.setUseFade(false);
            _pageTransformer.setOrientation(getOrientation());
        }
    }

    /**
     * Both values are set when a snap starts and stay until the next snap, so they describe the
     * last animation's starting point.
     */
    public int getInitialXScrollStarted()
    {
        return _initialXScrollStarted;
    }

    public int getInitialYScrollStarted()
    {
        return _initialYScrollStarted;
    }
}
