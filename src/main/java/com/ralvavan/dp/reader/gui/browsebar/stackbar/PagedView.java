/*
 * Lays out adapter pages along one axis and scrolls between them by changing one offset, not the
 * view's own scroll position. Every move goes through setOffset, which recomputes the window of
 * bound pages and asks for a layout. onLayout then places page n at n times the page step plus the
 * offset. Smooth scrolls are driven either by a Scroller polled from a main-looper handler or by
 * an AnimationMultiple, whose callbacks land in setOffset and endScroll. Views that leave the
 * window are recycled as convert views for the adapter.
 */
package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Scroller;

import com.ralvavan.utils.AnimationMultiple;

import java.util.ArrayList;
import java.util.List;

/**
 * A row (or column) of pages taken from an {@link Adapter}, one page every {@link #mPageOffset}
 * pixels. The scroll position is {@link #mOffset}: 0 shows the first page at the start edge and
 * page n sits at {@link #getOffsetForPage(int)}, so the offset is zero or negative. Only the pages
 * near the visible part are kept as children, in {@link #mActiveViews} by page index.
 */
public class PagedView extends ViewGroup implements AnimationMultiple.AnimationMultipleListener
{
	/**
	 * Length in milliseconds of smoothScrollToPage, given to both the scroller and the animation.
	 */
	private static final int SCROLL_DURATION = 400;

	/**
	 * 0 lays the pages out horizontally, 1 vertically.
	 */
	protected int mOrientation = 0;
	/**
	 * The current scroll offset along the orientation, in pixels.
	 */
	protected int mOffset = 0;
	/**
	 * The step between two pages; -1 takes the view's own width or height.
	 */
	protected int mPageOffset = -1;
	/**
	 * Copy of the adapter count, updated only in refreshPages; clampPage bounds pages against it.
	 */
	protected int mPageCount = 0;
	/**
	 * The page last settled on. It stays at the start page while a smooth scroll runs, and
	 * refreshPages may lower it without calling the listener.
	 */
	protected int mCurrentPage = 0;
	/**
	 * Keyed by page index so that onLayout can place each child from its key.
	 */
	protected SparseArray<View> mActiveViews = new SparseArray<View>();

