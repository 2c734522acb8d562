/*
 * Passes the gestures that a sub-layout receives on to a list of registered touch receivers, which
 * are tried in list order. beginGesture lets the base listener decide first, then offers the
 * gesture to the receivers. The first receiver that accepts a horizontal or vertical scroll
 * becomes the priority view for that axis. Later scroll and fling calls go only to that view, and
 * endGesture releases it. Scale gestures go to the current layout container's listener when
 * scrolling and scaling are both enabled on the description.
 */
package com.ralvavan.dp.reader.layoutelements.sublayout;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.widget.pager.eventwell.PagerLayoutEventWell;

import java.util.ArrayList;
import java.util.List;

public class LESubLayoutEventWellListener extends LayoutElementEventWellListener<LESubLayout> {

	/**
	 * Order sets priority, since every loop stops at the first receiver that accepts.
	 */
	List<ITouchEventWell> _eventsReceivers;

	/**
	 * Set in beginGesture when a receiver accepts a scroll and cleared in endGesture; while set,
	 * it alone gets scroll input on its axis.
	 */
	private ITouchEventWell _scrollHorizontalPriorityView;
	private ITouchEventWell _scrollVerticalPriorityView;

	public LESubLayoutEventWellListener(LESubLayout layoutElement) {
		super(layoutElement);

		_eventsReceivers = new ArrayList<ITouchEventWell>();
	}

	public PagerLayoutEventWell getPager() {
		return this.getLayoutElement().getPager().getPagerLayoutEventWell();
	}

	@Override
	public boolean beginGesture(GestureType typeGesture, GestureDirection startDirection, Constants.Point firstPoint) {

		// The base listener can veto. If it allows the gesture, the result is then replaced by
		// whether a receiver or one of the rules below accepts it.
		boolean canBegin = super.beginGesture(typeGesture, startDirection, firstPoint);

		if (canBegin) {

			boolean canHandleGesture = false;
			for (int index = 0; !canHandleGesture && index < _eventsReceivers.size(); index++) {
				final ITouchEventWell eventWell = _eventsReceivers.get(index);

				// With a scroll direction of 0, no receiver is consulted, and only the fling and
				// scale rules below can still apply.
				if (this.getLayoutElement().getLayoutElementDescription().getScrollDirection() != 0) {

					canHandleGesture = eventWell.beginGesture(typeGesture, startDirection, firstPoint);

					if (canHandleGesture) {
						if (typeGesture == GestureType.ScrollHorizontal)
							_scrollHorizontalPriorityView = eventWell;

						if (typeGesture == GestureType.ScrollVertical)
							_scrollVerticalPriorityView = eventWell;
					}

				}

			}

			// A fling is accepted without a receiver when both axes share one non-null priority
			// view.
			if (typeGesture == GestureType.Fling && _scrollHorizontalPriorityView == _scrollVerticalPriorityView && _scrollHorizontalPriorityView != null) {
				canHandleGesture = true;
			}

			// Double taps get no fallback, so they depend only on a receiver accepting them.
			if (typeGesture.equals(GestureType.DoubleTap)) {
			}
			else if (typeGesture.equals(GestureType.Scale) && !canHandleGesture) {

				if (this.getLayoutElement().getLayoutElementDescription().getScrollDirection() != 0 && this.getLayoutElement().getLayoutElementDescription().isScaleGestureEnable())
					canHandleGesture = true;
			}

			canBegin = canHandleGesture;
		}

		return canBegin;
	}

	@Override
	public boolean endGesture(GestureType typeGesture, GestureDirection direction) {
		// The priority view ends the gesture and is then cleared, so the next gesture on this axis
		// is offered to the receivers again.
		if (typeGesture == GestureType.ScrollHorizontal && _scrollHorizontalPriorityView != null) {
			final boolean endGesture = _scrollHorizontalPriorityView.endGesture(typeGesture, direction);

			_scrollHorizontalPriorityView = null;

			return endGesture;

		}
		else if (typeGesture == GestureType.ScrollVertical && _scrollVerticalPriorityView != null) {
			final boolean endGesture = _scrollVerticalPriorityView.endGesture(typeGesture, direction);

			_scrollVerticalPriorityView = null;

			return endGesture;
		}

		boolean canHandleGesture = false;

		// With no priority view, the first receiver that reports true ends the gesture; an empty
		// list returns false.
		for (int index = 0; !canHandleGesture && index < _eventsReceivers.size(); index++) {
			final ITouchEventWell eventWell = _eventsReceivers.get(index);

			canHandleGesture = eventWell.endGesture(typeGesture, direction);
		}

		return canHandleGesture;
	}

