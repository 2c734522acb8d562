package com.ralvavan.stitch.presentation.view.recyclerview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * This class allows to determine if the vertical {@link android.support.v7.widget.RecyclerView} should
 * intercept touch event according to its child elements.
 */
public class HorizontalScrollGestureDetector {
    private final Context _context;

    private MotionEvent _lastInterceptEvent;

    /**
     * Constructor
     *
     * @param context The context.
     */
    HorizontalScrollGestureDetector(Context context) {
        _context = context;
    }

    /**
     * Indicates if the {@link RecyclerViewVertical} may intercept touch event,
     * according to its child elements. This method must be called into {@link RecyclerViewVertical#onInterceptTouchEvent(MotionEvent)}.
     *
     * @param event event
     * @return False if a horizontal scroll gesture is detected, true otherwise.
     */
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        // getAction keeps the pointer index bits, so a secondary-pointer action matches none of
        // the tests below.
        int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            _lastInterceptEvent = MotionEvent.obtain(event);
        }

        // Anything but a move, or a move with no recorded down, counts as allowed to intercept.
        boolean handled = action != MotionEvent.ACTION_MOVE || _lastInterceptEvent == null;
        if (!handled) {
            int deltaX = Math.round(event.getX() - _lastInterceptEvent.getX());
            int deltaY = Math.round(event.getY() - _lastInterceptEvent.getY());
            final int touchSlop = ViewConfiguration.get(_context).getScaledTouchSlop();

            // Only a horizontal move past the slop returns false; a tie such as dx = 12, dy = 12
            // counts as horizontal.
            handled = !isHorizontallyScrolling(deltaX, deltaY, touchSlop);
        }

        return handled;
    }

    private boolean isHorizontallyScrolling(float dx, float dy, final int touchSlop) {
        return Math.abs(dx) >= Math.abs(dy) && Math.abs(dx) > touchSlop;
    }
}