	protected Scroller mScroller;
	/**
	 * Posts the scroller frames to the main thread.
	 */
	protected Handler mHandler = new Handler(Looper.getMainLooper());
	protected Runnable mScrollerRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Each frame reads the scroller on the axis of the orientation and posts itself again
			// until the scroller is done. The last frame then settles the current page.
			if (mScroller.computeScrollOffset())
			{
				setOffset(mOrientation == 0 ? mScroller.getCurrX() : mScroller.getCurrY());
				mHandler.post(this);
			} else
			{
				endScroll();
			}
		}
	};
	/**
	 * When set, smooth scrolls run through this animation instead of the scroller.
	 */
	protected AnimationMultiple mScrollAnimation;

	protected OnPagedViewChangeListener mOnPageChangeListener;
	protected OnPagedItemClickListener mOnPagedItemClickListener;

	private Adapter mAdapter;
	private int mGravity = Gravity.TOP | Gravity.LEFT;
	/**
	 * Makes sure the start and stop tracking callbacks are each sent once per move.
	 */
	private boolean mTracking = false;
	/**
	 * Views taken out of the window, reused last in, first out as convert views.
	 */
	private final List<View> mRecycledViews = new ArrayList<View>();

	/**
	 * Both a data change and an invalidation bind the pages again.
	 */
	private final DataSetObserver mDataSetObserver = new DataSetObserver()
	{
		@Override
		public void onChanged()
		{
			refreshPages();
		}

		@Override
		public void onInvalidated()
		{
			refreshPages();
		}
	};

	public PagedView(Context context)
	{
		super(context);
		mScroller = new Scroller(context);
	}

	/**
	 * Leaves mOffset unchanged. Any value other than 0 is treated as vertical throughout.
	 */
	public void setOrientation(int orientation)
	{
		mOrientation = orientation;
		requestLayout();
	}

	/**
	 * Places the children across the orientation; along it they are placed page by page.
	 */
	public void setGravity(int gravity)
	{
		mGravity = gravity;
		requestLayout();
	}

	/**
	 * Sets the step between two pages, in pixels.
	 */
	public void offsetForPage(int pageOffset)
	{
		// Keeps the current page at the start edge under the new step: with step 200 and page 3,
		// the offset becomes -600.
		mPageOffset = pageOffset;
		setOffset(getOffsetForPage(mCurrentPage));
	}

	public void setAdapter(Adapter adapter)
	{
		Adapter oldAdapter = mAdapter;
		if (mAdapter != null)
		{
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null)
		{
			mAdapter.registerDataSetObserver(mDataSetObserver);
		}
		// Every active view goes to the recycle list before that list may be cleared below.
		removeAllPages();
		// Views bound by another adapter are never handed to the new one as convert views.
		if (adapter != oldAdapter)
		{
			mRecycledViews.clear();
		}
		refreshPages();
	}

	public void setOnPageChangeListener(OnPagedViewChangeListener listener)
	{
		mOnPageChangeListener = listener;
	}

	public void setOnPagedItemClickListener(OnPagedItemClickListener listener)
	{
		mOnPagedItemClickListener = listener;
	}

	/**
	 * The offset at which the page sits at the start edge.
	 */
	public int getOffsetForPage(int page)
	{
		// With a page step of 300, page 2 sits at offset -600, and page 0 is always at 0.
		return -page * getPageStep();
	}

	/**
	 * The page nearest to the current offset, while scrolling too.
	 */
	public int getCurrentPageWithScroll()
	{
		// Rounds to the nearest page: offset -450 with step 300 gives 1.5, which rounds to 2 and
		// is then clamped to the page range.
		return clampPage(Math.round((float) -mOffset / (float) getPageStep()));
	}

	/**
	 * The view showing the page, or null when the page is not near the visible part.
	 */
	public View getViewByIndex(int index)
	{
		return mActiveViews.get(index);
	}

	/**
	 * Goes to the page at once.
	 */
	public void scrollToPage(int page)
	{
		// Stops any running scroll first, so that a pending frame cannot move the offset after the
		// jump. The listener hears of the page change at once.
		stopScrolling();
		setOffset(getOffsetForPage(clampPage(page)));
		setCurrentPage(clampPage(page));
	}

	/**
	 * Scrolls to the page; the page change is told when the scroll ends.
	 */
	public void smoothScrollToPage(int page)
	{
		// Unlike scrollToPage, this leaves mCurrentPage unchanged until endScroll runs.
		stopScrolling();
		int target = getOffsetForPage(clampPage(page));
		if (mScrollAnimation != null)
		{
			mScrollAnimation.startAnimation(mOffset, target, SCROLL_DURATION);
		} else if (mOrientation == 0)
		{
			// The scroller runs along x or y, depending on the orientation, from the current
			// offset by the distance to the target: from -100 to a target of -600, it moves by
			// -500.
			mScroller.startScroll(mOffset, 0, target - mOffset, 0, SCROLL_DURATION);
			mHandler.post(mScrollerRunnable);
		} else
		{
			mScroller.startScroll(0, mOffset, 0, target - mOffset, SCROLL_DURATION);
			mHandler.post(mScrollerRunnable);
		}
	}

	/**
	 * Moves the pages to the offset and keeps the pages near the visible part as children.
	 */
	public void setOffset(int offset)
	{
		// Runs on every frame of a scroll, so each frame may bind new pages and recycle others.
		mOffset = offset;
		updateActiveViews();
		requestLayout();
		invalidate();
	}

	protected void performOnClick(View view, int index)
	{
		if (mOnPagedItemClickListener != null)
		{
			mOnPagedItemClickListener.onPagedItemClick(view, index);
		}
	}

	/**
	 * Sends onStartTracking only on the first call of a move; performStopTracking, at the end of a
	 * scroll, resets the flag.
	 */
	protected void performStartTracking()
	{
		if (!mTracking)
		{
			mTracking = true;
			if (mOnPageChangeListener != null)
			{
				mOnPageChangeListener.onStartTracking(this);
			}
		}
	}

	private void performStopTracking()
	{
		if (mTracking)
		{
			mTracking = false;
			if (mOnPageChangeListener != null)
			{
				mOnPageChangeListener.onStopTracking(this);
			}
		}
	}

	/**
	 * Settles on the page nearest the final offset, then stops tracking. The page change reaches
	 * the listener before the stop.
	 */
	private void endScroll()
	{
		setCurrentPage(getCurrentPageWithScroll());
		performStopTracking();
	}

	private void setCurrentPage(int page)
	{
		int oldPage = mCurrentPage;
		mCurrentPage = page;
		// No callback when the page is unchanged, so a scroll back to the same page is silent.
		if (oldPage != page && mOnPageChangeListener != null)
		{
			mOnPageChangeListener.onPageChanged(this, oldPage, page);
		}
	}

	private void stopScrolling()
	{
		// Removing the runnable ends the frame loop, so endScroll is not called for a scroller
		// scroll cut short here.
		if (!mScroller.isFinished())
		{
			mScroller.forceFinished(true);
		}
		mHandler.removeCallbacks(mScrollerRunnable);
		if (mScrollAnimation != null && mScrollAnimation.isAnimationRunning())
		{
			mScrollAnimation.stopAnimation();
		}
	}

	private int getPageStep()
	{
		// Falls back to the measured size. Before the first measure that size is 0, and the step
		// becomes 1 so that the divisions stay defined.
		int step = mPageOffset != -1 ? mPageOffset : (mOrientation == 0 ? getMeasuredWidth() : getMeasuredHeight());
		return step > 0 ? step : 1;
	}

	private int clampPage(int page)
	{
		// With no pages the upper bound -1 is below 0, and the result is 0.
		return Math.max(0, Math.min(page, mPageCount - 1));
	}

	/**
	 * Removes the children without asking for a layout; their views go to the recycle list.
	 */
	private void removeAllPages()
	{
		for (int i = 0; i < mActiveViews.size(); i++)
		{
			mRecycledViews.add(mActiveViews.valueAt(i));
		}
		mActiveViews.clear();
		removeAllViewsInLayout();
	}

	/**
	 * Binds the pages again after the adapter's data changed.
	 */
	private void refreshPages()
	{
		mPageCount = mAdapter != null ? mAdapter.getCount() : 0;
		// Brings the current page back into range without calling the listener: with 5 pages and
		// page 7 it becomes 4, and with no pages it becomes 0.
		if (mCurrentPage >= mPageCount)
		{
			mCurrentPage = Math.max(0, mPageCount - 1);
		}
		// Runs from the end because entries are removed during the loop. Pages still in range are
		// bound again, with their own view passed as the convert view. If the adapter returns a
		// different view, it replaces the old one, which is dropped, not recycled. mAdapter is not
		// null here, since index < mPageCount needs a count above zero.
		for (int i = mActiveViews.size() - 1; i >= 0; i--)
		{
			int index = mActiveViews.keyAt(i);
			View view = mActiveViews.valueAt(i);
			if (index < mPageCount)
			{
				View bound = mAdapter.getView(index, view, this);
				if (bound != view)
				{
					removeViewInLayout(view);
					mActiveViews.put(index, bound);
					addPageView(bound);
				}
			} else
			{
				mActiveViews.removeAt(i);
				removeViewInLayout(view);
				mRecycledViews.add(view);
			}
		}
		// Keeps the offset no lower than the last page's offset, so a shrunk list does not stay
		// scrolled past its end. With step 100, offset -900 and 5 pages, the offset becomes -400.
		setOffset(Math.max(mOffset, getOffsetForPage(clampPage(mPageCount - 1))));
	}

	private void updateActiveViews()
	{
		// Nothing is bound without pages. When the count drops to zero, refreshPages has already
		// removed every view.
		if (mAdapter == null || mPageCount == 0)
		{
			return;
		}
		int step = getPageStep();
		int size = mOrientation == 0 ? getMeasuredWidth() : getMeasuredHeight();
		// The window runs from one page before the first visible page to the last page reaching
		// the far edge. Example: with step 100, size 300 and offset -250, first = floor(2.5) - 1 =
		// 1 and last = ceil(5.5) = 6, both then clamped to the page range.
		int first = clampPage((int) Math.floor((float) -mOffset / step) - 1);
		int last = clampPage((int) Math.ceil((float) (size - mOffset) / step));
		// Before measuring, the size is 0; three pages from first are bound instead.
		if (size <= 0)
		{
			last = clampPage(first + 2);
		}
		// Pages outside the window are dropped first, so their views can be reused for the pages
		// bound by the next loop.
		for (int i = mActiveViews.size() - 1; i >= 0; i--)
		{
			int index = mActiveViews.keyAt(i);
			if (index < first || index > last)
			{
				View view = mActiveViews.valueAt(i);
				mActiveViews.removeAt(i);
				removeViewInLayout(view);
				mRecycledViews.add(view);
			}
		}
		for (int index = first; index <= last; index++)
		{
			if (mActiveViews.get(index) == null)
			{
				// Takes the most recently recycled view, or none, in which case the adapter makes
				// a new one.
				View recycled = mRecycledViews.isEmpty() ? null : mRecycledViews.remove(mRecycledViews.size() - 1);
				View view = mAdapter.getView(index, recycled, this);
				mActiveViews.put(index, view);
				addPageView(view);
			}
		}
	}

	private void addPageView(View view)
	{
		// A page without layout params gets margin params filling the view, so the margin handling
		// in onMeasure and onLayout also covers it.
		LayoutParams params = view.getLayoutParams();
		if (params == null)
		{
			params = new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		// Adds the view without asking for a layout, since this can run inside onMeasure.
		addViewInLayout(view, -1, params, true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int oldSize = mOrientation == 0 ? getMeasuredWidth() : getMeasuredHeight();
		setMeasuredDimension(width, height);

		// Without a page step the pages are as large as the view: a new size moves them so the
		// current page stays in place.
		if (mPageOffset == -1 && oldSize != (mOrientation == 0 ? width : height))
		{
			// Set directly instead of through setOffset, because this runs while measuring.
			mOffset = getOffsetForPage(mCurrentPage);
		}
		// Binds the window for the new size before the children are measured, so new pages are
		// measured in this same pass.
		updateActiveViews();

		int step = getPageStep();
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			LayoutParams params = child.getLayoutParams();
			int startMargin = 0, endMargin = 0, crossMargins = 0;
			if (params instanceof MarginLayoutParams)
			{
				MarginLayoutParams margins = (MarginLayoutParams) params;
				startMargin = mOrientation == 0 ? margins.leftMargin : margins.topMargin;
				endMargin = mOrientation == 0 ? margins.rightMargin : margins.bottomMargin;
				crossMargins = mOrientation == 0 ? margins.topMargin + margins.bottomMargin : margins.leftMargin + margins.rightMargin;
			}
			// Along the orientation, each child gets exactly the page step less its margins.
			// Across it, the child gets the usual spec built from the parent spec, the padding and
			// its margins.
			int mainSpec = MeasureSpec.makeMeasureSpec(Math.max(0, step - startMargin - endMargin), MeasureSpec.EXACTLY);
			if (mOrientation == 0)
			{
				int crossSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom() + crossMargins, params.height);
				child.measure(mainSpec, crossSpec);
			} else
			{
				int crossSpec = getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight() + crossMargins, params.width);
				child.measure(crossSpec, mainSpec);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int step = getPageStep();
		int crossStart = mOrientation == 0 ? getPaddingTop() : getPaddingLeft();
		int crossSize = mOrientation == 0 ? (b - t) - getPaddingTop() - getPaddingBottom() : (r - l) - getPaddingLeft() - getPaddingRight();
		for (int i = 0; i < mActiveViews.size(); i++)
		{
			int index = mActiveViews.keyAt(i);
			View child = mActiveViews.valueAt(i);
			LayoutParams params = child.getLayoutParams();
			int startMargin = 0, crossMarginStart = 0, crossMarginEnd = 0;
			if (params instanceof MarginLayoutParams)
			{
				MarginLayoutParams margins = (MarginLayoutParams) params;
				startMargin = mOrientation == 0 ? margins.leftMargin : margins.topMargin;
				crossMarginStart = mOrientation == 0 ? margins.topMargin : margins.leftMargin;
				crossMarginEnd = mOrientation == 0 ? margins.bottomMargin : margins.rightMargin;
			}
			// Start padding is not added along this axis. Page 2 with step 300, offset -450 and a
			// left margin of 10 starts at 160.
			int main = index * step + mOffset + startMargin;
			int childMain = mOrientation == 0 ? child.getMeasuredWidth() : child.getMeasuredHeight();
			int childCross = mOrientation == 0 ? child.getMeasuredHeight() : child.getMeasuredWidth();
			// Only the cross-axis bits of the gravity are read: the vertical bits for a row, the
			// horizontal bits for a column. Any value other than centre or bottom/right puts the
			// child at the start.
			int crossGravity = mOrientation == 0 ? (mGravity & Gravity.VERTICAL_GRAVITY_MASK) : (mGravity & Gravity.HORIZONTAL_GRAVITY_MASK);
			int cross;
			if (crossGravity == Gravity.CENTER_VERTICAL || crossGravity == Gravity.CENTER_HORIZONTAL)
			{
				// Centring splits the space left after the child and its margins: a cross size of
				// 100 and a child of 60 with no margins gives 20.
				cross = crossStart + crossMarginStart + (crossSize - crossMarginStart - crossMarginEnd - childCross) / 2;
			} else if (crossGravity == Gravity.BOTTOM || crossGravity == Gravity.RIGHT)
			{
				cross = crossStart + crossSize - crossMarginEnd - childCross;
			} else
			{
				cross = crossStart + crossMarginStart;
			}
			if (mOrientation == 0)
			{
				child.layout(main, cross, main + childMain, cross + childCross);
			} else
			{
				child.layout(cross, main, cross + childCross, main + childMain);
			}
		}
	}

	@Override
	public void onAnimationMultipleStarted(Object animation)
	{
	}

	@Override
	public void onAnimationMultipleChanged(Object animation, float[] values)
	{
		// The animation's first value is the offset, truncated to whole pixels.
		setOffset((int) values[0]);
	}

	@Override
	public void onAnimationMultipleStopped(Object animation)
	{
	}

	@Override
	public void onAnimationMultipleEnded(Object animation)
	{
		endScroll();
	}

	/**
	 * Told when the pages move: the page reached at the end of a scroll, and the start and end of a
	 * move by the user.
	 */
	public interface OnPagedViewChangeListener
	{
		void onPageChanged(PagedView pagedView, int previousPage, int newPage);

		void onStartTracking(PagedView pagedView);

		void onStopTracking(PagedView pagedView);
	}

	public interface OnPagedItemClickListener
	{
		void onPagedItemClick(View pagedItem, int position);
	}
}
