/*
 * Lets a SnapView take over scroll and fling gestures from a PagerLayout and turns the snap view's
 * screen changes into pager switches. The constructor builds a container that holds the pager and
 * a SnapView, either stacked in a FrameLayout or given to the SnapView directly, and registers the
 * listener links both ways. beginGesture decides once per gesture whether the snap view owns it,
 * and _isHandledBySnapView then routes the scroll, fling and end calls until endGesture clears it.
 * A static list shared by every instance lets gestures be held back while listed snap views sit
 * away from screen index 2.
 */
package com.ralvavan.dp.reader.widget.pager.eventwell;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;
import com.ralvavan.dp.reader.widget.pager.SnapView;

import java.util.ArrayList;
import java.util.List;

public class PagerLayoutTabEventWell extends PagerLayoutEventWell implements PagerLayout.OnScreenSwitchListener, SnapView.OnScreenSwitchListener {

    protected static final int TOUCH_STATE_REST = 0;
    protected static final int TOUCH_STATE_SCROLLING = 1;

    protected int mTouchState = TOUCH_STATE_REST;

    protected LinearLayout _arrowLayout;
    protected LinearLayout.LayoutParams _arrowLayoutParams;
    protected LinearLayout _arrowLayoutR;

    private SnapView _snapView;
    private FrameLayout _frameLayout;
    private ViewGroup _container;

    /**
     * True while the current gesture is routed to the snap view; set in beginGesture and cleared
     * in endGesture.
     */
    protected boolean _isHandledBySnapView = false;
    /**
     * Read by buildUI to choose between the stacked and the wrapping container.
     */
    protected boolean _overlay = false;

    /**
     * Shared by every instance; a SnapView added by buildUI is removed when it is detached from
     * its window.
     */
    protected static List<SnapView> _snapViews = new ArrayList<SnapView>();

    public PagerLayoutTabEventWell(PagerLayout pagerLayout, boolean overlay) {
        super(pagerLayout);
        _pagerLayout.setActivatedDefaultTouchEvent(false);
        // Registered so that a finished pager switch returns the snap view to screen index 2 in
        // onScreenSwitched.
        _pagerLayout.addOnScreenSwitchListener(this);
        // Must be set before buildUI runs, because buildUI reads it.
        _overlay = overlay;

        buildUI();
    }

    protected void buildUI() {
        final Context context = _pagerLayout.getContext();

        // The pager fills its parent in either container.
        FrameLayout.LayoutParams linearLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        _pagerLayout.setLayoutParams(linearLayoutParams);

        if (_overlay) {
            // Overlay mode stacks the snap view on top of the pager in a FrameLayout, which
            // becomes the container.
            _snapView = new SnapView(context, 50, 1.5f);
            _frameLayout = new FrameLayout(context);
            _frameLayout.addView(_pagerLayout);
            _frameLayout.addView(_snapView);
            _container = _frameLayout;
        } else {
            // Otherwise the snap view is built with the pager and is itself the container that
            // getNewLayout returns.
            _snapView = new SnapView(context, _pagerLayout, 50, 1.5f);
            _container = _snapView;
        }

        _snapView.setOnScreenSwitchListener(this);
        keepWhileAttached(_snapViews, _snapView);
    }

