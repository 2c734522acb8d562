/*
 * Adapts PanZoomImageView to the reader's touch event well. The engine calls beginGesture to ask
 * whether the view takes a gesture, then calls scale, scrollHorizontal, scrollVertical or fling
 * with the movement. Scrolls are claimed only while applyLimitX or applyLimitY reports room to
 * move in that direction. Scale and OnDown are always claimed, and OnDown also stops any running
 * fling. onTouchEvent returns false, so gestures reach the view only through these engine
 * callbacks.
 */
package com.ralvavan.dp.reader.layoutelements.image;

import android.content.Context;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.utils.widgets.PanZoomImageView;

public class PanZoomImageViewEventWell extends PanZoomImageView implements ITouchEventWell
{

	public PanZoomImageViewEventWell(Context context) {
		super(context);
	}

	@Override
	public boolean beginGesture(GestureType type, GestureDirection direction, Constants.Point point) {
		boolean motionHandled = false;
		if (type == GestureType.ScrollHorizontal) {
			// Left maps to -1 and any other direction to +1. A non-zero result from applyLimitX
			// means the image can still move that way.
			int directionX = (direction == GestureDirection.Left) ? -1 : 1;
			if (applyLimitX(directionX) != 0) {
				motionHandled = true;
			}
		}

		if (type == GestureType.ScrollVertical) {
			int directionY = (direction == GestureDirection.Top) ? -1 : 1;
			if (applyLimitY(directionY) != 0) {
				motionHandled = true;
			}
		}

		if (type == GestureType.Scale) {
			motionHandled = true;
		}

		if (type == GestureType.OnDown) {
			stopAnimationFling();
			motionHandled = true;
		}

		return motionHandled;
	}

	@Override
	public boolean endGesture(GestureType type, GestureDirection direction) {
		return (type == GestureType.ScrollHorizontal || type == GestureType.ScrollVertical || type == GestureType.Scale);
	}

	@Override
	public GestureReturn scale(float focus, float x, float y) {
		setScaleFactor(focus, x, y);

		return GestureReturn.Handled;
	}

	@Override
	public GestureReturn scrollHorizontal(MotionEvent event, float distanceX) {
		// The distance is negated before both the limit check and the move, so both use the same
		// sign.
		distanceX = -distanceX;

		boolean motionHandled = false;
		// move and applyTransform run only when the limit check returns non-zero. The requested
		// distance, not the limited value, is what gets passed to move.
		if (applyLimitX(distanceX) != 0) {
			motionHandled = true;
			move(distanceX, 0);
			applyTransform();
		}

		return (motionHandled) ? GestureReturn.Handled : GestureReturn.NotHandled;
	}

	@Override
	public GestureReturn scrollVertical(MotionEvent event, float distanceY) {
		distanceY = -distanceY;

		boolean motionHandled = false;
		if (applyLimitY(distanceY) != 0) {
			motionHandled = true;
			move(0, distanceY);
			applyTransform();
		}

		return (motionHandled) ? GestureReturn.Handled : GestureReturn.NotHandled;
	}

	@Override
	public boolean fling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A fling is always claimed and starts an animation. The next OnDown in beginGesture stops
		// it.
		startAnimationFling(velocityX, velocityY);
		invalidate();

		return true;
	}

	@Override
	public boolean isContainsGesture(Constants.Point point) {
		return true;
	}

	@Override
	public boolean isHandledScroll(GestureType type, GestureDirection direction) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		return false;
	}
}
