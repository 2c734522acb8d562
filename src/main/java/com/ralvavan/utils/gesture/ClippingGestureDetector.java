/*
 * Turns the touch events of a view into one clipping callback. When a second finger lands, both
 * positions are recorded and a timer of the long-press timeout is started on the main looper.
 * Moves within the touch slop only resize the rectangle between the fingers. A larger move, a
 * lifted finger, a third finger or a cancel stops the timer. If the timer fires while still
 * tracking, the listener gets a copy of the rectangle. onTouchEvent must see every event of the
 * gesture for this state to stay right.
 */
package com.ralvavan.utils.gesture;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Detects the clipping gesture: two fingers held still for a long press. The rectangle between the
 * two fingers is the area to clip.
 */
public class ClippingGestureDetector {

    public interface OnClippingGestureListener {

        /**
         * @param selectedRect the area between the fingers, in the coordinates of the events
         */
        void onClippingGesture(Rect selectedRect);
    }

    private final OnClippingGestureListener _listener;
    /**
     * Posted on the main looper, so the listener runs on the UI thread, the thread that touch
     * events arrive on.
     */
    private final Handler _handler = new Handler(Looper.getMainLooper());
    private final int _touchSlop;
    private final long _holdTimeout;
    private final Rect _rect = new Rect();
    /**
     * Finger positions at the moment the second finger went down; every move is measured against
     * these, not against the previous move.
     */
    private float _x0, _y0, _x1, _y1;
    private boolean _tracking = false;

    private final Runnable _holdDetected = new Runnable() {
        @Override
        public void run() {
            if (_tracking) {
                // Cleared before the listener call, so the gesture fires once and onTouchEvent
                // returns false after it.
                _tracking = false;
                // A copy, because _rect is reused by the next gesture.
                _listener.onClippingGesture(new Rect(_rect));
            }
        }
    };

    /**
     * @param owner object the gestures happen on; kept for the caller's symmetry with the other
     *              detectors
     */
    public ClippingGestureDetector(Context context, OnClippingGestureListener listener, Object owner) {
        _listener = listener;
        // Scaled to the screen density, in pixels; the long-press timeout below is in
        // milliseconds.
        _touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        _holdTimeout = ViewConfiguration.getLongPressTimeout();
    }

    /**
     * @return true while a clipping gesture is being tracked
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only exactly two fingers start a gesture; a third finger landing cancels the one
                // being tracked.
                if (event.getPointerCount() == 2) {
                    _x0 = event.getX(0);
                    _y0 = event.getY(0);
                    _x1 = event.getX(1);
                    _y1 = event.getY(1);
                    updateRect(_x0, _y0, _x1, _y1);
                    _tracking = true;
                    // Removing first restarts the timer rather than queuing a second one.
                    _handler.removeCallbacks(_holdDetected);
                    _handler.postDelayed(_holdDetected, _holdTimeout);
                } else {
                    cancel();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves before tracking starts, or after it ends, are ignored.
                if (_tracking && event.getPointerCount() >= 2) {
                    float x0 = event.getX(0), y0 = event.getY(0), x1 = event.getX(1), y1 = event.getY(1);
                    // Drift adds up: with a slop of 8, a finger starting at x 100 may reach 107
                    // but cancels at 109, even when it gets there in small steps.
                    if (Math.abs(x0 - _x0) > _touchSlop || Math.abs(y0 - _y0) > _touchSlop || Math.abs(x1 - _x1) > _touchSlop
                            || Math.abs(y1 - _y1) > _touchSlop) {
                        cancel();
                    } else {
                        // The rectangle follows small moves, so the listener gets the fingers'
                        // last positions.
                        updateRect(x0, y0, x1, y1);
                    }
                }
                break;
            // Lifting any finger ends the gesture, even when two fingers remain down.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cancel();
                break;
            default:
                break;
        }
        return _tracking;
    }

    private void updateRect(float x0, float y0, float x1, float y1) {
        // Orders the corners: fingers at (300, 50) and (100, 200) give left 100, top 50, right
        // 300, bottom 200. The int casts drop the fractions.
        _rect.set((int) Math.min(x0, x1), (int) Math.min(y0, y1), (int) Math.max(x0, x1), (int) Math.max(y0, y1));
    }

    private void cancel() {
        _tracking = false;
        _handler.removeCallbacks(_holdDetected);
    }
}
