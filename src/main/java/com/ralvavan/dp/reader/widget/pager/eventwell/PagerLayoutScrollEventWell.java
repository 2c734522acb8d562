/*
 * Drives the PagerLayout's scroll position from raw move deltas and, on release, decides which
 * screen to snap to. isHandledScroll clears the per-gesture state, and actionEventDown stops any
 * running scroll animation. Each actionEventMoveX or actionEventMoveY call feeds the velocity
 * tracker and updates a signed accumulated distance, and once scrolling it moves the pager within
 * its content bounds. actionEventUp combines that distance with the tracked velocity to pick a
 * neighbour screen or snap back. The X and Y handlers mirror each other and share the touch state
 * and the fling-blocking flag, and inverted reading swaps which sign leads to the previous or the
 * next screen.
 */
package com.ralvavan.dp.reader.widget.pager.eventwell;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;

/**
 * This eventwell is used for page switching with the touch and swipe move.
 */
public class PagerLayoutScrollEventWell extends PagerLayoutEventWell {

    /**
     * REST holds until a nonzero move arrives, and SCROLLING holds while the pager is being
     * dragged; actionEventUp only acts in SCROLLING and always ends in REST.
     */
    protected static final int TOUCH_STATE_REST = 0;
    protected static final int TOUCH_STATE_SCROLLING = 1;

    protected int mTouchState = TOUCH_STATE_REST;

    /**
     * Net signed distance of the current gesture along X. A move against its sign first shrinks it
     * toward zero instead of adding, and its sign and size decide the target screen on release.
     */
    private int _scrollDistanceX = 0;
    /**
     * First nonzero X delta of the gesture, of which only the sign is used, as the gesture's
     * initial direction; zero means no nonzero delta has arrived since the last reset.
     */
    private int _initX = 0;
    private int _scrollDistanceY = 0;
    private int _initY = 0;
    /**
     * Set when the latest nonzero move runs against the initial direction, so that a fast release
     * snaps back to the current screen instead of switching.
     */
    private boolean _needBlockNextFling = false;

    /**
     * The pager's default touch handling is turned off so that movement reaches it only through
     * this class.
     */
    public PagerLayoutScrollEventWell(PagerLayout pagerLayout) {
        super(pagerLayout);
        pagerLayout.setActivatedDefaultTouchEvent(false);
    }

    @Override
    public AVEDocument.NavigationModeType getSwitchPageEventType() {
        return AVEDocument.NavigationModeType.SCROLL;
    }

    @Override
    public ViewGroup getNewLayout() {
        return _pagerLayout;
    }

    @Override
    public void actionEventDown() {
        // The new touch starts from wherever the pager currently is; the state becomes SCROLLING
        // only if the scroller still reports unfinished after the abort.
        if (!_pagerLayout.getScroller().isFinished()) {
            _pagerLayout.abortScrollerAnimation();
        }
        mTouchState = _pagerLayout.getScroller().isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
    }

