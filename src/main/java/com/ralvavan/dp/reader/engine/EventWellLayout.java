/*
 * Turns raw touches into gestures and offers each gesture to an ordered list of ITouchEventWell
 * targets; usually the first target that accepts it wins. GlobalGestureListener observers are told
 * whenever a target handles or ends a gesture. Touches go to Android's GestureDetector (one
 * pointer), ScaleGestureDetector and, when enabled, a ClippingGestureDetector (several pointers);
 * their callbacks land back in this same object. Scroll and scale pick "priority" targets that
 * keep receiving the gesture until the last finger lifts or the scale ends. Coordinates pass
 * through calculatePoint, which hands out one shared Point that each call overwrites. One layout
 * exists per Context through getInstance.
 */
package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnDoubleTapListener;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ScaleGestureDetector.OnScaleGestureListener;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureDirection;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainerEventWellListener;
import com.ralvavan.dp.reader.engine.navigation.SubLayoutContainerEventWellListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Constants.Point;
import com.ralvavan.dp.reader.widget.pager.eventwell.PagerLayoutEventWell;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.gesture.ClippingGestureDetector;
import com.ralvavan.utils.gesture.ClippingGestureDetector.OnClippingGestureListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Manage the touch event
 *
 */
public class EventWellLayout extends FrameLayout implements OnScaleGestureListener, OnGestureListener, OnDoubleTapListener, OnClippingGestureListener
{

	/**
	 * Observers only: they are told after a target accepts or ends a gesture, but their return
	 * values play no part in routing.
	 */
	public interface GlobalGestureListener
	{
		void onGestureHandled(ITouchEventWell view, GestureType gestureType, GestureDirection end, Point point);

		void onGestureEnded(ITouchEventWell view, GestureType gestureType, GestureDirection end);
	}

	/**
	 * One layout per Context, created by getInstance and dropped by releaseInstance; the static
	 * map keeps a strong reference to each Context key until then.
	 */
	private static final Map<Context, EventWellLayout> _instances = new HashMap<Context, EventWellLayout>();

	/**
	 * Records which axis the scroll priority search settled on; onScroll uses it to decide whether
	 * a DispatchNotHandled from a priority target forces a new search.
	 */
	public enum ScrollPriorityType
	{
		Horizontal,
		Vertical,
		Pan;
	}

	/**
	 * Log tag.
	 */
	private static final String TAG = "EventWellLayout";

	private static final boolean DEBUG_LOCKS = false;

	/**
	 * One-shot flag set by interceptNextEvent and cleared by onInterceptTouchEvent, so only a
	 * single intercept check returns true.
	 */
	protected boolean _interceptNext;

	/**
	 * Direction of the scroll
	 */
	private GestureDirection _gestureDirectionHorizontal;

	/**
	 * Set by dispatchScrollY from the sign of dY and reset to None by endScroll.
	 */
	private GestureDirection _gestureDirectionVertical;

	/**
	 * Check if the the event well is enable
	 */
	private boolean _isActivated;

	/**
	 * Boolean use for realize a test if the view view is scal or not
	 */
	private boolean _isScaleEnded;

	/**
	 * Point recycle
	 */
	private Point _awesomeCustomPointClass;

	/**
	 * Point recycle
	 */
	private Point _pointRecycle;

	/**
	 * Map location on recycle
	 */
	private int[] _locationOnScreenRecycle;

	/**
	 * The list of views that want events
	 */
	private CopyOnWriteArrayList<ITouchEventWell> _viewsWantEvents;

	/**
	 * List of view at handel global gesture, list can be change
	 */
	private CopyOnWriteArrayList<GlobalGestureListener> _viewHandelGesture;

	/**
	 * Chosen in onScaleBegin, passed on by findEligibleSacleView when it answers
	 * DispatchNotHandled, and cleared in onScaleEnd.
	 */
	private ITouchEventWell _scalePriorityView;

	/**
	 * Scroll owners chosen during onScroll's search and cleared in onTouchEvent on the last
	 * finger's ACTION_UP; after a search both fields point at the same target.
	 */
	private ITouchEventWell _scrollVerticalPriorityView;

	private ITouchEventWell _scrollHorizontalPriorityView;

	/**
	 * Snapshots taken before a new search; onScroll compares them with the new choice to decide
	 * whether a pending restore is dropped.
	 */
	private ITouchEventWell _previousHorizontalPriorityView;

	private ITouchEventWell _previousVerticalPriorityView;

	/**
	 * The event last seen by onDoubleTapEvent; onDown skips dispatch when it gets that same
	 * object, then clears the field.
	 */
	private MotionEvent _lastDoubleTapEvent;

	/**
	 * Simple Gesture Detector
	 */
	private GestureDetector _gestureDetector;

	/**
	 * Scale Detector
	 */
	private ScaleGestureDetector _scaleDetector;

	/**
	 * Clipping Detector
	 */
	private ClippingGestureDetector _clippingDetector;
	
