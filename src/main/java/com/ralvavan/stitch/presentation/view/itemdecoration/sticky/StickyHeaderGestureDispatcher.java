package com.ralvavan.stitch.presentation.view.itemdecoration.sticky;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Helper for sticky header gesture
 */
public class StickyHeaderGestureDispatcher {

    /**
     * Set once a move has been consumed; while it stays true and a direction is known, later moves
     * skip direction detection and the replay of the down event.
     */
    private boolean _isScrollLocked;
    private boolean _scrollStateIsVertical;
    private boolean _scrollStateIsHorizontal;
    private boolean _isScrollLockedHorizontal;
    private MotionEvent _lastDownEvent;
    private View _viewToIntercept;

    /**
     * Ties go to horizontal: with dx = 10, dy = 10 and a slop of 8 the gesture is horizontal,
     * never vertical.
     */
    private static boolean isHorizontallyScrolling(float dx, float dy, final int touchSlop) {
        return Math.abs(dx) >= Math.abs(dy) && Math.abs(dx) > touchSlop;
    }

    /**
     * Vertical needs dy strictly larger than dx, so the two tests can never both be true for the
     * same deltas.
     */
    public static boolean isVerticallyScrolling(float dx, float dy, final int touchSlop) {
        return Math.abs(dy) > Math.abs(dx) && Math.abs(dy) > touchSlop;
    }