    @Override
    public boolean actionEventMoveX(MotionEvent e, int dx) {
        // Every move event goes to the velocity tracker, which actionEventUp reads on release.
        _pagerLayout.buildVelocityTracker(e);
        
        // Zero-length moves leave _initX at zero, so it takes the first nonzero delta. The sign
        // divisions below only run once the distance or dx is nonzero, and by then _initX is
        // nonzero, so they never divide by zero.
        if (_initX == 0) {
            _initX = dx;
        }
        
        if (dx != 0) {
            mTouchState = TOUCH_STATE_SCROLLING;
        }
        
        boolean allowScroll = true;
        
        int absScrollDistanceX = Math.abs(_scrollDistanceX);
        int absDx = Math.abs(dx);
        int scrollDx = dx;

        //Si l'utilisateur change de direction : on réduit d'abord la distance parcourue
        if ((_scrollDistanceX > 0 || dx > 0) && (_scrollDistanceX < 0 || dx < 0)) {
            // Reached only when dx and the accumulated distance have strictly opposite signs. A
            // smaller reversal shrinks the distance and scrolls the full dx: 30 then -10 leaves
            // 20. A larger one is capped at the remaining distance, which becomes exactly zero: 30
            // then -50 scrolls -30 and leaves 0, so one step never overshoots.
            if (absScrollDistanceX > absDx) {
                if (_scrollDistanceX != 0) {
                    _scrollDistanceX = (absScrollDistanceX - absDx) * (_scrollDistanceX / absScrollDistanceX);
                }
            } else {
                scrollDx = absScrollDistanceX * (dx / absDx);
                _scrollDistanceX += scrollDx;
            }
        } else {
            // Same direction, or nothing accumulated yet: the delta adds in full, so after a
            // reversal has brought the distance to zero the next opposite move carries it to the
            // other side.
            _scrollDistanceX += dx;
        }
        
        if (mTouchState == TOUCH_STATE_SCROLLING) {
            int scrollX = _pagerLayout.getScrollX();
            // -1 means no neighbour; the pager's temporary next screen is updated only when a
            // screen exists in the direction of the accumulated distance.
            int nextScreen = -1;
            int currentScreen = _pagerLayout.getCurrentScreen();
            
            // Normal reading: negative distance points at the previous screen and positive at the
            // next, and scrollX runs from 0 up to the last child's right edge minus the pager
            // width.
            if (!_pagerLayout.isInversedReading()) {
                if (_scrollDistanceX < 0) {
                    if (currentScreen > 0) {
                        nextScreen = currentScreen - 1;
                    }
                } else if (_scrollDistanceX > 0) {
                    if (currentScreen < _pagerLayout.getChildCount() - 1) {
                        nextScreen = currentScreen + 1;
                    }
                }
                
                if (nextScreen >= 0) {
                    _pagerLayout.setTmpNextScreen(nextScreen);
                }
                
                if (scrollDx < 0) {
                    // Backward scrolling stops at scrollX 0: at scrollX 20 a delta of -50 scrolls
                    // only -20.
                    if (scrollX > 0) {
                        scrollDx = Math.max(-scrollX, scrollDx);
                        _pagerLayout.scrollBy(scrollDx, 0);
                    }
                } else if (scrollDx > 0) {
                    // Room left before the last child's right edge reaches the pager's right edge;
                    // right 3000, scrollX 1900 and width 1000 leave 100, so a delta of 150 scrolls
                    // 100.
                    int availableToScroll = _pagerLayout.getChildAt(_pagerLayout.getChildCount() - 1).getRight() - scrollX - _pagerLayout.getWidth();
                    
                    if (availableToScroll > 0) {
                        scrollDx = Math.min(availableToScroll, scrollDx);
                        _pagerLayout.scrollBy(scrollDx, 0);
                    }
                }
            } else {
                // Inverted reading: positive distance points at the previous screen and negative
                // at the next, and scrolling runs from 0 down to the last child's left edge.
                if (_scrollDistanceX > 0) {
                    if (currentScreen > 0) {
                        nextScreen = currentScreen - 1;
                    }
                } else if (_scrollDistanceX < 0) {
                    if (currentScreen < _pagerLayout.getChildCount() - 1) {
                        nextScreen = currentScreen + 1;
                    }
                }
                
                if (nextScreen >= 0) {
                    _pagerLayout.setTmpNextScreen(nextScreen);
                }
                
                if (scrollDx < 0) {
                    // Negative room left before scrollX reaches the last child's left edge; left
                    // -2000 at scrollX -1950 gives -50, so a delta of -80 scrolls -50.
                    int availableToScroll = _pagerLayout.getChildAt(_pagerLayout.getChildCount() - 1).getLeft() - scrollX;
                    if (availableToScroll < 0) {
                        scrollDx = Math.max(availableToScroll, scrollDx);
                        _pagerLayout.scrollBy(scrollDx, 0);
                    }
                } else if (scrollDx > 0) {
                    // Forward scrolling here stops at scrollX 0.
                    if (scrollX < 0) {
                        _pagerLayout.scrollBy(Math.min(-scrollX, scrollDx), 0);
                    }
                }
            }
        }
        
        // Recomputed because the direction-change branch may have changed the distance.
        absScrollDistanceX = Math.abs(_scrollDistanceX);
        // True while the accumulated distance is zero or has the same sign as the first delta; it
        // turns false once the distance has crossed to the side opposite the gesture's first
        // movement.
        allowScroll = (absScrollDistanceX == 0 || (_initX / Math.abs(_initX) == _scrollDistanceX / absScrollDistanceX));
        
        if (absDx != 0) {
            // Only nonzero moves update the flag, so it follows the direction of the last real
            // movement.
            _needBlockNextFling = (_initX / Math.abs(_initX) != dx / absDx);
        }
        
        return allowScroll;
    }