	/**
	 * Null until the first successful priority search; while null, onScroll's axis checks are all
	 * false, so DispatchNotHandled triggers no new search.
	 */
	private ScrollPriorityType _scrollPriorityType;
	
	/**
	 * When true, the next onScroll searches for new priority targets; it is set at construction,
	 * by endScroll, and when a priority target passes the scroll on.
	 */
	private boolean _needInitPriorityView;
	
	/**
	 * Keeps onScroll searching on every event after a hand-off, until the choice changes or the
	 * horizontal owner is not a LayoutContainerEventWellListener.
	 */
	private boolean _needToRestoreGesture;

	/**
	 * Static, so the setting applies to every instance, including layouts already created.
	 */
	private static boolean sEnableClippingGesture = false;

	/**
	 * The map location of the point derives from what defined by the client.
	 */
	private boolean _positionfromScreen;

	/**
	 * Constructor
	 *
	 * @param context Context
	 */
	public EventWellLayout(Context context)
	{
		super(context);

		_interceptNext = false;
		_gestureDirectionHorizontal = GestureDirection.None;
		_gestureDirectionVertical = GestureDirection.None;
		_isActivated = true;
		_isScaleEnded = false;
		_awesomeCustomPointClass = new Constants.Point();
		_pointRecycle = new Point();
		_locationOnScreenRecycle = new int[2];
		_viewsWantEvents = new CopyOnWriteArrayList<ITouchEventWell>();
		_viewHandelGesture = new CopyOnWriteArrayList<GlobalGestureListener>();
		_scalePriorityView = null;
		_scrollHorizontalPriorityView = null;
		_scrollVerticalPriorityView = null;
		_lastDoubleTapEvent = null;

		// The same object gets both the basic and the double-tap callbacks, so onDown,
		// onDoubleTapEvent and the others all arrive here.
		_gestureDetector = new GestureDetector(context, this);
		_gestureDetector.setOnDoubleTapListener(this);

		_scaleDetector = new ScaleGestureDetector(getContext(), this);

		_clippingDetector = new ClippingGestureDetector(getContext(), this, this);

		// Starts true so the first onScroll of the first gesture searches for priority targets.
		_needInitPriorityView = true;
		_positionfromScreen = false;

		buildUI();
	}

	/**
	 * Lookup uses the Context's equals/hashCode; the same Context gets the same layout back until
	 * releaseInstance removes it.
	 */
	public static EventWellLayout getInstance(Context context)
	{
		EventWellLayout eventWellLayout = _instances.get(context);
		if (eventWellLayout == null)
		{
			eventWellLayout = new EventWellLayout(context);

			_instances.put(context, eventWellLayout);
		}

		return eventWellLayout;
	}

	/**
	 * Set to <b>true</b> to enable clipping gesture with stylus. <br>
	 * Set to <b>false</b> to disable clipping gesture with stylus. <br>
	 *
	 * @param clippingGestureEnable {@link Boolean}
	 */
	public static void enableClippingGesture(boolean clippingGestureEnable)
	{
		// Read on each multi-pointer event in onTouchEvent, so a change takes effect from the next
		// event.
		sEnableClippingGesture = clippingGestureEnable;
	}

	/**
	 * Check if clipping gesture is enable??
	 *
	 * @return {@link Boolean}
	 */
	public static boolean isClippingGestureEnable()
	{
		return sEnableClippingGesture;
	}

	/**
	 * Only unregisters the layout: it keeps working, and the next getInstance for this Context
	 * builds a new one.
	 */
	public void releaseInstance()
	{
		_instances.remove(getContext());
	}

