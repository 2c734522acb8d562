/*
 * Turns gestures delivered through the touch event well into calls on LEAnimatedImage. A confirmed
 * single tap plays one loop and runs the Click actions. A scroll along the configured axis
 * (direction 0 horizontal, 1 vertical), or a down event, is turned into a synthetic ACTION_DOWN at
 * the touch point. That event goes to the element's onDown, whose answer becomes the result. Later
 * scroll and fling events are passed to the element only along its axis. Scale, gesture end and
 * scroll queries are declined.
 */
package com.ralvavan.dp.reader.layoutelements.animatedimage;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.List;

public class LEAnimatedImageEventWellListener extends LayoutElementEventWellListener<LEAnimatedImage> {

	public LEAnimatedImageEventWellListener(LEAnimatedImage layoutElement) {
		super(layoutElement);
	}

	@Override
	public boolean beginGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection direction, Constants.Point point) {
		boolean result = super.beginGesture(gestureType, direction, point);

		if (result) {
			if (gestureType == ITouchEventWell.GestureType.SingleTapUpConfirmed) {
				getLayoutElement().startALoop();
				List<AveActionDescription> avaActions = getLayoutElement().getLayoutElementDescription()
						.getAveActions(AveActionDescription.TriggerType.Click);
				for (AveActionDescription action : avaActions) {
					getLayoutElement().performOnAveAction(action);
				}
				// The tap counts as handled only if Click actions exist; other gesture types start
				// out unhandled.
				result = avaActions.size() > 0;
			} else {
				result = false;
			}

			// Stays null unless one of the cases below builds a down event, in which case the
			// result set above is kept.
			MotionEvent e = null;

			// direction 0 is horizontal, 1 vertical, -7 disables interaction
			if ((gestureType == ITouchEventWell.GestureType.ScrollHorizontal && getLayoutElement().getLayoutElementDescription().getDirection() == 0) 
					|| (gestureType == ITouchEventWell.GestureType.ScrollVertical && getLayoutElement().getLayoutElementDescription().getDirection() == 1)) {
				if (getLayoutElement().getLayoutElementDescription().getDirection() != -7) {
					// The scroll is taken unless it would run past an end. At the first image a
					// Right (or, vertically, Bottom) swipe is refused, and at the last image a
					// Left (or Top) swipe is refused, so the element does not claim it.
					if (gestureType == ITouchEventWell.GestureType.ScrollHorizontal
							&& ((!getLayoutElement().isAtFirstImage() || !direction.equals(ITouchEventWell.GestureDirection.Right)) 
									&& (!getLayoutElement().isAtLastImage() || !direction.equals(ITouchEventWell.GestureDirection.Left)))
									|| (gestureType == ITouchEventWell.GestureType.ScrollVertical
									&& ((!getLayoutElement().isAtFirstImage() || !direction.equals(ITouchEventWell.GestureDirection.Bottom)) 
											&& (!getLayoutElement().isAtLastImage() || !direction.equals(ITouchEventWell.GestureDirection.Top))))) {
						// Builds a one-pointer ACTION_DOWN at the gesture point, with pressure and
						// size of 1 and no meta state.
						e = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_DOWN, (float) point.x, (float) point.y, 1, 1, 0, 0, 0, 0, 0);
					}
				}
			} else if (gestureType == ITouchEventWell.GestureType.OnDown && getLayoutElement().getLayoutElementDescription().getDirection() != -7) {
				// A down event is forwarded for any direction except -7.
				e = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_DOWN, (float) point.x, (float) point.y, 1, 1, 0, 0, 0, 0, 0);
			}

			if (e != null) {
				// The element's answer replaces the earlier result, and the event is recycled
				// straight after use.
				result = getLayoutElement().onDown(e);
				e.recycle();
			}
		}

		return result;
	}

	@Override
	public ITouchEventWell.GestureReturn scrollHorizontal(MotionEvent motionEvent, float movement) {
		ITouchEventWell.GestureReturn result = ITouchEventWell.GestureReturn.NotHandled;
		// Only elements set to horizontal (0) take horizontal scrolls.
		if (getLayoutElement().getLayoutElementDescription().getDirection() == 0) {
			// The same event stands in for both MotionEvents, and the movement is passed as both
			// the x and the y distance.
			if (getLayoutElement().onScroll(motionEvent, motionEvent, movement, movement)) {
				result = ITouchEventWell.GestureReturn.Handled;
			}
		}

		return result;
	}

	@Override
	public ITouchEventWell.GestureReturn scrollVertical(MotionEvent motionEvent, float movement) {
		ITouchEventWell.GestureReturn result = ITouchEventWell.GestureReturn.NotHandled;
		// Only elements set to vertical (1) take vertical scrolls.
		if (getLayoutElement().getLayoutElementDescription().getDirection() == 1) {
			if (getLayoutElement().onScroll(motionEvent, motionEvent, movement, movement)) {
				result = ITouchEventWell.GestureReturn.Handled;
			}
		}

		return result;
	}

	@Override
	public boolean fling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
		// Only the velocities are forwarded; the events themselves are passed as null.
		return getLayoutElement().onFling(null, null, velocityX, velocityY);
	}

	@Override
	public ITouchEventWell.GestureReturn scale(float scale, float focusX, float focusY) {
		// Pinch scaling is never handled.
		return ITouchEventWell.GestureReturn.NotHandled;
	}

	@Override
	public boolean endGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection direction) {
		return false;
	}

	@Override
	public boolean isHandledScroll(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection direction) {
		return false;
	}
}
