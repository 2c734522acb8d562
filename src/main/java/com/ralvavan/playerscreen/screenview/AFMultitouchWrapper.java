/*
 * Turns a raw multi-pointer MotionEvent stream into pinch callbacks on an OnScaleCustomListener.
 * onTouchEvent ignores single-pointer events, adds a PointerState slot for each new pointer, and
 * records position and velocity samples for the first two pointers. A second finger landing starts
 * a pinch, each move reports the ratio of the new finger distance to the previous one, and a
 * pointer-up with two fingers down ends it. Focus, previous distance and scale factor carry over
 * between events, so one instance must see the whole stream.
 */
package com.ralvavan.playerscreen.screenview;

import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import java.util.ArrayList;

public class AFMultitouchWrapper
{
	@SuppressWarnings("unused")
	private boolean mCurDown;
	/**
	 * Pointer count of the current event, or 0 after ACTION_UP or ACTION_CANCEL; mMaxNumPointers
	 * keeps the highest count this instance has seen.
	 */
	private int mCurNumPointers;
	private int mMaxNumPointers;

	/**
	 * Per-pointer record held in mPointers; mXs and mYs gather every sample, with a NaN entry
	 * where the pointer went up.
	 */
	public static class PointerState {
		private int mCurX;

		private int mCurY;

		private float mCurPressure;

		private float mCurSize;

		private boolean mCurDown;

		private VelocityTracker mVelocity;

		private final ArrayList<Float> mXs = new ArrayList<Float>();
		private final ArrayList<Float> mYs = new ArrayList<Float>();
	}

	private final ArrayList<PointerState> mPointers = new ArrayList<PointerState>();

	private OnScaleCustomListener onScaleListener;

	/**
	 * Creates a wrapper with an initial pointer state.
	 * 
	 */
	public AFMultitouchWrapper()
	{
		PointerState ps = new PointerState();

		// Slot 0 exists from the start, so the first pointer-down needs no growth of the list.
		ps.mVelocity = VelocityTracker.obtain();

		mPointers.add(ps);
	}

	static int getPointerCount(MotionEvent event)
	{
		// Before API 5 the platform has no multi-pointer accessors, so one pointer is assumed.
		if (Build.VERSION.SDK_INT >= 5)
		{
			return event.getPointerCount();
		}

		return 1;
	}

	private float mScaleFactor = 1.0f;
	
	// Changement scale
	private float lastFocusX, lastFocusY;
	/**
	 * Zero means no distance has been measured since the last pinch began.
	 */
	private float lastDistance = 0;


	public void setOnScaleCustomListener(OnScaleCustomListener listener)
	{
		this.onScaleListener = listener;
	}

	public OnScaleCustomListener getListener()
	{
		return onScaleListener;
	}

	public interface OnScaleCustomListener
	{
		void onScaleBegin(float scaleFactor, float focusX, float focusY, Point point1, Point point2);

		void onScaleEvent(float scaleFactor, float focusX, float focusY);

		void onScaleEnd(float scaleFactor, float focusX, float focusY);
	}

	public static Point centerSegment(float x1, float y1, float x2, float y2)
	{
		return new Point((int) ((x1 + x2) / 2f), (int) ((y1 + y2) / 2f));
	}