    @Override
    public boolean actionEventMoveY(MotionEvent e, int dy) {
        // Mirrors actionEventMoveX on the Y axis, with scrollY, height, bottom and top in place of
        // scrollX, width, right and left.
        _pagerLayout.buildVelocityTracker(e);
        
        if (dy != 0) {
            mTouchState = TOUCH_STATE_SCROLLING;
        }
        
        if (_initY == 0) {
            _initY = dy;
        }
        
        if (dy != 0) {
            mTouchState = TOUCH_STATE_SCROLLING;
        }
        
        boolean allowScroll = true;
        
        int absScrollDistanceY = Math.abs(_scrollDistanceY);
        int absDy = Math.abs(dy);
        int scrollDy = dy;

        //Si l'utilisateur change de direction : on réduit d'abord la distance parcourue
        if ((_scrollDistanceY > 0 || dy > 0) && (_scrollDistanceY < 0 || dy < 0)) {
            if (absScrollDistanceY > absDy) {
                if (_scrollDistanceY != 0) {
                    _scrollDistanceY = (absScrollDistanceY - absDy) * (_scrollDistanceY / absScrollDistanceY);
                }
            } else {
                scrollDy = absScrollDistanceY * (dy / absDy);
                _scrollDistanceY += scrollDy;
            }
        } else {
            _scrollDistanceY += dy;
        }
        
        if (mTouchState == TOUCH_STATE_SCROLLING) {
            int scrollY = _pagerLayout.getScrollY();
            int nextScreen = -1;
            int currentScreen = _pagerLayout.getCurrentScreen();
            
            if (!_pagerLayout.isInversedReading()) {
                if (_scrollDistanceY < 0) {
                    if (currentScreen > 0) {
                        nextScreen = currentScreen - 1;
                    }
                } else if (_scrollDistanceY > 0) {
                    if (currentScreen < _pagerLayout.getChildCount() - 1) {
                        nextScreen = currentScreen + 1;
                    }
                }
                
                if (nextScreen >= 0) {
                    _pagerLayout.setTmpNextScreen(nextScreen);
                }
                
                // Normal reading keeps scrollY between 0 and the last child's bottom minus the
                // pager height.
                if (scrollDy < 0) {
                    if (scrollY > 0) {
                        scrollDy = Math.max(-scrollY, scrollDy);
                        _pagerLayout.scrollBy(0, scrollDy);
                    }
                } else if (scrollDy > 0) {
                    int availableToScroll = _pagerLayout.getChildAt(_pagerLayout.getChildCount() - 1).getBottom() - scrollY - _pagerLayout.getHeight();
                    
                    if (availableToScroll > 0) {
                        scrollDy = Math.min(availableToScroll, scrollDy);
                        _pagerLayout.scrollBy(0, scrollDy);
                    }
                }
            } else {
                if (_scrollDistanceY > 0) {
                    if (currentScreen > 0) {
                        nextScreen = currentScreen - 1;
                    }
                } else if (_scrollDistanceY < 0) {
                    if (currentScreen < _pagerLayout.getChildCount() - 1) {
                        nextScreen = currentScreen + 1;
                    }
                }
                
                if (nextScreen >= 0) {
                    _pagerLayout.setTmpNextScreen(nextScreen);
                }
                
                // Inverted reading keeps scrollY between the last child's top and 0.
                if (scrollDy < 0) {
                    int availableToScroll = _pagerLayout.getChildAt(_pagerLayout.getChildCount() - 1).getTop() - scrollY;
                    if (availableToScroll < 0) {
                        scrollDy = Math.max(availableToScroll, scrollDy);
                        _pagerLayout.scrollBy(0, scrollDy);
                    }
                } else if (scrollDy > 0) {
                    if (scrollY < 0) {
                        _pagerLayout.scrollBy(0, Math.min(-scrollY, scrollDy));
                    }
                }
            }
        }
        
        absScrollDistanceY = Math.abs(_scrollDistanceY);
        allowScroll = (absScrollDistanceY == 0 || (_initY / Math.abs(_initY) == _scrollDistanceY / absScrollDistanceY));
        
        if (absDy != 0) {
            _needBlockNextFling = (_initY / Math.abs(_initY) != dy / absDy);
        }
        
        return allowScroll;
    }

