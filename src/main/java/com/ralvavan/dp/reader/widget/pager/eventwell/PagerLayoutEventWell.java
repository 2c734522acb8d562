/*
 * Decides whether a PagerLayout takes touch gestures, and passes the ones it takes to hooks that
 * subclasses fill in. beginGesture first checks that no page animation is running on the current
 * layout container of a Pager. If none is, it snapshots the scroll bounds and, for a scroll along
 * the pager's orientation, sets a per-axis flag and calls actionEventDown when isHandledScroll
 * allows it. scrollHorizontal and scrollVertical then pass each move to actionEventMoveX or
 * actionEventMoveY. endGesture calls actionEventUp and clears both flags, so begin, moves and end
 * must arrive in that order for the flags to stay consistent.
 */
package com.ralvavan.dp.reader.widget.pager.eventwell;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.ILayoutPager;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainerAnimManager;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;
import com.ralvavan.utils.DeviceUtils;

public abstract class PagerLayoutEventWell implements ITouchEventWell {

    /**
     * The managed {@link PagerLayout}.
     */
    protected PagerLayout _pagerLayout;

    /**
     * Set in beginGesture when a scroll matches the pager's orientation and cleared by endGesture
     * for any scroll gesture; while one is set, a scroll on the other axis is also reported as
     * handled.
     */
    protected boolean _isHandledScrollHorizontal;
    protected boolean _isHandledScrollVertical;

    /**
     * When false, scrollHorizontal and scrollVertical skip the move hooks and return
     * DispatchNotHandled.
     */
    private boolean _isAllowedCatchScrollEvent;

    /**
     * Instance of {@link CustomHandledScroll}.
     */
    private CustomHandledScroll _customHandledScroll;

    /**
     * Posted to the pager by beginGesture rather than run inline, so it executes later on the
     * view's message queue.
     */
    private Runnable _actionDoubleClickRunnable;

    private Runnable _actionOnClickRunnable;

    /**
     * Scroll Bounds.
     * 
     * @see {@link #isHandledScroll(GestureType, GestureDirection)}.
     */
    protected Rect _scrollBounds = new Rect();

    public PagerLayoutEventWell(PagerLayout pagerLayout) {
        _pagerLayout = pagerLayout;

        // By default, this is allowed to catch Scroll Event.
        _isAllowedCatchScrollEvent = true;
    }

    /**
     * Enabled or Disabled Scroll Event catch.
     * 
     * @param isAllowedCatchScrollEvent <code>True</code>, if Allowed. Else, <code>False</code>.
     */
    public void setAllowedCatchScrollEvent(boolean isAllowedCatchScrollEvent) {
        _isAllowedCatchScrollEvent = isAllowedCatchScrollEvent;
    }

    /**
     * @return <code>True</code> if catching Scroll Event is allowed.
     * 
     * @see {@link #setAllowedCatchScrollEvent(boolean)}.
     */
    public boolean isAllowedCatchedScrollEvent() {
        return _isAllowedCatchScrollEvent;
    }

    public PagerLayout getPagerLayout() {
        return _pagerLayout;
    }

    public abstract AVEDocument.NavigationModeType getSwitchPageEventType();

    public abstract ViewGroup getNewLayout();

    public abstract void actionEventDown();

    public abstract void actionEventUp();

    /**
     * Returning false makes scrollHorizontal call actionEventUp at once and report
     * DispatchNotHandled; actionEventMoveY has the same contract for vertical moves.
     */
    public abstract boolean actionEventMoveX(MotionEvent ev, int distance);

    public abstract boolean actionEventMoveY(MotionEvent ev, int distance);

    public void setActionOnDoubleClick(Runnable runnable) {
        _actionDoubleClickRunnable = runnable;
    }

    public void setActionOnClick(Runnable runnable) {
        _actionOnClickRunnable = runnable;
    }

    @Override
    public boolean isContainsGesture(Constants.Point e1) {
        // Accepts every point, so position never excludes this well from a gesture.
        return true;
    }