	private void buildUI()
	{
		setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Add the view in the order
	 *
	 * @param gestureViews List of IGestureView
	 */
	public void setViewToReceiveEventsInOrder(List<ITouchEventWell> gestureViews)
	{
		// Copies the list, so later changes to the caller's list do not affect routing; index 0 is
		// offered a gesture first in most dispatch loops.
		_viewsWantEvents = new CopyOnWriteArrayList<ITouchEventWell>(gestureViews);
	}

	/**
	 * Add a new gestureView, this view is inserted at the last position
	 *
	 * @param gestureView IGestureView
	 */
	public void addViewLastToReceiveEvents(ITouchEventWell gestureView)
	{
		// Nulls are ignored; an appended target is offered gestures last.
		if (gestureView != null)
		{
			_viewsWantEvents.add(gestureView);
		}
	}

	/**
	 * Add a new gestureView at the first position
	 *
	 * @param gestureView IGestureView
	 */
	public void addViewToReceiveEvents(ITouchEventWell gestureView)
	{
		// Index 0 makes this target the first one offered most gestures.
		if (gestureView != null)
			_viewsWantEvents.add(0, gestureView);
	}

	/**
	 * Add a new gestureView at the position
	 *
	 * @param gestureView IGestureView
	 */
	public void addViewToReceiveEvents(int position, ITouchEventWell gestureView)
	{
		// The position must lie in 0..size, or the list's add throws IndexOutOfBoundsException.
		if (gestureView != null)
			_viewsWantEvents.add(position, gestureView);
	}

	/**
	 * Check if the view has a view to received list.
	 *
	 * @param gestureView {@link ITouchEventWell}
	 *
	 * @return {@link Boolean}
	 */
	public boolean hasViewToReceiveEvents(ITouchEventWell gestureView)
	{
		return _viewsWantEvents.contains(gestureView);
	}

	/**
	 * Get the position of the gesture view in the list, 0 if the view is null
	 *
	 * @param gestureView IGestureView
	 */
	public int getViewToReceiveEventPosition(ITouchEventWell gestureView)
	{
		// An absent view gives -1 from indexOf, but a null view gives 0, the same as the first
		// entry.
		if (gestureView != null)
		{
			return _viewsWantEvents.indexOf(gestureView);
		}
		return 0;
	}

	/**
	 * Add a gestureview before the other view
	 *
	 * @param newGestureView            IGestureView
	 * @param previousViewGestureWanted IGestureView
	 */
	public void addViewToReceiveEventsBeforeView(ITouchEventWell newGestureView, ITouchEventWell previousViewGestureWanted)
	{
		// Inserting takes the reference view's index, which pushes it one place later; e.g. [A,B]
		// with N before B gives [A,N,B], and if the reference is not found the result is [N,A,B].
		int indexPreviousViewGesture = _viewsWantEvents.indexOf(previousViewGestureWanted);
		if (newGestureView != null)
		{
			if (indexPreviousViewGesture != -1)
				_viewsWantEvents.add(indexPreviousViewGesture, newGestureView);
			else
				_viewsWantEvents.add(0, newGestureView);
		}
	}

	public void removeViewToReceiveEvents(ITouchEventWell gestureView)
	{
		_viewsWantEvents.remove(gestureView);
	}

	/**
	 * remove drops the first occurrence, which sits at oldViewIndex, so adding at that index keeps
	 * the replacement in the same place; an absent old view leaves the list unchanged.
	 */
	public void replaceViewToReceiveEvents(ITouchEventWell oldVieww, ITouchEventWell newView)
	{
		int oldViewIndex = _viewsWantEvents.indexOf(oldVieww);

		if (oldViewIndex != -1)
		{
			_viewsWantEvents.remove(oldVieww);
			_viewsWantEvents.add(oldViewIndex, newView);
		}

	}

	/**
	 * Remove all the view
	 */
	public void clearViewToReceiveEvents()
	{
		_viewsWantEvents.clear();
	}

	/**
	 * Add a view to container who handel a gesture
	 *
	 * @param gestureListener GlobalGestureListener
	 */
	public void addViewToHandelGesture(GlobalGestureListener gestureListener)
	{
		// Nulls are ignored, but duplicates are kept and are then notified once per entry.
		if (gestureListener != null)
			_viewHandelGesture.add(gestureListener);
	}

	/**
	 * Remove a view to container who handel a gesture
	 *
	 * @param gestureListener GlobalGestureListener
	 */
	public void removeViewToHandelGesture(GlobalGestureListener gestureListener)
	{
		_viewHandelGesture.remove(gestureListener);
	}

	/**
	 * Invoque that after take a gesture and actually
	 *
	 * @param iTouchEventWell The {@link ITouchEventWell} element catch and handel the event
	 * @param type            The type of the {@link GestureType} element
	 * @param mDirection      direction ith defined in {@link GestureDirection} by calculted  selectioned point
	 */
	public void performOnGestureHandled(ITouchEventWell iTouchEventWell, GestureType type, GestureDirection mDirection, Point point)
	{
		// The copy-on-write list iterates over a snapshot, so listeners added or removed inside a
		// callback do not change this loop.
		for (GlobalGestureListener gLobalListener : _viewHandelGesture)
		{
			gLobalListener.onGestureHandled(iTouchEventWell, type, mDirection, point);
		}
	}

	/**
	 * Invoke that after the end of gesture used
	 *
	 * @param iTouchEventWell The {@link ITouchEventWell} element catch and handel the event
	 * @param type            The type of the {@link GestureType} element
	 * @param mDirection      direction ith defined in {@link GestureDirection} by calculted  selectioned point
	 */
	public void performOnGestureEnded(ITouchEventWell iTouchEventWell, GestureType type, GestureDirection mDirection)
	{
		for (GlobalGestureListener gLobalListener : _viewHandelGesture)
		{
			gLobalListener.onGestureEnded(iTouchEventWell, type, mDirection);
		}

	}

	/**
	 * Desactivate the event well, it's not receive event
	 */
	public void desactivate()
	{
		// While inactive, onTouchEvent dispatches nothing and only ends any scroll in progress;
		// onClippingGesture calls this itself.
		_isActivated = false;
	}

	/**
	 * Activate the event well, it's take event
	 */
	public void activate()
	{
		_isActivated = true;
	}

	/**
	 * Define the point of reference.
	 *
	 * @param isLocationOnScreen {@link Boolean}
	 */
	public void setPositionFromScreen(boolean isLocationOnScreen)
	{
		// When true, calculatePoint adds this layout's screen position, so targets get screen
		// coordinates.
		_positionfromScreen = isLocationOnScreen;
	}

	/**
	 * Hit test for a widget that sits inside the list: only targets at lower indices than the
	 * widget are asked isContainsGesture, walking back from just before it; e.g. in [A,B,W,C], C
	 * is skipped and B then A are checked. The widget-local touch is moved by the widget's screen
	 * position before calculatePoint.
	 */
	public boolean handleEventByAnotherLayoutElement(LayoutElementEventWellListener<?> widget, MotionEvent motionEvens)
	{
		widget.getLayoutElement().getLocationOnScreen(_locationOnScreenRecycle);
		final Point pointClicked = calculatePoint(_locationOnScreenRecycle[0] + (int) motionEvens.getX(), _locationOnScreenRecycle[1]
				+ (int) motionEvens.getY());

		// get the view before use from highest to lowest.
		boolean viewFounded = false;
		boolean bGestureHandled = false;
		for (int i = _viewsWantEvents.size() - 1; i >= 0 && !bGestureHandled; i--)
		{
			ITouchEventWell currentView = _viewsWantEvents.get(i);

			if (currentView != null && widget == currentView)
			{
				viewFounded = true;
			}
			else if (viewFounded)
			{
				bGestureHandled = currentView.isContainsGesture(pointClicked);

				if (bGestureHandled)
				{
					// we found it. Stop here.
					break;
				}
			}
		}

		return bGestureHandled;
	}
	
	public void onBridgeTouchEvent(LayoutElementEventWellListener<?> widget, MotionEvent motionEvens)
	{
		// Moves the caller's MotionEvent in place by the widget's screen position, then runs it
		// through the normal onTouchEvent path.
		widget.getLayoutElement().getLocationOnScreen(_locationOnScreenRecycle);
		motionEvens.offsetLocation(_locationOnScreenRecycle[0], _locationOnScreenRecycle[1]);
		onTouchEvent(motionEvens);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean bGesture = false;

		if (_isActivated)
		{
			try
			{
				// Events with several pointers never reach the GestureDetector, so pinches produce
				// no taps or scrolls from it.
				if (event.getPointerCount() > 1)
				{
					bGesture = _scaleDetector.onTouchEvent(event);

					if (sEnableClippingGesture)
					{
						bGesture |= _clippingDetector.onTouchEvent(event);
					}
				}
				else if (event.getPointerCount() == 1)
				{
					bGesture = _gestureDetector.onTouchEvent(event);
					// The flag is cleared only after the GestureDetector has seen the event, so
					// callbacks fired by the first single-pointer event after a pinch, such as the
					// final ACTION_UP, still see it set.
					if (_isScaleEnded)
						_isScaleEnded = false;
				}

				// touchUp must run before the priority fields are cleared, because it offers
				// TouchUp to those targets first.
				if (event.getPointerCount() == 1 && event.getAction() == MotionEvent.ACTION_UP)
				{
					endScroll();
					touchUp(calculatePoint(event.getX(), event.getY()));
					_scrollHorizontalPriorityView = null;
					_scrollVerticalPriorityView = null;
				}

			}
			catch (Exception e)
			{
				// An exception from a detector or a target is logged and swallowed, and whatever
				// bGesture held so far is returned.
				Log.e(TAG, e.toString());
				e.printStackTrace();
			}
		}
		else
		{
			// Even when inactive, a scroll in progress is ended so its targets get endGesture.
			if (_isScaleEnded)
				_isScaleEnded = false;
			endScroll();
		}
		return bGesture;
	}

	/**
	 * The priority target, horizontal before vertical, gets TouchUp first, and its answer does not
	 * stop the loop; the loop then offers the other targets in order, stopping at the first that
	 * accepts, so up to two targets may handle one release.
	 */
	public void touchUp(Point pointSelected)
	{

		if (_scrollHorizontalPriorityView != null)
		{
			boolean bGestureDetected = _scrollHorizontalPriorityView.beginGesture(GestureType.TouchUp, _gestureDirectionHorizontal,
					pointSelected);
			if (bGestureDetected)
			{
				performOnGestureHandled(_scrollHorizontalPriorityView, GestureType.TouchUp, _gestureDirectionHorizontal, pointSelected);
			}
		}
		else if (_scrollVerticalPriorityView != null)
				{
			boolean bGestureDetected = _scrollVerticalPriorityView.beginGesture(GestureType.TouchUp, _gestureDirectionVertical, pointSelected);
			if (bGestureDetected)
					{
				performOnGestureHandled(_scrollVerticalPriorityView, GestureType.TouchUp, _gestureDirectionVertical, pointSelected);
					}
				}

		for (ITouchEventWell view : _viewsWantEvents)
		{
			// don't have to check the view if already set to the scrollpriority View.
			if (view != null && view != _scrollHorizontalPriorityView && view != _scrollVerticalPriorityView)
			{
				boolean bGestureDetected = view.beginGesture(GestureType.TouchUp, GestureDirection.None, pointSelected);
				{
					if (bGestureDetected)
					{
						performOnGestureHandled(view, GestureType.TouchUp, GestureDirection.None, pointSelected);
						break;
					}
				}
			}
		}
	}

	@Override
	public boolean onDown(MotionEvent event)
	{
		// On a second tap GestureDetector passes the same event object to onDoubleTapEvent and
		// then to onDown, so that down is not dispatched again.
		if (_lastDoubleTapEvent != event)
		{
			final Point p = calculatePoint((int)event.getX(), (int)event.getY());

			boolean bGestureCatch = false;
			for (ITouchEventWell v : _viewsWantEvents)
			{
				if (v != null)
				{
					// After one target accepts OnDown, only LayoutContainerEventWellListener
					// targets are still offered it, so several containers can each accept the same
					// down.
					if (!bGestureCatch || v instanceof LayoutContainerEventWellListener)
					{
						if (v.beginGesture(GestureType.OnDown, GestureDirection.None, p))
						{
							bGestureCatch = true;
							performOnGestureHandled(v, GestureType.OnDown, GestureDirection.None, p);
						}
					}
				}
			}
		}
		else
		{
			_lastDoubleTapEvent = null;
		}
		// Always true so GestureDetector keeps tracking the sequence and later sends scroll, fling
		// and tap callbacks.
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event)
	{
		boolean bGestureDetected = false;
		// Skipped while a pinch has just ended, so lifting the last finger of a pinch does not
		// count as a tap.
		if (!_isScaleEnded)
		{
			final Point pointSelected = calculatePoint((int)event.getX(), (int)event.getY());

			for (ITouchEventWell currentView : _viewsWantEvents)
			{
				if (currentView != null)
				{
					bGestureDetected = currentView.beginGesture(GestureType.SingleTapUp, GestureDirection.None, pointSelected);

					if (bGestureDetected)
					{
						performOnGestureHandled(currentView, GestureType.SingleTapUp, GestureDirection.None, pointSelected);
						break;
					}
				}
			}
		}
		return bGestureDetected;
	}

	public void endScroll()
	{
    	// The priority fields are not cleared here; onTouchEvent does that after touchUp, and the
    	// next onScroll searches again because of this flag.
    	_needInitPriorityView = true;
    	
		if (_scrollHorizontalPriorityView != null)
		{
			_scrollHorizontalPriorityView.endGesture(GestureType.ScrollHorizontal, _gestureDirectionHorizontal);
			performOnGestureEnded(_scrollHorizontalPriorityView, GestureType.ScrollHorizontal, _gestureDirectionHorizontal);
		}

		if (_scrollVerticalPriorityView != null)
		{
			_scrollVerticalPriorityView.endGesture(GestureType.ScrollVertical, _gestureDirectionVertical);
			performOnGestureEnded(_scrollHorizontalPriorityView, GestureType.ScrollVertical, _gestureDirectionHorizontal);
		}


		_gestureDirectionHorizontal = GestureDirection.None;
		_gestureDirectionVertical = GestureDirection.None;

	}

	/**
	 * GestureDetector's distance is previous minus current position, so a negative dX (e.g. -12)
	 * means the finger moved right and gives Right.
	 */
	public boolean dispatchScrollX(float dX, Point point)
	{
		boolean bGestureDetected = false;

		_gestureDirectionHorizontal = GestureDirection.None;

		if (dX < 0)
			_gestureDirectionHorizontal = GestureDirection.Right;
		else if (dX > 0)
			_gestureDirectionHorizontal = GestureDirection.Left;

		// Cleared before the search, so if no target accepts, no horizontal owner is left.
		_scrollHorizontalPriorityView = null;

		// specific case for pager, if the scroll is done on the pager, dispatch to him first.
		if (_scrollVerticalPriorityView != null && _scrollVerticalPriorityView instanceof PagerLayoutEventWell)
		{
			_scrollHorizontalPriorityView = _scrollVerticalPriorityView;
			if (_scrollHorizontalPriorityView.beginGesture(GestureType.ScrollHorizontal, _gestureDirectionHorizontal, point))
				performOnGestureHandled(_scrollHorizontalPriorityView, GestureType.ScrollHorizontal, _gestureDirectionHorizontal, point);
			bGestureDetected = true;
		}

		if (_scrollHorizontalPriorityView == null)
		{
			for (final ITouchEventWell gestureView : _viewsWantEvents)
			{
				if (gestureView != null)
				{
					bGestureDetected = gestureView.beginGesture(GestureType.ScrollHorizontal, _gestureDirectionHorizontal, point);
					if (bGestureDetected)
					{
						_scrollHorizontalPriorityView = gestureView;
						performOnGestureHandled(_scrollHorizontalPriorityView, GestureType.ScrollHorizontal, _gestureDirectionHorizontal, point);
						break;
					}
				}
			}
		}

		return bGestureDetected;
	}

	/**
	 * As in dispatchScrollX, a negative dY means the finger moved down and gives Bottom.
	 */
	public boolean dispatchScrollY(float dY, Point point)
	{
		boolean bGestureDetected = false;

		_gestureDirectionVertical = GestureDirection.None;

		if (dY < 0)
			_gestureDirectionVertical = GestureDirection.Bottom;
		else if (dY > 0)
			_gestureDirectionVertical = GestureDirection.Top;

		// specific case for pager, if the scroll is done on the pager, dispatch to him first.
		_scrollVerticalPriorityView = null;
		if (_scrollHorizontalPriorityView != null && _scrollHorizontalPriorityView instanceof PagerLayoutEventWell)
		{
			_scrollVerticalPriorityView = _scrollHorizontalPriorityView;
			if (_scrollVerticalPriorityView.beginGesture(GestureType.ScrollVertical, _gestureDirectionVertical, point))
                performOnGestureHandled(_scrollVerticalPriorityView, GestureType.ScrollVertical, _gestureDirectionVertical, point);
			bGestureDetected = true;
		}

		// if it's a top-level layout container that is not zoomed, it also takes the vertical scroll.
		if (_scrollHorizontalPriorityView != null && (_scrollHorizontalPriorityView instanceof LayoutContainerEventWellListener)
				&& !(_scrollHorizontalPriorityView instanceof SubLayoutContainerEventWellListener)
				&& ((LayoutContainerEventWellListener)_scrollHorizontalPriorityView).getLayoutContainer().getScale() == 1.0)
		{
			_scrollVerticalPriorityView = _scrollHorizontalPriorityView;
			if (_scrollVerticalPriorityView.beginGesture(GestureType.ScrollVertical, _gestureDirectionVertical, point))
			{
				performOnGestureHandled(_scrollVerticalPriorityView, GestureType.ScrollVertical, _gestureDirectionVertical, point);
			}
			bGestureDetected = true;
		}

		if (_scrollVerticalPriorityView == null)
		{
			for (final ITouchEventWell gestureView : _viewsWantEvents)
			{
				if (gestureView != null)
				{
					bGestureDetected = gestureView.beginGesture(GestureType.ScrollVertical, _gestureDirectionVertical, point);
					if (bGestureDetected)
					{
						_scrollVerticalPriorityView = gestureView;
						performOnGestureHandled(_scrollVerticalPriorityView, GestureType.ScrollVertical, _gestureDirectionVertical, point);
						break;
					}
				}
			}
		}

		return bGestureDetected;
	}

	/**
	 * The search runs only when a new scroll starts or a hand-off is pending; afterwards every
	 * event goes straight to the owners, so a target that owns both axes gets both
	 * scrollHorizontal and scrollVertical on each event.
	 */
	@Override
	public boolean onScroll(MotionEvent firstEvent, MotionEvent currentEvent, float dX, float dY)
	{
		boolean bGestureDetected = false;
		if (!_isScaleEnded)
		{
			final Point point = calculatePoint(currentEvent.getX(), currentEvent.getY());
			if (_needInitPriorityView || _needToRestoreGesture)
			{
					// store the value of previous horizontal / vertical scroll priority view.
					_previousHorizontalPriorityView = _scrollHorizontalPriorityView;
					_previousVerticalPriorityView = _scrollVerticalPriorityView;
					
					// init.
					_scrollHorizontalPriorityView = null;
					_scrollVerticalPriorityView = null;

					// real scroll on the major axis first to dispatch events.
					if (Math.abs(dX) > Math.abs(dY))
					{
						bGestureDetected = findViewForScrollHPriority(point, dX, dY);
					}
					else
					{
						bGestureDetected = findViewForScrollVPriority(point, dX, dY);
					}
					
					// If we have to restore the gesture.
					if (!_needInitPriorityView && 
						(_previousHorizontalPriorityView != _scrollHorizontalPriorityView || _previousVerticalPriorityView != _scrollVerticalPriorityView))
						_needToRestoreGesture = false;
					
					
					if (_needToRestoreGesture
							&& !(_scrollHorizontalPriorityView instanceof LayoutContainerEventWellListener))
					{
						_needToRestoreGesture = false;
					}
					
					_needInitPriorityView = false;
			}

			if (_scrollHorizontalPriorityView != null)
			{
				ITouchEventWell.GestureReturn gestureReturn = _scrollHorizontalPriorityView.scrollHorizontal(currentEvent, dX);

				// A hand-off is requested only when the owner refuses on the axis the search
				// chose, or on either axis when the type is Pan; a refusal on the other axis is
				// ignored.
				if (gestureReturn == ITouchEventWell.GestureReturn.DispatchNotHandled
						&& (_scrollPriorityType == ScrollPriorityType.Horizontal || _scrollPriorityType == ScrollPriorityType.Pan))
				{
					_needInitPriorityView = true;
					_needToRestoreGesture = true;
				}
			}
			if (_scrollVerticalPriorityView != null)
			{
				ITouchEventWell.GestureReturn gestureReturn = _scrollVerticalPriorityView.scrollVertical(currentEvent, dY);
				if (gestureReturn == ITouchEventWell.GestureReturn.DispatchNotHandled
						&& (_scrollPriorityType == ScrollPriorityType.Vertical || _scrollPriorityType == ScrollPriorityType.Pan))
				{
					_needInitPriorityView = true;
					_needToRestoreGesture = true;
				}
			}

		}
		else
			return true;

		return bGestureDetected;
	}

	/**
	 * Tries horizontal and falls back to vertical; whichever target wins is copied into the other
	 * field so one target owns both axes, which onFling relies on. If neither accepts, both fields
	 * stay null and the type is left as it was.
	 */
	private boolean findViewForScrollHPriority(final Point point, float dX, float dY)
	{
		boolean bGestureDetected;
		bGestureDetected = dispatchScrollX(dX, point);

		if (!bGestureDetected)
		{
			bGestureDetected = dispatchScrollY(dY, point);
			
			if (bGestureDetected)
			{
				_scrollPriorityType = ScrollPriorityType.Vertical;
				_scrollHorizontalPriorityView = _scrollVerticalPriorityView;
			}
		}
		else
		{
			_scrollPriorityType = ScrollPriorityType.Horizontal;
			_scrollVerticalPriorityView = _scrollHorizontalPriorityView;
		}
		
		return bGestureDetected;
	}
	
	/**
	 * Mirror of findViewForScrollHPriority, trying vertical first and falling back to horizontal.
	 */
	private boolean findViewForScrollVPriority(final Point point, float dX, float dY)
	{
		boolean bGestureDetected = false;
		bGestureDetected = dispatchScrollY(dY, point);

		if (!bGestureDetected)
		{
			bGestureDetected = dispatchScrollX(dX, point);
			
			if (bGestureDetected)
			{
				_scrollPriorityType = ScrollPriorityType.Horizontal;
				_scrollVerticalPriorityView = _scrollHorizontalPriorityView;
			}
		}
		else
		{
			_scrollPriorityType = ScrollPriorityType.Vertical;
			_scrollHorizontalPriorityView = _scrollVerticalPriorityView;
		}
		
		return bGestureDetected;
	}

	@Override
	public void onLongPress(MotionEvent event)
	{
		Point pointSelected = calculatePoint(event.getX(), event.getY());
		// The first target that accepts LongPress is the only one that gets it.
		for (final ITouchEventWell gestureView : _viewsWantEvents)
		{
			if (gestureView != null)
			{
				boolean bGestureDetected = gestureView.beginGesture(GestureType.LongPress, ITouchEventWell.GestureDirection.None, pointSelected);
				if (bGestureDetected)
				{
					performOnGestureHandled(gestureView, GestureType.LongPress, ITouchEventWell.GestureDirection.None, pointSelected);
					break;
				}
			}
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		boolean consumeFling = false;

		// A fling is forwarded only when a single target owns both scroll axes, and is then
		// reported as consumed.
		if (_scrollHorizontalPriorityView == _scrollVerticalPriorityView && _scrollHorizontalPriorityView != null)
		{
			_scrollHorizontalPriorityView.fling(e1, e2, velocityX, velocityY);
			consumeFling = true;
		}

		return consumeFling;
	}

	@Override
	public void onShowPress(MotionEvent event)
	{

	}

	// #### SCALE

	@Override
	public boolean onScale(ScaleGestureDetector detector)
	{
		// If the owner answers DispatchNotHandled, the scale passes to the next willing target
		// after it and the same factor is applied there. Returning false, as happens when there is
		// no owner, makes ScaleGestureDetector keep accumulating the factor rather than resetting
		// it.
		boolean bScaleCatch = false;
		if (_scalePriorityView != null)
		{
			ITouchEventWell.GestureReturn scaleReturn = _scalePriorityView.scale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
			if (scaleReturn == ITouchEventWell.GestureReturn.DispatchNotHandled)
			{
				_scalePriorityView = findEligibleSacleView(detector, _scalePriorityView);
				scaleReturn = ITouchEventWell.GestureReturn.NotHandled;
				if (_scalePriorityView != null)
					scaleReturn = _scalePriorityView.scale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
			}

			if (scaleReturn != ITouchEventWell.GestureReturn.NotHandled)
			{
				bScaleCatch = true;
			}
		}

		return bScaleCatch;
	}

	/**
	 * Only targets after the given one in the list are offered Scale; the first that accepts is
	 * returned. The result is null when the given target is absent or last, or when nobody
	 * accepts.
	 */
	public ITouchEventWell findEligibleSacleView(ScaleGestureDetector detector, ITouchEventWell scalePriorityView)
	{
		boolean foundRightElement = false;

		final Point point = calculatePoint(detector.getFocusX(), detector.getFocusY());

		for (final ITouchEventWell gestureView : _viewsWantEvents)
		{
			if (foundRightElement)
			{
				boolean bGestureDetected = gestureView.beginGesture(GestureType.Scale, GestureDirection.None, point);
				if (bGestureDetected)
				{
					performOnGestureHandled(gestureView, GestureType.Scale, GestureDirection.None, point);
					return gestureView;
				}
			}
			else if (scalePriorityView == gestureView)
			{
				foundRightElement = true;
			}
		}

		return null;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector)
	{
        boolean bGestureDetected = false;

		final Point point = calculatePoint(detector.getFocusX(), detector.getFocusY());
		for (final ITouchEventWell gestureView : _viewsWantEvents)
		{
			bGestureDetected = gestureView.beginGesture(GestureType.Scale, GestureDirection.None, point);
			if (bGestureDetected)
			{
				performOnGestureHandled(gestureView, GestureType.Scale, GestureDirection.None, point);
				_scalePriorityView = gestureView;
				break;
			}
		}
        // Always true so the detector carries on with onScale even when no target accepted;
        // onScale then returns false for each event.
        return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector)
	{
        if (_scalePriorityView != null)
        {
			_scalePriorityView.endGesture(GestureType.Scale, GestureDirection.None);
			performOnGestureEnded(_scalePriorityView,GestureType.Scale, _gestureDirectionHorizontal);
			
		}
		_scalePriorityView = null;

		// Makes tap and scroll callbacks ignore input until onTouchEvent sees the next
		// single-pointer event.
		_isScaleEnded = true;

	}

	@Override
	public boolean onDoubleTap(MotionEvent e)
	{
		Point pointSelected = calculatePoint(e.getX(), e.getY());

		boolean bGestureDetected = false;
		for (final ITouchEventWell gestureView : _viewsWantEvents)
		{
			if (gestureView != null)
			{
				bGestureDetected = gestureView.beginGesture(GestureType.DoubleTap, ITouchEventWell.GestureDirection.None, pointSelected);
				if (bGestureDetected)
				{
					performOnGestureHandled(gestureView, GestureType.DoubleTap, ITouchEventWell.GestureDirection.None, pointSelected);
					break;
				}
			}
		}

		return bGestureDetected;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e)
	{
		// Records the event so the onDown that follows with the same object is skipped; returning
		// false leaves the event unconsumed.
		eventNotPerformedByOnDown(e);
		return false;
	}

	private void eventNotPerformedByOnDown(MotionEvent e)
	{
		_lastDoubleTapEvent = e;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent event)
	{
		boolean bGestureDetected = false;
		// As in onSingleTapUp, a confirmed tap straight after a pinch is ignored.
		if (!_isScaleEnded)
		{
			Point pointSelected = calculatePoint(event.getX(), event.getY());

			// get the view before use from highest to lowest.
			for (final ITouchEventWell gestureView : _viewsWantEvents)
			{
				if (gestureView != null)
				{
					bGestureDetected = gestureView.beginGesture(GestureType.SingleTapUpConfirmed, GestureDirection.None, pointSelected);
					if (bGestureDetected)
					{
						performOnGestureHandled(gestureView, GestureType.SingleTapUpConfirmed, GestureDirection.None, pointSelected);
						break;
					}
				}
			}

		}

		return bGestureDetected;
	}

	/**
	 * Calculate the point form the reset of the parent call.
	 *
	 * @param clickedX {@link Float} Coordinate X.
	 * @param clickedY {@link Float} Coordinate Y.
	 *
	 * @return {@link Point}
	 */
	public Point calculatePoint(float clickedX, float clickedY)
	{
		_pointRecycle.x = clickedX;
		_pointRecycle.y = clickedY;

		if (_positionfromScreen)
		{
			getLocationOnScreen(_locationOnScreenRecycle);

			_pointRecycle.x += _locationOnScreenRecycle[0];
			_pointRecycle.y += _locationOnScreenRecycle[1];
		}

		return _pointRecycle;
	}

	@Override
	public void onClippingGesture(final Rect selectedRect)
	{
		// Sends the selected rectangle to every OnClippingRequest listener through
		// DispatchListenersManager; the layout then stops handling touches until activate() is
		// called.
		DispatchListenersManager.getInstance().perform(new DispatchEvent<OnClippingRequest>(OnClippingRequest.class)
		{
			@Override
			public void dispatch(OnClippingRequest listener)
			{
				listener.requestClippingTool(selectedRect);
			}
		});

		desactivate();
	}

	public void interceptNextEvent()
	{
		_interceptNext = true;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// When armed, the layout takes the touch stream from its children once and clears the
		// flag.
		if (_interceptNext)
		{
			_interceptNext = false;
			return true;
		}
		
		return super.onInterceptTouchEvent(ev);
	}

	@Nullable
    public ITouchEventWell wouldGestureBeHandled(final float x, final float y)
    {
		// Uses its own Point so the shared one from calculatePoint is left alone; x and y go in
		// raw, without the screen offset applied by calculatePoint.
		this._awesomeCustomPointClass.x = x;
		this._awesomeCustomPointClass.y = y;
        
        //Get the view before use from highest to lowest.
        for (ITouchEventWell gestureView : _viewsWantEvents) 
        {
        	// Hit test only: no beginGesture call and no listener notification; the first target
        	// in list order that contains the point is returned.
        	if (gestureView.isContainsGesture(_awesomeCustomPointClass))
        	{
        		return gestureView;
        	}
        }

        return null;
    }

}
