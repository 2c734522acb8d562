/*
 * Declares the calls a gesture receiver gets. There is a hit test by point, a begin and an end
 * call that frame each gesture with its type and direction, and one call each for scroll, scale
 * and fling. Scroll and scale answer with the three-valued GestureReturn instead of a boolean,
 * while fling and the begin and end calls answer with a boolean.
 */
package com.ralvavan.dp.reader.engine;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.model.Constants;

/**
 * A receiver of the gestures that {@link EventWellLayout} reads off the touch events.
 */
public interface ITouchEventWell {

    public enum GestureType {
        OnDown, SingleTapUp, SingleTapUpConfirmed, DoubleTap, LongPress, ScrollHorizontal, ScrollVertical, Fling, Scale, TouchUp
    }

    public enum GestureDirection {
        None, Left, Right, Top, Bottom
    }

    public enum GestureReturn {
        Handled, NotHandled, DispatchNotHandled
    }

    public boolean isContainsGesture(Constants.Point point);

    public boolean beginGesture(GestureType gestureType, GestureDirection direction, Constants.Point point);

    public boolean endGesture(GestureType gestureType, GestureDirection direction);

    public GestureReturn scale(float scaleFactor, float x, float y);

    public GestureReturn scrollHorizontal(MotionEvent e, float distanceX);

    public GestureReturn scrollVertical(MotionEvent e, float distanceY);

    public boolean fling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

    public boolean isHandledScroll(GestureType gestureType, GestureDirection direction);
}
