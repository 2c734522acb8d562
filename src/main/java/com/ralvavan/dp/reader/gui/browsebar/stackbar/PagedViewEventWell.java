package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.easing.Easing;
import com.ralvavan.utils.AnimationMultiple;

/**
 * PagedViewEventWell can be considered as an extension of the
 * {@link PagedView}. it implements the {@link ITouchEventWell} so the
 * PagedView can respond to multiple kind of gestures.
 * 
 */
public class PagedViewEventWell extends PagedView implements ITouchEventWell
{

	protected boolean _lockScroll = false;

	private GestureType _lastGestureType;

	public PagedViewEventWell(Context context)
	{
		super(context);

		// The scroll animation uses a back-out easing, so a snap or fling may overshoot the target
		// page slightly before settling.
		mScrollAnimation = new AnimationMultiple();
		mScrollAnimation.addAnimationMultipleListener(this);
		mScrollAnimation.setAnimationEasing(Easing.BACK_OUT);
	}

	public void setLockScroll(boolean value)
	{
		this._lockScroll = value;
	}

	/**
	 * this will return true if it's the specified orientation's methods that
	 * respond to the gestures, or if a tap hit an item.
	 */
	@Override
	public boolean beginGesture(GestureType gestureType, GestureDirection gestureDirection, Constants.Point downPoint)
	{
		// without this, there is no way to differentiate the event we send
		// from the one that are send to us. we know that every events that are
		// handled here must occur inside this view

		int[] location = new int[2];
		getLocationOnScreen(location);
		Rect rect = new Rect(location[0], location[1], location[0] + getWidth(), location[1] + getHeight());
		// A down point outside this view's on-screen rectangle means the gesture belongs to
		// another view, so it is refused before any state changes.
		if (!rect.contains((int) downPoint.x, (int) downPoint.y))
		{
			return false;
		}

		if (gestureType == GestureType.OnDown)
		{// to stop the scroll if it is scrolling
			if (!mScroller.isFinished())
			{
				mScroller.forceFinished(true);
				mHandler.removeCallbacks(mScrollerRunnable);
			}
			if (mScrollAnimation != null && mScrollAnimation.isAnimationRunning())
			{
				mScrollAnimation.stopAnimation();
			}
			// Recorded so endGesture can tell whether a fling preceded it.
			_lastGestureType = gestureType;
			// A down only halts motion; returning false leaves the gesture to other receivers.
			return false; // There is no reason why return true here.
		}

		boolean result = false;

		// Only a scroll along this view's orientation (0 horizontal, 1 vertical) is claimed.
		if ((gestureType == ITouchEventWell.GestureType.ScrollHorizontal && mOrientation == 0)
				|| (gestureType == ITouchEventWell.GestureType.ScrollVertical && mOrientation == 1))
		{
			result = true;
		} else if (gestureType == ITouchEventWell.GestureType.SingleTapUp && this.mOnPagedItemClickListener != null)
		{
			// these calculations are useful to get the good position of the
			// view. they try to compensate the position of the view in the
			// scrollview
			int x = (int) (mOrientation == 0 ? downPoint.x : downPoint.y)
					- (mOrientation == 0 ? location[0] : location[1]);
			int size = (mOrientation == 0 ? getWidth() : getHeight());
			// A page offset of -1 means none was set, so the view's own width or height is used as
			// the step between items.
			int offsetBetweenItems = (this.mPageOffset != -1 ? this.mPageOffset : size);
			// Offsets are zero or negative, so absolute values are added. For example, a tap 150
			// px in with an offset of -500 and a step of 300 gives floor(650 / 300) = item 2.
			int index = (int) Math.floor((float) (Math.abs(x) + Math.abs(mOffset)) / (float) offsetBetweenItems);
			View view = mActiveViews.get(index);
			if (view != null)
			{
				performOnClick(view, index);
				result = true;
			}
		}
		_lastGestureType = gestureType;

		return result;
	}

