/*
 * Unlike the engine's interface of the same name, every call answers with a plain boolean. Fling
 * gets only the velocities, not the motion events, and there is neither a long press nor a hit
 * test by point.
 */
package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.model.Constants;

/**
 * A view of the stack bar that the {@link EventWellLayout} offers gestures to. A view that returns
 * true from {@link #beginGesture} takes the gesture; the scroll, fling and scale calls then go to it.
 */
public interface ITouchEventWell {

	enum GestureType {
		OnDown, SingleTapUp, SingleTapUpConfirmed, DoubleTap, ScrollHorizontal, ScrollVertical, Fling, Scale, TouchUp
	}

	enum GestureDirection {
		None, Left, Right, Top, Bottom
	}

	boolean beginGesture(GestureType gestureType, GestureDirection gestureDirection, Constants.Point downPoint);

	boolean endGesture(GestureType gestureType, GestureDirection gestureDirection);

	boolean scrollHorizontal(MotionEvent event, float distanceX);

	boolean scrollVertical(MotionEvent event, float distanceY);

	boolean fling(float velocityX, float velocityY);

	boolean scale(float factor, float focusX, float focusY);
}
