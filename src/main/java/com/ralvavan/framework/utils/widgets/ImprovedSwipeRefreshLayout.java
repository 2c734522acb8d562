/*
 * Extends the swipe-to-refresh layout so the indicator can come from the bottom, and so it can
 * drive incremental loading. In bottom mode the whole layout is turned 180 degrees and the
 * scrollable child is turned back, so canChildScrollUp then tests scrolling toward the end of the
 * content. With a swipe callback set, canChildScrollUp instead polls it and calls onLoad once each
 * time shouldLoad turns true.
 */
package com.ralvavan.framework.utils.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.ralvavan.framework.R;

public class ImprovedSwipeRefreshLayout extends SwipeRefreshLayout
{
	private View _scrollableChild;
	private int _scrollableChildId;
	private int _position;
	private OnSwipeCallback _callback;
	/**
	 * Result of the previous shouldLoad poll, kept so that onLoad fires only when the result
	 * changes from false to true.
	 */
	private boolean _loadRequested;


	public ImprovedSwipeRefreshLayout(Context context)
	{
		super(context);
	}

	public ImprovedSwipeRefreshLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ImprovedSwipeLayoutAttrs, 0, 0);

		_scrollableChildId = attributes.getResourceId(R.styleable.ImprovedSwipeLayoutAttrs_scrollableChildId, 0);
		// Gives -1 when the attribute is absent, which keeps the normal top behavior; only the
		// value 1 (BOTTOM) flips the layout.
		_position = attributes.getInteger(R.styleable.ImprovedSwipeLayoutAttrs_indicatorPosition, -1);

		attributes.recycle();
	}


	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		_scrollableChild = findViewById(_scrollableChildId);
		// Flip the layout so the refresh indicator comes from the bottom, and flip the child back
		if (_position == BOTTOM)
		{
			this.setRotation(180);
			if (_scrollableChild != null)
			{
				_scrollableChild.setRotation(180);
			}
		}
	}

	/**
	 * SwipeRefreshLayout starts a pull only when this returns false, so false means the child
	 * rests at the edge the indicator is pulled from.
	 */
	@Override
	public boolean canChildScrollUp()
	{

		ensureScrollableChild();
		if (_scrollableChild instanceof AbsListView)
		{
			final AbsListView absListViewChild = (AbsListView)_scrollableChild;
			if (_position == BOTTOM)
			{
				// In bottom mode with 20 rows, this returns false only when position 19 is the
				// last visible one and that child's bottom sits within the height minus the bottom
				// padding.
				final int lastIndex = absListViewChild.getChildCount() - 1;
				return lastIndex >= 0
						&& (absListViewChild.getLastVisiblePosition() < absListViewChild.getCount() - 1
						|| absListViewChild.getChildAt(lastIndex).getBottom()
						> absListViewChild.getHeight() - absListViewChild.getPaddingBottom());
			}
			return absListViewChild.getChildCount() > 0
					&& (absListViewChild.getFirstVisiblePosition() > 0 || absListViewChild.getChildAt(0)
					.getTop() < absListViewChild.getPaddingTop());
		}
		else
		{
			final int direction = _position == BOTTOM ? 1 : -1;
			if(_callback != null)
			{
			    final boolean shouldLoad = _callback.shouldLoad();
			    if (shouldLoad && !_loadRequested)
                {
                    _callback.onLoad();
                }
			    // Storing every result, false included, re-arms the trigger so that a later rise
			    // calls onLoad again.
			    _loadRequested = shouldLoad;
			    // With a callback the layout only shows the loading of more rows, never a pull
			    // refresh, so the child always counts as scrollable.
			    return true;
            }
			return _scrollableChild != null ? ViewCompat.canScrollVertically(_scrollableChild, direction) : super.canChildScrollUp();
		}
	}

	public void setSwipeCallback(OnSwipeCallback callback)
    {
        _callback = callback;
    }

	private void ensureScrollableChild()
	{
		if (_scrollableChild == null)
		{
			_scrollableChild = findViewById(_scrollableChildId);
		}
		// The rotation is set on every call, so a child that is found only after onFinishInflate
		// is still turned back upright.
		if (_scrollableChild != null && _position == BOTTOM)
		{
			_scrollableChild.setRotation(180);
		}
	}

	private static final int BOTTOM = 1;


	public static abstract class BaseOnSwipeCallback implements OnSwipeCallback
    {

        private LinearLayoutManager _manager;
        private int _threshold;

        public BaseOnSwipeCallback(LinearLayoutManager manager, int threshold)
        {
            _manager = manager;
            _threshold = threshold;
        }

        @Override
        public boolean shouldLoad()
        {
            final int itemCount = _manager.getItemCount();
            final int lastVisibleItem = _manager.findLastVisibleItemPosition();
            // These are exact matches: with 50 items and a threshold of 5, this is true only when
            // the last visible position is 44 or 49. An empty list also gives true, since
            // findLastVisibleItemPosition returns -1.
            return lastVisibleItem == itemCount - 1 - _threshold
                    || lastVisibleItem == itemCount -1;

        }

    }
	public interface OnSwipeCallback
    {

        void onLoad();

        boolean shouldLoad();

    }
}