    @Override
    public void actionEventUp() {
        // A touch that never moved decides nothing here, though the state still returns to REST
        // below.
        if (mTouchState == TOUCH_STATE_SCROLLING) {
            _pagerLayout.onNewFlingStart();
            final VelocityTracker velocityTracker = _pagerLayout.getVelocityTracker();
            // Velocities come out in pixels per second, capped at the pager's maximum velocity;
            // only the axis matching the pager's orientation is used.
            velocityTracker.computeCurrentVelocity(1000, _pagerLayout.getMaximumVelocity());
            int xVelocity = (int) velocityTracker.getXVelocity();
            int yVelocity = (int) velocityTracker.getYVelocity();
            int nextScreen = -1;

            int currentScreen = _pagerLayout.getCurrentScreen();
            int width = _pagerLayout.getWidth();
            // A drag longer than half the pager size switches screens even without a fast release.
            int halfWidth = width / 2;
            int height = _pagerLayout.getHeight();
            int halfHeight = height / 2;

            if (!_pagerLayout.isInversedReading()) {
                if (_pagerLayout.getOrientation() == LinearLayout.HORIZONTAL) {

                    // With width 1080 a distance of -600 exceeds 540 and targets the previous
                    // screen. The previous-screen test runs first, so it wins when both tests
                    // hold.
                    if ((xVelocity > 700) || (_scrollDistanceX < 0 && Math.abs(_scrollDistanceX) > halfWidth)) {
                        if (currentScreen > 0) {
                            nextScreen = currentScreen - 1;
                        }
                    } else if ((xVelocity < -700) || (_scrollDistanceX > 0 && _scrollDistanceX > halfWidth)) {
                        if (currentScreen < _pagerLayout.getChildCount() - 1) {
                            nextScreen = currentScreen + 1;
                        }
                    }
                } else {

                    if ((yVelocity > 700) || (_scrollDistanceY < 0 && Math.abs(_scrollDistanceY) > halfHeight)) {
                        if (currentScreen > 0) {
                            nextScreen = currentScreen - 1;
                        }
                    } else if ((yVelocity < -700) || (_scrollDistanceY > 0 && _scrollDistanceY > halfHeight)) {
                        if (currentScreen < _pagerLayout.getChildCount() - 1) {
                            nextScreen = currentScreen + 1;
                        }
                    }
                }
            } else {
                // Inverted reading swaps the two velocity signs and the two distance sides.
                if (_pagerLayout.getOrientation() == LinearLayout.HORIZONTAL) {
                    if ((xVelocity < -700) || (_scrollDistanceX > 0 && _scrollDistanceX > halfWidth)) {
                        if (currentScreen > 0) {
                            nextScreen = currentScreen - 1;
                        }
                    } else if ((xVelocity > 700) || (_scrollDistanceX < 0 && Math.abs(_scrollDistanceX) > halfWidth)) {
                        if (currentScreen < _pagerLayout.getChildCount() - 1) {
                            nextScreen = currentScreen + 1;
                        }
                    }
                } else {
                    if ((yVelocity < -700) || (_scrollDistanceY > 0 && _scrollDistanceY > halfHeight)) {
                        if (currentScreen > 0) {
                            nextScreen = currentScreen - 1;
                        }
                    } else if ((yVelocity > 700) || (_scrollDistanceY < 0 && Math.abs(_scrollDistanceY) > halfHeight)) {
                        if (currentScreen < _pagerLayout.getChildCount() - 1) {
                            nextScreen = currentScreen + 1;
                        }
                    }
                }
            }

            // A fast fling that is blocked or leads nowhere snaps back to the current screen
            if (((_pagerLayout.getOrientation() == LinearLayout.HORIZONTAL && Math.abs(xVelocity) > 700) || (_pagerLayout.getOrientation() == LinearLayout.VERTICAL && Math.abs(yVelocity) > 700)) && (_needBlockNextFling || nextScreen == -1)) {
                // With a fast release the current screen is kept. Otherwise the choice made above
                // replaces it, and that choice may be -1.
                _needBlockNextFling = false;
            } else {
                currentScreen = nextScreen;
            }

            // -1 hands the choice to the pager's onSnapToDestination; this happens for a slow
            // release that found no neighbour.
            if (currentScreen != -1) {
                _pagerLayout.onSnapToScreen(this, currentScreen);
            } else {
                _pagerLayout.onSnapToDestination(this);
            }

            _pagerLayout.recycleVelocityTracker();
        }

        mTouchState = TOUCH_STATE_REST;
    }

    @Override
    public boolean isHandledScroll(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection) {
        // Every per-gesture accumulator is reset before delegating, so each new scroll starts with
        // zero distance and no initial direction, as the move handlers require.
        _scrollDistanceX = 0;
        _initX = 0;
        _scrollDistanceY = 0;
        _initY = 0;
        _needBlockNextFling = false;

        return super.isHandledScroll(gestureType, gestureDirection);
    }

}