    /**
     * Relies on onInterceptTouchEvent having seen ACTION_DOWN first; a move arriving before any
     * down leaves _lastDownEvent null here.
     */
    public boolean onTouch(final View view, MotionEvent event) {
        if (view == null) return false;

        boolean isOnTouchHandled = false;
        final int deltaX, deltaY;
        final int touchSlop;

        float dx, dy;

        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                deltaX = Math.round(event.getX() - _lastDownEvent.getX());
                deltaY =  Math.round(event.getY() - _lastDownEvent.getY());
                touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                // Runs until a direction is both detected and consumed, so the stored down event
                // is replayed to the target before the first routed move.
                if (!_isScrollLocked || (!_scrollStateIsVertical && !_scrollStateIsHorizontal)) {
                    dx = deltaX;
                    dy = deltaY;
                    _scrollStateIsVertical = isVerticallyScrolling(dx, dy, touchSlop);
                    _scrollStateIsHorizontal = isHorizontallyScrolling(dx, dy, touchSlop);
                    if (_scrollStateIsVertical) {
                        // Set location offset of the MotionEvent to send to parent view as the event belong to the RecyclerView
                        _lastDownEvent.offsetLocation(view.getLeft(), view.getTop());

                        // In order to send gesture events, we need to pass the last ACTION_DOWN event so our event handler can correctly set relative x and y position movement.
                        getViewToInterceptGesture(view).onTouchEvent(_lastDownEvent);
                        _lastDownEvent.offsetLocation(-view.getLeft(), -view.getTop());
                    }
                    if (_scrollStateIsHorizontal) {
                        // The down event is tried on the children first; it is shifted into the
                        // parent's coordinates only when no child takes it.
                        if (dispatchEventToView(view, _lastDownEvent)) {
                            // The header or the recyclerview in header handle the event : do nothing
                        } else {
                            // Otherwise, set location offset of the MotionEvent to send to parent view as the event belong to the RecyclerView
                            _lastDownEvent.offsetLocation(view.getLeft(), view.getTop());

                            // Send the gesture event to parent view
                            getViewToInterceptGesture(view).onTouchEvent(_lastDownEvent);
                            _lastDownEvent.offsetLocation(-view.getLeft(), -view.getTop());
                        }
                    }
                }
                if (_scrollStateIsVertical) {
                    // Set location offset of the MotionEvent to send to parent view as the event belong to the RecyclerView
                    event.offsetLocation(view.getLeft(), view.getTop());
                    isOnTouchHandled = getViewToInterceptGesture(view).onTouchEvent(event);
                }
                if (_scrollStateIsHorizontal) {
                    // Once a child has accepted a horizontal move, later moves go to the children
                    // only and never fall back to the parent.
                    if (_isScrollLockedHorizontal) {
                        // The header or the recyclerview in header already handles the horizontal gesture
                        isOnTouchHandled = dispatchEventToView(view, event);
                    } else {
                        isOnTouchHandled = dispatchEventToView(view, event);
                        _isScrollLockedHorizontal = isOnTouchHandled;
                        if (!isOnTouchHandled) {
                            // Set location offset of the MotionEvent to send to parent view as the event belong to the RecyclerView
                            event.offsetLocation(view.getLeft(), view.getTop());

                            // Send the gesture event to parent view
                            isOnTouchHandled = getViewToInterceptGesture(view).onTouchEvent(event);
                        }
                    }
                }
                // An unhandled move clears the lock, so the next move repeats detection and may
                // replay the down event again.
                _isScrollLocked = isOnTouchHandled;
                break;
            case MotionEvent.ACTION_UP:
                if (_scrollStateIsVertical) {
                    // Set location offset of the MotionEvent to send to parent view as the event belong to the RecyclerView
                    event.offsetLocation(view.getLeft(), view.getTop());
                    // Send the gesture event to parent view
                    isOnTouchHandled = getViewToInterceptGesture(view).onTouchEvent(event);
                }
                // Vertical and horizontal cannot both be true, so at most one branch sends the up
                // event.
                if (_scrollStateIsHorizontal) {
                    // First, try to send event to the header or the recyclerview content in header
                    if ((isOnTouchHandled = dispatchEventToView(view, event))) {
                    } else {
                        // Otherwise, set location offset of the MotionEvent to send to parent view as the event belong to the RecyclerView
                        event.offsetLocation(view.getLeft(), view.getTop());
                        // Send the gesture event to parent view
                        isOnTouchHandled = getViewToInterceptGesture(view).onTouchEvent(event);
                    }
                }
                break;

            // Down, cancel and any other action go only to the children, never to the gesture
            // target.
            default:
                isOnTouchHandled = dispatchEventToView(view, event);
                break;
        }
        return isOnTouchHandled;
    }

    /**
     * Claims the gesture once movement from the last down passes the touch slop in either
     * direction, so onTouch receives the rest.
     */
    public boolean onInterceptTouchEvent(View view, MotionEvent event) {
        if (view == null) return false;

        int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            // A copy is kept because the framework may recycle the event after dispatch; the
            // deltas and the replay in onTouch depend on it.
            _lastDownEvent = MotionEvent.obtain(event);
            resetStates();
        }

        boolean handled = false;
        if (action == MotionEvent.ACTION_MOVE && _lastDownEvent != null) {
            int deltaX = Math.round(event.getX() - _lastDownEvent.getX());
            int deltaY = Math.round(event.getY() - _lastDownEvent.getY());
            final int touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();

            float dx = deltaX;
            float dy = deltaY;
            handled = isVerticallyScrolling(dx, dy, touchSlop) || isHorizontallyScrolling(dx, dy, touchSlop);
        }

        return handled;
    }

    private void resetStates() {
        _isScrollLocked = false;
        _scrollStateIsVertical = false;
        _scrollStateIsHorizontal = false;
        _isScrollLockedHorizontal = false;
    }

    /**
     * Children are tried in index order and the first that handles the event stops the loop; a
     * plain View has no children and returns false.
     */
    private boolean dispatchEventToView(View view, MotionEvent ev) {
        if ((view != null && ev != null)) {
            if (!(view instanceof ViewGroup)) {
                return false;
            }

            boolean handled = false;
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                handled = group.getChildAt(i).dispatchTouchEvent(ev);
                if (handled) {
                    break;
                }
            }
            return handled;
        }

        return false;
    }

    public void setViewToIntercept(View view) {
        _viewToIntercept = view;
    }

    /**
     * With no explicit target set, falls back to the view's direct parent.
     */
    public View getViewToInterceptGesture(View view) {
        if (_viewToIntercept == null) {
            return (View) view.getParent();
        } else {
            return _viewToIntercept;
        }
    }
}