	/**
	 * this will return true if the last gesture was not a fling and the ended
	 * gesture is a scroll in the orientation of the view. in that case the
	 * view snaps to the nearest page.
	 * 
	 * @param gestureType
	 *            the GestureType
	 * @param gestureDirection
	 *            the GestureDirection
	 * @return return true if the gesture was consumed by the view
	 */
	@Override
	public boolean endGesture(GestureType gestureType, GestureDirection gestureDirection)
	{
		boolean result = false;
		// After a fling, the fling animation already chose the resting page, so snapping again
		// here would fight it.
		if (_lastGestureType != GestureType.Fling
				&& ((gestureType == GestureType.ScrollHorizontal && mOrientation == 0) || (gestureType == GestureType.ScrollVertical && mOrientation == 1)))
		{
			// we consume the event
			result = true;

			// get the offset and smooth scroll to the right page
			setOffset(mOffset);
			// A positive offset is past the first page, and an offset below the last page's offset
			// is past the end; both snap back to the edge page.
			if (this.mOffset > 0)
			{
				smoothScrollToPage(0);
			} else if (this.mOffset < getOffsetForPage(this.mPageCount - 1))
			{
				smoothScrollToPage(this.mPageCount - 1);
			} else
			{
				// Divides by mPageOffset, so it must be set and non-zero when this point is
				// reached.
				smoothScrollToPage(Math.round((float) Math.abs(mOffset) / (float) mPageOffset));
			}
		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Raw touches are never handled here; all input arrives through the gesture callbacks.
		return false;
	}

	@Override
	public boolean scrollHorizontal(MotionEvent event, float distanceX)
	{
		// scroll horizontal if we are in horizontal scroll
		if (mOrientation == 0)
		{
			int dX = mOffset - (int) distanceX;
			// When locked, a move that would leave the range from the last page's offset to 0 is
			// dropped, but the event is still reported as consumed.
			if (!_lockScroll || (dX <= 0 && dX >= getOffsetForPage(mPageCount - 1)))
			{
				setOffset(dX);
				performStartTracking();
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean scrollVertical(MotionEvent event, float distanceY)
	{
		// scroll vertical if we are in vertical scroll
		if (mOrientation == 1)
		{
			int dY = mOffset - (int) distanceY;
			if (!_lockScroll || (dY <= 0 && dY >= getOffsetForPage(mPageCount - 1)))
			{
				setOffset(dY);
				performStartTracking();
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean fling(float velocityX, float velocityY)
	{
		// custom fling animation that ends on the nearest page
		int velocity = (int) (mOrientation == 0 ? velocityX : velocityY);
		int dir = velocity < 0 ? -1 : 1;
		final float k = 2400;
		// The distance grows with the square of the velocity and the sign is kept through dir. For
		// example, 2400 px/s gives 2400 * 1 / 3 = 800 px.
		final float delta = (velocity * (velocity / k) / 3) * dir;
		float computedPos = mOffset + delta;
		if (computedPos > 0)
		{
			computedPos = 0;
		}
		if (computedPos < getOffsetForPage(mPageCount - 1))
		{
			computedPos = getOffsetForPage(mPageCount - 1);
		}
		// The clamped target is rounded to the nearest page index, then clamped again to the valid
		// index range.
		int positionComputed = Math.round(Math.abs(computedPos) / (float) mPageOffset);
		if (positionComputed < 0)
		{
			positionComputed = 0;
		}
		if (positionComputed > this.mPageCount - 1)
		{
			positionComputed = this.mPageCount - 1;
		}
		// Converted back to a negative offset, so the fling always ends exactly on a page
		// boundary.
		computedPos = -positionComputed * mPageOffset;
		// to stop the scroll if it is scrolling
		if (!mScroller.isFinished())
		{
			mScroller.forceFinished(true);
			mHandler.removeCallbacks(mScrollerRunnable);
		}
		if (mScrollAnimation != null && mScrollAnimation.isAnimationRunning())
		{
			mScrollAnimation.stopAnimation();
		}

		// Any running scroll or animation is stopped first, so only this 1000 ms animation moves
		// the offset.
		mScrollAnimation.startAnimation(mOffset, computedPos, 1000);

		return true;
	}

	@Override
	public boolean scale(float factor, float focusX, float focusY)
	{
		return false;
	}

}
