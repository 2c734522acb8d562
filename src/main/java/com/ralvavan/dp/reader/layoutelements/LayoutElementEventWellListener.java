/*
 * Base touch handler tied to one layout element. A gesture is claimed only when its point lies
 * inside the element's on-screen rectangle and the element is interactive, shown and not blocking
 * gestures. A claimed single tap runs the element's on-tap actions while the allowed count is
 * above zero, and the first claimed gesture sends event 1052 through EventBusUtils. End, fling,
 * scale and scroll gestures are left unhandled for subclasses to override.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.EventBusUtils;

public abstract class LayoutElementEventWellListener<T extends LayoutElement<?>> implements ITouchEventWell
{

	protected T _layoutElement;

	/**
	 * Cleared after the first successful event dispatch, so this instance sends event 1052 at most
	 * once.
	 */
	protected boolean _notAlreadyDispatched = true;

	public LayoutElementEventWellListener(T layoutElement)
	{
		_layoutElement = layoutElement;
	}

	public T getLayoutElement()
	{
		return _layoutElement;
	}

	public void setLayoutElement(T layoutElement)
	{
		_layoutElement = layoutElement;
	}

	@Override
	public boolean isContainsGesture(Constants.Point point)
	{
		// The null check comes first so the remaining calls never run on a missing element.
		return _layoutElement != null && _layoutElement.getRectInScreenPhone().contains(point)
			&& getLayoutElement().getLayoutElementDescription().isUserInteractionEnable()
			&& getLayoutElement().isShown() && !getLayoutElement().isBlockGesture();
	}

	@Override
	public boolean beginGesture(GestureType gestureType, GestureDirection gestureDirection, Constants.Point endPoint)
	{
		if (isContainsGesture(endPoint))
		{
			if (gestureType.equals(GestureType.SingleTapUp)
				&& _layoutElement.getNumberOfTimesOnTapActionsShouldBeExecuted() > 0
				&& !_layoutElement.getOnTapActions().isEmpty())
			{
				_layoutElement.performOnAveActions(_layoutElement.getOnTapActions());
				// Reported after each run so the element can update the count checked above.
				_layoutElement.onTapActionExecuted();
			}
			if (_notAlreadyDispatched)
			{
				// If the context is not an AVEReaderContext the flag stays true, so a later
				// claimed gesture tries again.
				if (_layoutElement.getContext() instanceof AVEReaderContext)
				{
					EventBusUtils.dispatchLEEvent((AVEReaderContext) _layoutElement.getContext(),
						1052, _layoutElement.getLayoutElementDescription());
					_notAlreadyDispatched = false;
				}
			}
			// Any gesture inside the element is claimed, even when no tap actions ran.
			return true;
		}
		return false;
	}

	@Override
	public boolean endGesture(GestureType gestureType, GestureDirection gestureDirection)
	{
		return false;
	}

	@Override
	public boolean fling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		return false;
	}

	@Override
	public GestureReturn scale(float factor, float relativToX, float relativToY)
	{
		return GestureReturn.NotHandled;
	}

	@Override
	public GestureReturn scrollHorizontal(MotionEvent event, float distanceX)
	{
		return GestureReturn.NotHandled;
	}

	@Override
	public GestureReturn scrollVertical(MotionEvent event, float distanceY)
	{
		return GestureReturn.NotHandled;
	}

	@Override
	public String toString()
	{
		return "(" + getClass() + ", LEid: " + getLayoutElement().getLayoutElementDescription().getID() + ")";
	}
}