	public static float distance(float x1, float y1, float x2, float y2)
	{
		float dx = x1 - x2;
		float dy = y1 - y2;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Accepts MotionEvents and dispatches events to a {@link OnScaleCustomListener} when appropriate.
	 * 
	 * <p>
	 * Applications should pass a complete and consistent event stream to this method. A complete and consistent event stream involves all MotionEvents from the initial {@link MotionEvent#ACTION_DOWN} to the final {@link MotionEvent#ACTION_UP} or {@link MotionEvent#ACTION_CANCEL}.
	 * 
	 * @param event
	 *            The event to process
	 * @return true if the event was processed and the detector wants to receive the rest of the MotionEvents in this event stream.
	 */
	public boolean onTouchEvent(MotionEvent event)
	{
		int pointerCount = event.getPointerCount();
		// Single-pointer events are reported as not consumed and change no state.
		if (pointerCount <= 1)
		{
			return false;
		}

		int action = event.getAction();

		int N = mPointers.size();
		final int actionCode = action & MotionEvent.ACTION_MASK;
		if (actionCode == MotionEvent.ACTION_POINTER_DOWN)
		{
			int id = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
			// Add slots until the value from the action bits is a valid position; for example id 3
			// with two slots adds slots 2 and 3.
			while (N <= id)
			{
				PointerState ps = new PointerState();
				ps.mVelocity = VelocityTracker.obtain();
				mPointers.add(ps);
				N++;
			}

			PointerState ps = mPointers.get(id);
			ps.mVelocity = VelocityTracker.obtain();
			ps.mCurDown = true;

			if (mPointers.size() >= 2)
			{
				if (onScaleListener != null)
				{
					// Only the second finger landing starts a pinch; a third finger does not
					// restart it.
					if (pointerCount == 2)
					{
						Point p = centerSegment(
								event.getX(0), event.getY(0),
								event.getX(1), event.getY(1));
						lastFocusX = p.x;
						lastFocusY = p.y;
						// Reset so the first move after the begin only records a baseline
						// distance.
						lastDistance = 0;
						
						Point point1 = new Point((int) event.getX(0), (int) event.getY(0));
						Point point2 = new Point((int) event.getX(1), (int) event.getY(1));
						onScaleListener.onScaleBegin(mScaleFactor, p.x, p.y, point1, point2);
					}
				}
			}
		}

		mCurDown = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
		mCurNumPointers = mCurDown ? pointerCount : 0;
		if (mMaxNumPointers < mCurNumPointers)
		{
			mMaxNumPointers = mCurNumPointers;
		}

		if (mPointers.size() >= 2)
			for (int i = 0; i < 2; i++)
			{
				try
				{
					// The state is looked up by pointer id, but coordinates are read by event
					// index; an id with no slot throws, which is only logged and leaves that
					// pointer unrecorded.
					PointerState ps = mPointers.get(event.getPointerId(i));

					ps.mVelocity.addMovement(event);
					// A unit of 1 gives velocity in pixels per millisecond.
					ps.mVelocity.computeCurrentVelocity(1);

					int NS = event.getHistorySize();
					for (int j = 0; j < NS; j++)
					{
						ps.mXs.add(event.getHistoricalX(i, j));
						ps.mYs.add(event.getHistoricalY(i, j));
					}

					ps.mXs.add(event.getX(i));
					ps.mYs.add(event.getY(i));

					ps.mCurX = (int) event.getX(i);
					ps.mCurY = (int) event.getY(i);
					ps.mCurPressure = event.getPressure(i);
					ps.mCurSize = event.getSize(i);
				}
				catch (Exception e)
				{
					Log.e("AFMultitouchWrapper", e.getMessage());
				}
			}

		if ((actionCode == MotionEvent.ACTION_MOVE) && (mPointers.size() >= 2))
		{
			if (onScaleListener != null)
			{
				// Focus and distance use the positions last stored in slots 0 and 1, not the event
				// directly.
				float sumx = 0;
				float sumy = 0;
				for (int i = 0; i < 2; i++)
				{
					sumx += (float) mPointers.get(i).mCurX;
					sumy += (float) mPointers.get(i).mCurY;
				}

				lastFocusX = sumx / 2f;
				lastFocusY = sumy / 2f;

				float distance = distance(mPointers.get(0).mCurX, mPointers.get(0).mCurY, mPointers.get(1).mCurX, mPointers.get(1).mCurY);

				// The scale factor is relative to the distance of the previous move
				if (lastDistance != 0)
				{
					// Example: fingers move from 100 px apart to 150 px, giving 1.5; the next move
					// compares against 150. On the first move after a begin, the factor keeps its
					// previous value.
					mScaleFactor = distance / lastDistance;
				}

				lastDistance = distance;
				
				onScaleListener.onScaleEvent(mScaleFactor, lastFocusX, lastFocusY);
			}
		}

		if ((actionCode == MotionEvent.ACTION_POINTER_UP) && (mPointers.size() >= 2))
		{
			if (onScaleListener != null)
			{
				if (pointerCount == 2)
				{
					// The lifted pointer is found from the action bits; NaN marks a break in its
					// recorded trace.
					PointerState ps = mPointers.get((action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT);

					ps.mXs.add(Float.NaN);
					ps.mYs.add(Float.NaN);
					ps.mCurDown = false;

					onScaleListener.onScaleEnd(mScaleFactor, lastFocusX, lastFocusY);
				}
			}
		}

		// Every event with two or more pointers is reported as consumed.
		return true;
	}
}