	@Override
	public GestureReturn scrollHorizontal(MotionEvent event, float distanceX) {
		GestureDirection direction;

		// A negative distance maps to Right, e.g. -12 gives Right, while 0 or more gives Left.
		if (distanceX < 0) {
			direction = GestureDirection.Right;
		}
		else {
			direction = GestureDirection.Left;
		}

		GestureReturn gestureReturn = GestureReturn.NotHandled;

		if (_scrollHorizontalPriorityView != null) {
			// If the priority view refuses this direction, the result stays NotHandled and no
			// other receiver is asked.
			if (_scrollHorizontalPriorityView.isHandledScroll(GestureType.ScrollHorizontal, direction)) {
				gestureReturn = _scrollHorizontalPriorityView.scrollHorizontal(event, distanceX);
			}
		}
		else {
			if (this.getLayoutElement().getLayoutElementDescription().getScrollDirection() != 0) {
				boolean canHandleGesture = false;

				// With no priority view, the first receiver that handles this direction takes the
				// scroll.
				for (int index = 0; !canHandleGesture && index < _eventsReceivers.size(); index++) {
					final ITouchEventWell eventWell = _eventsReceivers.get(index);

					canHandleGesture = eventWell.isHandledScroll(GestureType.ScrollHorizontal, direction);

					if (canHandleGesture) {
						gestureReturn = eventWell.scrollHorizontal(event, distanceX);
					}
				}
			}
		}

		return gestureReturn;
	}

	@Override
	public GestureReturn scrollVertical(MotionEvent event, float distanceY) {
		GestureDirection direction;

		// A negative distance maps to Bottom, while 0 or more maps to Top.
		if (distanceY < 0) {
			direction = GestureDirection.Bottom;
		}
		else {
			direction = GestureDirection.Top;
		}

		GestureReturn gestureReturn = GestureReturn.NotHandled;

		if (_scrollVerticalPriorityView != null) {
			if (_scrollVerticalPriorityView.isHandledScroll(GestureType.ScrollVertical, direction)) {
				gestureReturn = _scrollVerticalPriorityView.scrollVertical(event, distanceY);
			}
		}
		else {
			if (this.getLayoutElement().getLayoutElementDescription().getScrollDirection() != 0) {
				boolean canHandleGesture = false;

				for (int index = 0; !canHandleGesture && index < _eventsReceivers.size(); index++) {
					final ITouchEventWell eventWell = _eventsReceivers.get(index);

					canHandleGesture = eventWell.isHandledScroll(GestureType.ScrollVertical, direction);

					if (canHandleGesture) {
						gestureReturn = eventWell.scrollVertical(event, distanceY);
					}
				}
			}
		}

		return gestureReturn;
	}

	@Override
	public boolean fling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean canHandleGesture = false;

		// Horizontal priority wins over vertical; the motion events are not passed on, only the
		// velocities.
		if (this.getLayoutElement().getLayoutElementDescription().getScrollDirection() != 0) {
			if (_scrollHorizontalPriorityView != null) {
				canHandleGesture = _scrollHorizontalPriorityView.fling(null, null, velocityX, velocityY);
			}
			else if (_scrollVerticalPriorityView != null) {
				canHandleGesture = _scrollVerticalPriorityView.fling(null, null, velocityX, velocityY);
			}
		}

		return canHandleGesture;
	}

	@Override
	public GestureReturn scale(float focusX, float focusY, float scale) {

		// DispatchNotHandled is returned unless scrolling and scaling are both enabled.
		GestureReturn gestureReturn = GestureReturn.DispatchNotHandled;

		if (this.getLayoutElement().getLayoutElementDescription().getScrollDirection() != 0 && this.getLayoutElement().getLayoutElementDescription().isScaleGestureEnable()) {
			gestureReturn = this.getLayoutElement().getCurrentLayoutContainer().getEventWellListener().scale(focusX, focusY, scale);
		}

		return gestureReturn;
	}

	/**
	 * A view already in the list is not added again. addToFirst puts it ahead of every other
	 * receiver.
	 */
	public void addViewToReceiveEvents(ITouchEventWell view, boolean addToFirst) {
		if (!_eventsReceivers.contains(view)) {
			if (addToFirst)
				_eventsReceivers.add(0, view);
			else
				_eventsReceivers.add(view);
		}
	}

	public void removeViewToReceiveEvents(ITouchEventWell view) {
		if (_eventsReceivers.contains(view)) {
			_eventsReceivers.remove(view);
		}
	}

	/**
	 * Returns only the base listener's verdict, without asking receivers or touching the priority
	 * views.
	 */
	public boolean canHandleGesture(ITouchEventWell.GestureType typeGesture, ITouchEventWell.GestureDirection startDirection, Constants.Point firstPoint) {
		return super.beginGesture(typeGesture, startDirection, firstPoint);
	}

	@Override
	public boolean isHandledScroll(GestureType gestureType, GestureDirection direction) {
		return true;
	}
}