    @Override
    public boolean beginGesture(GestureType gestureType, GestureDirection direction, Constants.Point pivot) {
        if (_pagerLayout == null) {
            return false;
        }

        boolean handledScroll = false;

        // Only a Pager is checked; any other PagerLayout counts as idle. It is busy when its
        // navigation manager is running and either that manager or the container's animation
        // manager is animating.
        boolean isAnimationRunning = false;
        if (_pagerLayout instanceof Pager) {
            ILayoutPager currentPager = ((Pager) _pagerLayout).getCurrentLayoutPager();

            if (currentPager != null && currentPager.getLayoutContainer() != null) {
                LayoutContainer layoutContainer = currentPager.getLayoutContainer();
                INavigationManager navigationManager = layoutContainer.getNavigationManager();
                LayoutContainerAnimManager animationManager = layoutContainer.getAnimationsManager();
                if (navigationManager != null && navigationManager.isRunning() && (navigationManager.isAnimationRunning() || (animationManager != null && animationManager.isRunning()))) {
                    isAnimationRunning = true;
                }
            }
        }

        // While an animation runs every gesture, taps included, returns false and no state
        // changes.
        if (!isAnimationRunning) {
            // This snapshot is what the two-argument isHandledScroll compares against for the rest
            // of the gesture.
            _scrollBounds = _pagerLayout.getScrollBounds();

            // The flag is set even when isHandledScroll refuses below, so the cross-axis
            // swallowing that follows still applies to this gesture.
            if ((gestureType == GestureType.ScrollHorizontal && _pagerLayout.getOrientation() == 0) || (gestureType == GestureType.ScrollVertical && _pagerLayout.getOrientation() == 1)) {

                if (gestureType == GestureType.ScrollHorizontal && _pagerLayout.getOrientation() == 0) {
                    _isHandledScrollHorizontal = true;
                }

                if (gestureType == GestureType.ScrollVertical && _pagerLayout.getOrientation() == 1) {
                    _isHandledScrollVertical = true;
                }

                if (gestureType == GestureType.ScrollHorizontal || gestureType == GestureType.ScrollVertical) {
                    if (isHandledScroll(gestureType, direction)) {
                        actionEventDown();
                        handledScroll = true;
                    }
                }
            }

            // Example: a vertical pager (orientation 1) has begun a vertical scroll, so a
            // horizontal scroll starting before endGesture returns true and is swallowed.
            if (gestureType == GestureType.ScrollHorizontal && _isHandledScrollVertical) {
                handledScroll = true;
            }

            if (gestureType == GestureType.ScrollVertical && _isHandledScrollHorizontal) {
                handledScroll = true;
            }

            // With no runnable set, the tap is reported as not handled.
            if (gestureType == GestureType.DoubleTap) {
                if (_actionDoubleClickRunnable != null) {
                    _pagerLayout.post(_actionDoubleClickRunnable);
                    handledScroll = true;
                }
            }

            if (gestureType == GestureType.SingleTapUpConfirmed) {
                if (_actionOnClickRunnable != null) {
                    _pagerLayout.post(_actionOnClickRunnable);
                    handledScroll = true;
                }
            }
        }

        return handledScroll;
    }

    @Override
    public boolean endGesture(GestureType gestureType, GestureDirection direction) {
        // A horizontal end on a horizontal pager first tells the pager the scroll finished, then
        // calls actionEventUp; a vertical end only calls actionEventUp.
        boolean returnValue = false;
        if (_pagerLayout != null) {
            if (gestureType == GestureType.ScrollHorizontal && _pagerLayout.getOrientation() == 0) {
                _pagerLayout.performHorizontalScrollFinished(this, _pagerLayout.getCurrentScreen());
                actionEventUp();
                returnValue = true;
            }
            if (gestureType == GestureType.ScrollVertical && _pagerLayout.getOrientation() == 1) {
                actionEventUp();
                returnValue = true;
            }

            // Flags are cleared for any scroll end, even one that did not match the orientation.
            if (gestureType == GestureType.ScrollHorizontal || gestureType == GestureType.ScrollVertical) {
                _isHandledScrollHorizontal = false;
                _isHandledScrollVertical = false;
            }
        }
        return returnValue;
    }

    @Override
    public GestureReturn scale(float scaleFactor, float screeenX, float screeenY) {
        // Pinch scaling is never handled here.
        return GestureReturn.NotHandled;
    }

    @Override
    public GestureReturn scrollHorizontal(MotionEvent ev, float distance) {
        boolean result = false;
        // The pager must accept the scroll before the subclass sees it. The distance is truncated
        // to int, so 3.7 becomes 3 and moves below one pixel reach the hook as 0.
        if (_pagerLayout.performScreenScrolled(this, _pagerLayout.getCurrentScreen(), distance)) {
            // The orientation must be 0, meaning horizontal.
            if (_pagerLayout.getOrientation() == 0 && _isAllowedCatchScrollEvent) {
                result = actionEventMoveX(ev, (int) distance);
                if (!result) {
                    actionEventUp();
                }
            }
        }
        return result ? GestureReturn.Handled : GestureReturn.DispatchNotHandled;
    }

    @Override
    public GestureReturn scrollVertical(MotionEvent ev, float distance) {
        boolean result = false;
        // Unlike the horizontal path, no pager check comes first; only orientation 1 and the catch
        // flag gate the hook.
        if (_pagerLayout.getOrientation() == 1 && _isAllowedCatchScrollEvent) {
            result = actionEventMoveY(ev, (int) distance);
            if (!result) {
                actionEventUp();
            }
        }
        return result ? GestureReturn.Handled : GestureReturn.DispatchNotHandled;
    }

