/*
 * Hands the touches this transparent FrameLayout receives to a list of ITouchEventWell views.
 * Single-pointer events go through a GestureDetector, which also reports double taps, and
 * multi-pointer events go through a ScaleGestureDetector. Each gesture is offered to the list in
 * order, and the first view whose beginGesture returns true takes it. For scroll and scale
 * gestures that view is kept in a priority field, and the rest of the gesture goes straight to it.
 * A finger lift ends the scroll and sends TouchUp before the detector can report a fling.
 */
package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import android.content.Context;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.GestureDetector.OnDoubleTapListener;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ScaleGestureDetector.OnScaleGestureListener;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.gui.browsebar.stackbar.ITouchEventWell.GestureDirection;
import com.ralvavan.dp.reader.gui.browsebar.stackbar.ITouchEventWell.GestureType;
import com.ralvavan.dp.reader.model.Constants.Point;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventWellLayout extends FrameLayout implements OnScaleGestureListener,
		OnGestureListener, OnDoubleTapListener {

	/**
	 * Views asked in list order; addViewToReceiveEvents inserts at index 0, so the most recently
	 * added view is asked first.
	 */
	private List<ITouchEventWell> _viewsWantEvents;
	private ScaleGestureDetector _scaleDetector;
	/**
	 * Owners of the current pinch and of each scroll axis; the two scroll fields often hold the
	 * same view, because the second axis to be dispatched inherits the first axis's owner.
	 */
	private ITouchEventWell _scalePriorityView;
	private ITouchEventWell _scrollVerticalPriorityView;
	private ITouchEventWell _scrollHorizontalPriorityView;
	private GestureDetector _gestureDetector;

	/**
	 * True until the first onScroll of a touch picks owners; endScroll sets it back on each lift.
	 */
	private boolean _firstScroll;
	/**
	 * calculatePoint returns this same object on every call, so a point kept by a caller is
	 * overwritten by the next call.
	 */
	private Point _pointRecycle = new Point();
	private int[] _locationOnScreenRecycle = new int[2];

	private boolean isScaleEnded = false;

	public EventWellLayout(Context context) {

		super(context);
		_viewsWantEvents = new ArrayList<ITouchEventWell>();
		_viewsWantEvents = Collections.synchronizedList(_viewsWantEvents);

		_scalePriorityView = null;
		_scrollHorizontalPriorityView = null;
		_scrollVerticalPriorityView = null;

		_scaleDetector = new ScaleGestureDetector(this.getContext(), this);
		_gestureDetector = new GestureDetector(this.getContext(), this);
		_gestureDetector.setOnDoubleTapListener(this);
		_firstScroll = true;

		buildUI();

	}

	private void buildUI() {
		this.setBackgroundColor(Color.TRANSPARENT);
	}

	public void setViewToReceiveEventsInOrder(final List<ITouchEventWell> viewsWantEvents) {
		_viewsWantEvents = viewsWantEvents;
	}

	public void addViewToReceiveEvents(final ITouchEventWell viewWantEvent) {
		if (viewWantEvent != null) {
			_viewsWantEvents.add(0, viewWantEvent);
		}
	}

	public void removeViewToReceiveEvents(final ITouchEventWell viewWantEvent) {
		_viewsWantEvents.remove(viewWantEvent);
	}

	public void clearViewsToReceiveEvents() {
		_viewsWantEvents.clear();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean retour = false;

		// Runs before the detector sees the lift, so owners get endGesture and TouchUp before any
		// onFling for it; endScroll leaves the owner fields set, which is how onFling still finds
		// them.
		if (event.getPointerCount() == 1 && event.getAction() == MotionEvent.ACTION_UP) {
			endScroll();
			touchUp(calculatePoint((int) event.getX(), (int) event.getY()));
		}

		// Multi-pointer events never reach the GestureDetector, so a pinch cannot also start a
		// scroll or tap.
		if (event.getPointerCount() > 1) {
			retour = _scaleDetector.onTouchEvent(event);
		} else if (event.getPointerCount() == 1) {
			retour = _gestureDetector.onTouchEvent(event);
			// A scale gesture sets this flag; it stays set through the rest of that touch and is
			// cleared when the next touch goes down, so taps and scrolls trailing a pinch are
			// ignored.
			if (isScaleEnded && event.getAction() == MotionEvent.ACTION_DOWN) {
				isScaleEnded = false;
			}
		}

		return retour;
	}

	public void touchUp(Point pt) {
		// Only one view gets TouchUp: the horizontal owner if there is one, otherwise the vertical
		// owner.
		if (_scrollHorizontalPriorityView != null) {
			_scrollHorizontalPriorityView.beginGesture(GestureType.TouchUp, GestureDirection.None, pt);
		} else if (_scrollVerticalPriorityView != null) {
			_scrollVerticalPriorityView.beginGesture(GestureType.TouchUp, GestureDirection.None, pt);
		}
	}

	/**
	 * Converts view-local coordinates to screen coordinates, e.g. a touch at x=10 in a view placed
	 * at screen x=200 gives 210.
	 */
	public Point calculatePoint(final float x, final float y) {
		_pointRecycle.x = x;
		_pointRecycle.y = y;
		this.getLocationOnScreen(_locationOnScreenRecycle);
		_pointRecycle.x += _locationOnScreenRecycle[0];
		_pointRecycle.y += _locationOnScreenRecycle[1];
		return _pointRecycle;
	}

	@Override
	public boolean onDown(MotionEvent event) {
		for (ITouchEventWell view : _viewsWantEvents) {
			if (view != null &&
					view.beginGesture(GestureType.OnDown, GestureDirection.None,
							calculatePoint(event.getX(), event.getY()))) {
				break;
			}
		}
		// Returning true makes onTouchEvent return true for ACTION_DOWN, which keeps the rest of
		// the touch coming to this layout even when no view claimed it.
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		boolean retour = false;
		if (!isScaleEnded) {
			for (ITouchEventWell view : _viewsWantEvents) {
				if (view == null)
					continue;

				retour = view.beginGesture(GestureType.SingleTapUp, GestureDirection.None,
						calculatePoint((int) event.getX(), (int) event.getY()));
				if (retour)
					break;
			}
		}
		return retour;
	}

	public void endScroll() {
		_firstScroll = true;
		if (_scrollHorizontalPriorityView != null)
			_scrollHorizontalPriorityView.endGesture(GestureType.ScrollHorizontal, GestureDirection.None);

		if (_scrollVerticalPriorityView != null)
			_scrollVerticalPriorityView.endGesture(GestureType.ScrollVertical, GestureDirection.None);
	}

	/**
	 * GestureDetector distances are the previous position minus the current one, so a positive
	 * distX means the finger moved left; zero gives None.
	 */
	public boolean dispatchScrollX(final float distX, final Point pt) {
		GestureDirection direction = GestureDirection.None;

		if (distX < 0) {
			direction = GestureDirection.Right;
		} else if (distX > 0) {
			direction = GestureDirection.Left;
		}

		boolean retour = false;
		_scrollHorizontalPriorityView = null;

		// If the vertical axis already has an owner, that view takes this axis too without being
		// asked, and the result is true whatever its beginGesture returns.
		if (_scrollVerticalPriorityView != null) {
			_scrollHorizontalPriorityView = _scrollVerticalPriorityView;
			_scrollHorizontalPriorityView.beginGesture(GestureType.ScrollHorizontal, direction, pt);

			retour = true;
		}

		if (_scrollHorizontalPriorityView == null) {
			for (ITouchEventWell view : _viewsWantEvents) {
				if (view != null) {
					retour = view.beginGesture(GestureType.ScrollHorizontal, direction, pt);
					if (retour) {
						_scrollHorizontalPriorityView = view;
						break;
					}
				}
			}

		}

		return retour;
	}

	public boolean dispatchScrollY(final float distY, final Point pt) {
		GestureDirection direction = GestureDirection.None;

		if (distY < 0) {
			direction = GestureDirection.Bottom;
		} else if (distY > 0) {
			direction = GestureDirection.Top;
		}

		boolean retour = false;
		_scrollVerticalPriorityView = null;

		if (_scrollHorizontalPriorityView != null) {
			_scrollVerticalPriorityView = _scrollHorizontalPriorityView;
			_scrollVerticalPriorityView.beginGesture(GestureType.ScrollVertical, direction, pt);

			retour = true;
		}

		if (_scrollVerticalPriorityView == null) {
			for (ITouchEventWell view : _viewsWantEvents) {
				if (view != null) {
					retour = view.beginGesture(GestureType.ScrollVertical, direction, pt);
					if (retour) {
						_scrollVerticalPriorityView = view;
						break;
					}
				}
			}

		}

		return retour;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (!isScaleEnded) {
			boolean retourOne = false;
			boolean retourTwo = false;

			Point pt = calculatePoint((int) e2.getX(), (int) e2.getY());

			// On the first scroll the dominant axis is dispatched first and the other axis
			// inherits its owner. For example, with distanceX=-8 and distanceY=3, X goes out first
			// and view A accepts Right; dispatchScrollY then gives A the vertical axis with Top.
			if (_firstScroll) {
				_scrollHorizontalPriorityView = null;
				_scrollVerticalPriorityView = null;

				if (Math.abs(distanceX) > Math.abs(distanceY)) {
					retourOne = dispatchScrollX(distanceX, pt);

					retourTwo = dispatchScrollY(distanceY, pt);
				} else {
					retourTwo = dispatchScrollY(distanceY, pt);

					retourOne = dispatchScrollX(distanceX, pt);
				}

				_firstScroll = false;
			}

			// When an owner refuses a step, that axis is dispatched again; if the other axis has
			// an owner, that view takes it back through a new beginGesture, otherwise the list is
			// asked.
			if (_scrollHorizontalPriorityView != null) {

				retourOne = _scrollHorizontalPriorityView.scrollHorizontal(e2, distanceX);

				if (!retourOne) {
					retourOne = dispatchScrollX(distanceX, pt);
				}
			}

			if (_scrollVerticalPriorityView != null) {
				retourTwo = _scrollVerticalPriorityView.scrollVertical(e2, distanceY);

				if (!retourTwo) {
					retourTwo = dispatchScrollY(distanceY, pt);
				}
			}

			return retourOne | retourTwo;
		}
		// Scrolls that trail a pinch are consumed without reaching any view.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A fling goes to one view: the shared owner, or the owner of the only claimed axis; when
		// two different views own the axes, no view gets it.
		if (_scrollHorizontalPriorityView == _scrollVerticalPriorityView &&
				_scrollHorizontalPriorityView != null) {
			_scrollHorizontalPriorityView.fling(velocityX, velocityY);
			return true;
		} else if (_scrollHorizontalPriorityView != null &&
				_scrollVerticalPriorityView == null) {
			_scrollHorizontalPriorityView.fling(velocityX, velocityY);
			return true;
		} else if (_scrollHorizontalPriorityView == null &&
				_scrollVerticalPriorityView != null) {
			_scrollVerticalPriorityView.fling(velocityX, velocityY);
			return true;
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		if (_scalePriorityView != null) {

			// The scale focus is passed in view-local coordinates, unlike beginGesture, which
			// receives screen coordinates.
			return _scalePriorityView.scale(detector.getScaleFactor(),
					detector.getFocusX(), detector.getFocusY());
		}
		return false;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		for (ITouchEventWell view : _viewsWantEvents) {
			boolean retour = view.beginGesture(GestureType.Scale, GestureDirection.None,
					calculatePoint((int) detector.getFocusX(), (int) detector.getFocusY()));
			if (retour) {
				_scalePriorityView = view;
				break;
			}
		}
		// Returns true even when no view claimed the pinch, so the detector keeps calling onScale,
		// which then returns false.
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		if (_scalePriorityView != null) {
			_scalePriorityView.endGesture(GestureType.Scale, GestureDirection.None);
		}
		_scalePriorityView = null;
		isScaleEnded = true;

	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		for (ITouchEventWell view : _viewsWantEvents) {
			if (view != null &&
					view.beginGesture(GestureType.DoubleTap, GestureDirection.None,
							calculatePoint((int) e.getX(), (int) e.getY()))) {
				break;
			}
		}
		// Returns false whether or not a view took the double tap.
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		boolean retour = false;
		// This callback fires only once the detector knows no second tap followed, unlike
		// onSingleTapUp, which fires on every lift.
		if (!isScaleEnded) {
			for (ITouchEventWell view : _viewsWantEvents) {
				if (view == null)
					continue;

				retour = view.beginGesture(GestureType.SingleTapUpConfirmed, GestureDirection.None,
						calculatePoint((int) e.getX(), (int) e.getY()));
				if (retour)
					break;
			}
		}
		return retour;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}
}