    /** Keeps the snap view in the given list while it is attached to a window. */
    static void keepWhileAttached(final List<SnapView> snapViews, SnapView snapView) {
        // The view is listed at once, before it is attached. The contains check keeps the first
        // attach from adding it a second time, and a re-attach after a detach puts it back.
        snapViews.add(snapView);
        snapView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!snapViews.contains(v)) {
                    snapViews.add((SnapView) v);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                snapViews.remove(v);
            }
        });
    }

    @Override
    public AVEDocument.NavigationModeType getSwitchPageEventType() {
        return AVEDocument.NavigationModeType.TAB;
    }

    @Override
    public ViewGroup getNewLayout() {
        return _container;
    }

    @Override
    public void actionEventDown() {
        // A running animation is not aborted here; the state only records whether the scroller is
        // still moving.
        mTouchState = _pagerLayout.getScroller().isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
    }

    @Override
    public boolean beginGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection, Constants.Point position) {
        // Cleared first so that a gesture refused below is never routed to the snap view.
        _isHandledBySnapView = false;
        boolean handled = false, gestureBegan = false;

        // Only scroll gestures accepted by isHandledScroll are considered for the snap view; all
        // others go to the superclass.
        if (isHandledScroll(gestureType, gestureDirection, null)) {
            if (gestureType == ITouchEventWell.GestureType.ScrollHorizontal || gestureType == ITouchEventWell.GestureType.ScrollVertical) {
                _snapView.setOrientation(_pagerLayout.getOrientation());

                // Every listed snap view is checked, this one included. A vertical scroll is
                // claimed without being started on any snap view while some horizontal snap view
                // is away from screen index 2, and likewise a horizontal scroll while a vertical
                // one is; the claimed gesture is still routed to this instance's snap view.
                for (SnapView sv : _snapViews) {
                    if (gestureType == ITouchEventWell.GestureType.ScrollVertical) {
                        if (sv.getOrientation() == LinearLayout.HORIZONTAL && sv.getCurrentScreen() != 2) {
                            handled = true;
                        }
                    } else if (gestureType == ITouchEventWell.GestureType.ScrollHorizontal) {
                        if (sv.getOrientation() == LinearLayout.VERTICAL && sv.getCurrentScreen() != 2) {
                            handled = true;
                        }
                    }
                }

                // Otherwise the snap view decides, and if it refuses, the superclass gets the
                // gesture.
                if (!handled) {
                    gestureBegan = _snapView.beginGesture(gestureType, gestureDirection, position);
                    handled = gestureBegan;
                }
            }

            _isHandledBySnapView = handled;
        }

        if (!handled) {
            return super.beginGesture(gestureType, gestureDirection, position);
        } else {
            return _isHandledBySnapView;
        }
    }

    @Override
    public boolean endGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection) {
        boolean endGesture;

        if (_isHandledBySnapView) {
            endGesture = _snapView.endGesture(gestureType, gestureDirection);
        } else {
            endGesture = super.endGesture(gestureType, gestureDirection);
        }

        // Cleared after every end so that the next gesture starts unrouted.
        _isHandledBySnapView = false;

        return endGesture;
    }

    @Override
    public ITouchEventWell.GestureReturn scrollHorizontal(MotionEvent ev, float distance) {
        if (_isHandledBySnapView) {
            return _snapView.scrollHorizontal(ev, distance);
        } else {
            return super.scrollHorizontal(ev, distance);
        }
    }

    @Override
    public ITouchEventWell.GestureReturn scrollVertical(MotionEvent ev, float distance) {
        if (_isHandledBySnapView) {
            return _snapView.scrollVertical(ev, distance);
        } else {
            return super.scrollVertical(ev, distance);
        }
    }

    @Override
    public boolean fling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean handled = false, fling = false;

        // Flings are forwarded only while the gesture belongs to the snap view, and any other
        // listed snap view away from screen index 2 blocks them. Every other case returns false
        // without asking the superclass.
        if (_isHandledBySnapView) {
            for (SnapView sv : _snapViews) {
                if (sv != _snapView) {
                    if (sv.getCurrentScreen() != 2) {
                        handled = true;
                    }
                }
            }

            if (!handled) {
                // Both events are passed as null; only the velocities reach the snap view.
                fling = _snapView.fling(null, null, velocityX, velocityY);
            }

        }

        return fling;
    }

    @Override
    public boolean onScreenFlinged(float velocityX, float velocityY) {
        return true;
    }

    @Override
    public void onScreenSwitched(PagerLayout pagerLayout, int currentScreen, ITouchEventWell line) {
        // After the pager has switched, this instance's snap view is moved back to screen index 2.
        _snapView.snapToScreen(2);
    }

    @Override
    public void onScreenBeginSwitching(PagerLayout pagerLayout, int nextScreen, ITouchEventWell line) {
    }

    @Override
    public void onHorizontalScrollFinished() {
    }

    @Override
    public boolean onScreenScrolled(PagerLayout pagerLayout, int currentScreen, ITouchEventWell instance, float distance) {
        return true;
    }

    @Override
    public void onScreenReturnToCurrent(PagerLayout pagerLayout, int nextScreen, ITouchEventWell line) {
    }

    @Override
    public void onScreenSwitched(SnapView currentView, int currentScreen, int nextScreen) {
        final int instancesCurrentScreen = _pagerLayout.getCurrentScreen();

        // A change starting from a screen other than 2 begins a pager switch: a higher target
        // index goes to the pager's previous screen and a lower one to its next. With
        // currentScreen 1, nextScreen 2 and the pager at 5, the pager begins switching to 4, and
        // equal indexes do nothing.
        if (currentScreen != 2) {
            if (nextScreen > currentScreen) {
                _pagerLayout.performScreenBeginSwitching(this, instancesCurrentScreen - 1);
            } else if (nextScreen < currentScreen) {
                _pagerLayout.performScreenBeginSwitching(this, instancesCurrentScreen + 1);
            }
        }
    }

    @Override
    public void onSwitchStart(SnapView currentView, int currentScreen) {

    }

    @Override
    public void onSwitchCanceled(SnapView currentView, int currentScreen) {
    }

    @Override
    public boolean actionEventMoveX(MotionEvent ev, int movementX) {
        return true;
    }

    @Override
    public boolean actionEventMoveY(MotionEvent ev, int movementY) {
        return true;
    }

    @Override
    public void actionEventUp() {
    }
}