    @Override
    public boolean fling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The pager is told about every fling, but false is always returned, so the fling is never
        // consumed here.
        _pagerLayout.performScreenFlinged(this, _pagerLayout.getCurrentScreen(), velocityX, velocityY);
        return false;
    }

    /**
     * Says whether the pager can still scroll in the gesture's direction by comparing its scroll
     * offsets to the bounds. A gesture type that does not match the orientation gives false. Null
     * bounds are fetched fresh from the pager.
     */
    public boolean isHandledScroll(GestureType gestureType, GestureDirection direction, Rect scrollBounds) {
        int deltaX = _pagerLayout.getScrollX();
        int deltaY = _pagerLayout.getScrollY();

        boolean canSnapPagerEventWell = _pagerLayout.canSnapPagerEventWell();

        int[] locationOnScreen = new int[2];
        // Gives the layout's absolute position, used to detect it extending past the display
        // edges.
        _pagerLayout.getLocationOnScreen(locationOnScreen);

        int leftOnScreen = locationOnScreen[0];
        int topOnScreen = locationOnScreen[1];

        boolean isHandledScroll = false;

        Point display = DeviceUtils.getDisplaySize(_pagerLayout.getContext());

        if (scrollBounds == null) {
            scrollBounds = _pagerLayout.getScrollBounds();
        }

        if (!_pagerLayout.isInversedReading()) {
            if (_pagerLayout.getOrientation() == 1) {
                if (gestureType == GestureType.ScrollVertical) {
                    // Example: scrollY 0 and bounds.bottom 1200 give true. If the pager cannot
                    // snap and is taller than the display, the layout's bottom edge (height plus
                    // top on screen) may pass the display height by at most 2px. With display
                    // 1920, height 2000 and top 0, 1922 < 2000, so the result is false.
                    if (direction == GestureDirection.Top) {
                        isHandledScroll = deltaY < scrollBounds.bottom;
                        if (!canSnapPagerEventWell && display.y < _pagerLayout.getHeight()) {
                            // Tolerate a small difference between the display and the layout extent
                            if (display.y + 2 < _pagerLayout.getHeight() + topOnScreen) {
                                isHandledScroll = false;
                            }
                        }

                    } else if (direction == GestureDirection.Bottom) {
                        // Refused when the pager cannot snap and its top lies above the screen.
                        isHandledScroll = deltaY > scrollBounds.top;
                        if (!canSnapPagerEventWell && topOnScreen < 0) {
                            isHandledScroll = false;
                        }

                    }
                }

            } else {// DIRECTION = HORIZONTAL
                if (gestureType == GestureType.ScrollHorizontal) {
                    if (direction == GestureDirection.Left) {
                        isHandledScroll = deltaX < scrollBounds.right;
                        // Same check as the vertical Top case, with a 1px tolerance on width.
                        if (!canSnapPagerEventWell && display.x < _pagerLayout.getWidth()) {
                            // Tolerate a small difference between the display and the layout extent
                            if (display.x + 1 < _pagerLayout.getWidth() + leftOnScreen) {
                                isHandledScroll = false;
                            }
                        }
                    } else if (direction == GestureDirection.Right) {
                        isHandledScroll = deltaX > scrollBounds.left;
                        if (!canSnapPagerEventWell && leftOnScreen < 0) {
                            isHandledScroll = false;
                        }
                    }
                }
            }
        } else {
            // In inverted reading the opposite bound edges are used and no on-screen checks apply.
            if (_pagerLayout.getOrientation() == 1) {
                if (gestureType == GestureType.ScrollVertical) {
                    if (direction == GestureDirection.Top) {
                        isHandledScroll = deltaY < scrollBounds.top;
                    } else if (direction == GestureDirection.Bottom) {
                        isHandledScroll = deltaY > scrollBounds.bottom;
                    }
                }

            } else {// DIRECTION = HORIZONTAL
                if (gestureType == GestureType.ScrollHorizontal) {
                    if (direction == GestureDirection.Left) {
                        isHandledScroll = deltaX < scrollBounds.left;
                    } else if (direction == GestureDirection.Right) {
                        isHandledScroll = deltaX > scrollBounds.right;
                    }
                }
            }
        }

        return isHandledScroll;
    }

    @Override
    public boolean isHandledScroll(GestureType gestureType, GestureDirection direction) {
        // Uses the snapshot taken by the last beginGesture; it is fetched fresh only if that
        // snapshot is null.
        Rect scrollBounds = _scrollBounds;

        // Defaults to allowed; the custom check runs first, and both it and the bounds check must
        // agree.
        boolean isHandledScroll = true;
        if (_customHandledScroll != null) {
            isHandledScroll = _customHandledScroll.isHandledScroll(_pagerLayout, gestureType, direction);
        }

        return isHandledScroll && isHandledScroll(gestureType, direction, scrollBounds);
    }

    /**
     * Passing null removes the custom check.
     */
    public void setCustomHandledScroll(CustomHandledScroll customHandledScroll) {
        _customHandledScroll = customHandledScroll;
    }

    /**
     * Every need for a more specific handling of scroll has to implement {@link CustomHandledScroll} and call
     * {@link PagerLayoutEventWell#setCustomHandledScroll(CustomHandledScroll)}.
     */
    public interface CustomHandledScroll {

        /**
         * Return true if scroll is allowed.
         */
        boolean isHandledScroll(PagerLayout pager, GestureType gestureType, GestureDirection gestureDirection);
    }

}
