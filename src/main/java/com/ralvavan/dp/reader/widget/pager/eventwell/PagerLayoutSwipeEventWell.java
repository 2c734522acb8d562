/*
 * Switches pages of a PagerLayout only on a fling and leaves the pages static while the finger
 * moves. Move and up events are accepted without moving anything, and beginGesture always claims
 * flings. fling passes the dominant velocity to actionFlingX or actionFlingY, which pick the
 * neighbour screen and snap the pager to it when the pager's orientation matches that axis.
 */
package com.ralvavan.dp.reader.widget.pager.eventwell;

import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;

/**
 * This eventwell is used to switch a page which is static
 * with a finger swipe.
 */
public class PagerLayoutSwipeEventWell extends PagerLayoutEventWell {

    protected static final int TOUCH_STATE_REST = 0;
    protected static final int TOUCH_STATE_SCROLLING = 1;

    protected int mTouchState = TOUCH_STATE_REST;

    public PagerLayoutSwipeEventWell(PagerLayout pagerLayout) {
        super(pagerLayout);
        // The pager's default touch handling is turned off so that only this class moves it.
        _pagerLayout.setActivatedDefaultTouchEvent(false);
    }

    @Override
    public AVEDocument.NavigationModeType getSwitchPageEventType() {
        return AVEDocument.NavigationModeType.SWIPE;
    }

    @Override
    public ViewGroup getNewLayout() {
        return _pagerLayout;
    }

    @Override
    public void actionEventDown() {
        // A running scroll animation stops at once; the state becomes SCROLLING only if the
        // scroller still reports unfinished afterwards.
        if (!_pagerLayout.getScroller().isFinished()) {
            _pagerLayout.getScroller().abortAnimation();
        }
        mTouchState = _pagerLayout.getScroller().isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
    }

    @Override
    public boolean beginGesture(ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction, Constants.Point position) {
        // The superclass is still called, but a Fling is claimed whatever it returns so that
        // flings always reach this class.
        boolean beginGesture = super.beginGesture(type, direction, position);

        if (type == ITouchEventWell.GestureType.Fling) {
            return true;
        }
        return beginGesture;
    }

    @Override
    public boolean actionEventMoveX(MotionEvent e, int dx) {
        // Returns true without scrolling, so pages do not follow the finger in this mode.
        return true;
    }

    @Override
    public boolean actionEventMoveY(MotionEvent e, int dy) {
        return true;
    }

    @Override
    public void actionEventUp() {
    }

    @Override
    public boolean fling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The larger velocity magnitude picks the axis and a tie goes to X. True is returned even
        // when the chosen axis does not match the pager's orientation and nothing moves.
        boolean result = false;
            if(Math.abs(velocityX) >= Math.abs(velocityY))
            {
                result = true;
                actionFlingX(velocityX);
            }
            else {
                result = true;
                actionFlingY(velocityY);
            }
            
        return result;
    }

    public void actionFlingX(float velocityX) {
        // Zero velocity and vertical pagers are ignored. In normal reading a negative velocity
        // targets the next screen and a positive one the previous, and inverted reading swaps
        // them; at the first or last screen there is no neighbour and nothing happens.
        if (velocityX != 0 && _pagerLayout.getOrientation() == LinearLayout.HORIZONTAL) {
            int nextScreen = -1;

            if (!_pagerLayout.isInversedReading()) {
                if (velocityX < 0) {
                    if (_pagerLayout.getCurrentScreen() < _pagerLayout.getChildCount() - 1) {
                        nextScreen = _pagerLayout.getCurrentScreen() + 1;
                    }
                } else if (velocityX > 0) {
                    if (_pagerLayout.getCurrentScreen() > 0) {
                        nextScreen = _pagerLayout.getCurrentScreen() - 1;
                    }
                }
            } else {
                if (velocityX > 0) {
                    if (_pagerLayout.getCurrentScreen() < _pagerLayout.getChildCount() - 1) {
                        nextScreen = _pagerLayout.getCurrentScreen() + 1;
                    }
                } else if (velocityX < 0) {
                    if (_pagerLayout.getCurrentScreen() > 0) {
                        nextScreen = _pagerLayout.getCurrentScreen() - 1;
                    }
                }
            }
            if (nextScreen != -1) {
                // Snaps to the chosen screen and then calls performScreenBeginSwitching with the
                // same screen.
                _pagerLayout.onSnapToScreen(this, nextScreen);
                _pagerLayout.performScreenBeginSwitching(this, nextScreen);
            }
        }
    }

    public void actionFlingY(float velocityY) {
        // Same rules as actionFlingX on the Y axis, for vertical pagers only; here only
        // onSnapToScreen is called.
        if (velocityY != 0 && _pagerLayout.getOrientation() == LinearLayout.VERTICAL) {
            int nextScreen = -1;

            if (!_pagerLayout.isInversedReading()) {
                if (velocityY < 0) {
                    if (_pagerLayout.getCurrentScreen() < _pagerLayout.getChildCount() - 1) {
                        nextScreen = _pagerLayout.getCurrentScreen() + 1;
                    }
                } else if (velocityY > 0) {
                    if (_pagerLayout.getCurrentScreen() > 0) {
                        nextScreen = _pagerLayout.getCurrentScreen() - 1;
                    }
                }
            } else {
                if (velocityY > 0) {
                    if (_pagerLayout.getCurrentScreen() < _pagerLayout.getChildCount() - 1) {
                        nextScreen = _pagerLayout.getCurrentScreen() + 1;
                    }
                } else if (velocityY < 0) {
                    if (_pagerLayout.getCurrentScreen() > 0) {
                        nextScreen = _pagerLayout.getCurrentScreen() - 1;
                    }
                }
            }
            if (nextScreen != -1) {
                _pagerLayout.onSnapToScreen(this, nextScreen);
            }
        }
    }

}
