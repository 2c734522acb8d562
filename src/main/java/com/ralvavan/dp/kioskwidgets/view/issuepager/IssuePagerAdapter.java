/*
 * Feeds one IssuePagerCellView per FourIssuesItem to a ViewPager. It reads the list it was given
 * by reference, so the owner changes that list in place and then calls notifyDataSetChanged.
 * Removed page views are pushed onto a stack and reused by the next instantiateItem, which refills
 * them with updateModel and the current listeners.
 */
package com.ralvavan.dp.kioskwidgets.view.issuepager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;

public class IssuePagerAdapter extends PagerAdapter
{

	private static final String LOG_TAG = "PagerAdapter";

	/**
	 * Same list object the owner passes in; getCount and instantiateItem read it directly.
	 */
	protected List<FourIssuesItem> _dataItems;
	protected Context _context;
	protected IssuePagerViewAttributesSet _attributes;
	protected Stack<IssuePagerCellView> mRecycledViewList;
	protected CopyOnWriteArrayList<IssuePagerListener> _rootActionListeners;

	public IssuePagerAdapter(Context context, List<FourIssuesItem> items, IssuePagerViewAttributesSet attributes)
	{
		_context = context;

		_dataItems = items;
		_attributes = attributes;

		this.mRecycledViewList = new Stack<IssuePagerCellView>();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		FourIssuesItem item = _dataItems.get(position);

		// setting up view
		IssuePagerCellView view = inflateOrRecycleView(_context);

		view.setTag(Integer.valueOf(position));
		((ViewPager) container).addView(view);

		// A recycled view still holds its previous page's issues, so the item is applied on every
		// instantiation.
		view.updateModel(item);

		// Null until addRootActionListeners is first called; pages built before that get listeners
		// only when the pager rebuilds them.
		if (_rootActionListeners != null)
			view.addRootActionListener(_rootActionListeners);

		return view;
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view)
	{

		ViewPager pager = (ViewPager) collection;
		IssuePagerCellView cellView = (IssuePagerCellView) view;

		// mark view for recycle and remove it from pager
		mRecycledViewList.push(cellView);
		pager.removeView(cellView);
	}

	@Override
	public int getCount()
	{
		return _dataItems.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	@Override
	public int getItemPosition(Object object)
	{
		// POSITION_NONE makes ViewPager treat every page as gone on notifyDataSetChanged, so all
		// pages are destroyed into the recycle stack and re-instantiated with fresh data and
		// listeners.
		return POSITION_NONE;
	}

	public void addRootActionListeners(List<IssuePagerListener> rootActionListeners)
	{

		if (_rootActionListeners == null)
			_rootActionListeners = new CopyOnWriteArrayList<IssuePagerListener>();

		_rootActionListeners.clear();
		_rootActionListeners.addAll(rootActionListeners);

		// Notifying rebuilds the pages (see getItemPosition), which is how cells already on screen
		// receive the new listener list.
		this.notifyDataSetChanged();
	}

	protected IssuePagerCellView inflateOrRecycleView(Context context)
	{
		IssuePagerCellView result = null;

		// The context argument is ignored; the adapter's own context is used.
		if (mRecycledViewList.isEmpty())
		{
			result = new IssuePagerCellView(_context, _attributes);
		}
		else
		{
			result = mRecycledViewList.pop();
		}

		return result;
	}

}
