/*
 * Compound widget: a ViewPager of four-issue pages with a dot indicator, configured from XML
 * attributes. updateModel splits a flat issue list into groups of four, and updateCells writes
 * them into the list the adapter shares and notifies it; page selection moves the active dot.
 * Listeners added here go to the adapter, which rebuilds the pages so each cell gets them.
 * Construction order matters: attributes are read first, then the shared list and the adapter are
 * created, then buildUI inflates the layout and shows one empty page.
 */
package com.ralvavan.dp.kioskwidgets.view.issuepager;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.kiosk.R;
import com.ralvavan.utils.widgets.pagedview.PageIndicator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IssuePagerView extends LinearLayout implements ViewPager.OnPageChangeListener
{

	private ViewPager _pager;
	private PageIndicator _pagerIndicator;

	protected IssuePagerViewAttributesSet _attributes;

	protected List<FourIssuesItem> _issues;

	private IssuePagerAdapter _issuesAdapter;

	/**
	 * Deduplicated click listeners; the adapter receives a copy of the whole list whenever it
	 * changes.
	 */
	private CopyOnWriteArrayList<IssuePagerListener> _rootActionListeners;

	public IssuePagerView(Context context)
	{
		// Null attrs means initialize skips XML reading and keeps every default.
		this(context, null, 0);
	}

	public IssuePagerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize(context, attrs, 0);
	}

	/**
	 * The three-argument LinearLayout constructor exists only from API 11.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public IssuePagerView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initialize(context, attrs, defStyle);
	}

	private void initialize(Context context, AttributeSet attrs, int defStyle)
	{
		// Defaults come from resources first; each XML value below overrides its field.
		_attributes = new IssuePagerViewAttributesSet(context);

		final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.issue_pager, defStyle, 0);

		if (attrs != null)
		{
			try
			{
				// Colors fall back to black and flags to false, the same values the attributes
				// constructor sets, so an attribute missing from the XML changes nothing.
				_attributes.setNameColor(a.getColor(R.styleable.issue_pager_issue_name_color, Color.BLACK));
				_attributes.setTitleColor(a.getColor(R.styleable.issue_pager_issue_title_color, Color.BLACK));
				_attributes.setDateColor(a.getColor(R.styleable.issue_pager_issue_date_color, Color.BLACK));

				_attributes.setIsDateVisible(a.getBoolean(R.styleable.issue_pager_display_issue_date, false));
				_attributes.setIsNameVisible(a.getBoolean(R.styleable.issue_pager_display_issue_name, false));
				_attributes.setIsTitleVisible(a.getBoolean(R.styleable.issue_pager_display_issue_title, false));

				// A drawable missing from the XML keeps the default set in the attributes
				// constructor.
				if (a.hasValue(R.styleable.issue_pager_default_image_resource))
				{
					_attributes.setDefaultCoverDrawable(a.getDrawable(R.styleable.issue_pager_default_image_resource));
				}
				if (a.hasValue(R.styleable.issue_pager_pager_indicator_resource))
				{
					_attributes.setPagerIndicatorDrawable(a.getDrawable(R.styleable.issue_pager_pager_indicator_resource));
				}

			}
			finally
			{
				a.recycle();
			}
		}

		_rootActionListeners = new CopyOnWriteArrayList<IssuePagerListener>();
		// The list must exist before instantiateIssuesAdapter because the adapter keeps this
		// reference, and the adapter must exist before buildUI installs it on the pager.
		_issues = new ArrayList<FourIssuesItem>();
		_issuesAdapter = instantiateIssuesAdapter();

		buildUI();
	}

	private void buildUI()
	{
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.issue_pager, this);
		_pager = (ViewPager) findViewById(R.id.issue_pager_viewpager);
		_pagerIndicator = (PageIndicator) findViewById(R.id.issue_pager_pageindicator);


		_pager.setOnPageChangeListener(this);
		_pager.setCurrentItem(0);

		// adding adapter
		_pager.setAdapter(_issuesAdapter);

		// configure page margin
		_pager.setPageMargin(Pixels.convertDipsToPixels(IssuePagerCellView.MARGIN_BETWEEN_CELLS_IN_DP));

		// update indicator
		_pagerIndicator.setDotDrawable(_attributes.getPagerIndicatorDrawable());
		// Hidden until updateCells finds more than one page.
		_pagerIndicator.setVisibility(View.INVISIBLE);

		// force update data with an empty list
		this.updateCells(createEmptyIssuesItemList());
	}

	public void addRootActionListener(IssuePagerListener listener)
	{
		// Ignores duplicates; on a change the full list is pushed, so the adapter replaces its
		// copy and rebuilds its pages.
		if (!this._rootActionListeners.contains(listener))
		{
			this._rootActionListeners.add(listener);
			this._issuesAdapter.addRootActionListeners(this._rootActionListeners);
		}
	}

	public void removeRootActionListener(IssuePagerListener listener)
	{
		if (this._rootActionListeners.contains(listener))
		{
			this._rootActionListeners.remove(listener);
			this._issuesAdapter.addRootActionListeners(this._rootActionListeners);
		}
	}

	/**
	 * Overridable; it reads _issues and _attributes, so it must run after both are set.
	 */
	protected IssuePagerAdapter instantiateIssuesAdapter()
	{
		return new IssuePagerAdapter(getContext(), _issues, _attributes);
	}

	public void notifyDataSetChanged()
	{
		_issuesAdapter.notifyDataSetChanged();
	}

	public void updateModel(List<IssueKiosk> newIssues)
	{
		// Null or empty input falls back to one empty page, so the pager never has zero pages.
		if (newIssues != null && !newIssues.isEmpty())
		{
			this.updateCells(createFourIssuesItemList(newIssues));
		}
		else
		{
			this.updateCells(createEmptyIssuesItemList());
		}
	}

	private void updateCells(List<FourIssuesItem> newIssues)
	{
		// Mutated in place rather than replaced, because the adapter holds this same list object.
		_issues.clear();
		_issues.addAll(newIssues);

		// With 10 issues there are 3 pages, so the indicator shows 3 dots with the current page
		// active; a single page hides it.
		if (_issues.size() > 1)
		{
			_pagerIndicator.setVisibility(View.VISIBLE);
			_pagerIndicator.setDotCount(_issues.size());
			_pagerIndicator.setActiveDot(_pager.getCurrentItem());
		}
		else
		{
			_pagerIndicator.setVisibility(View.INVISIBLE);
		}

		_issuesAdapter.notifyDataSetChanged();
	}

	private List<FourIssuesItem> createEmptyIssuesItemList()
	{
		List<FourIssuesItem> result = new ArrayList<FourIssuesItem>();

		ArrayList<IssueKiosk> item = new ArrayList<IssueKiosk>();

		result.add(new FourIssuesItem(item));

		return result;
	}

	/**
	 * Groups issues in arrival order, four per page. The inner loop stops adding when the iterator
	 * runs out, so only the last page can be short: 10 issues give pages of 4, 4 and 2, and 8 give
	 * 4 and 4.
	 */
	private List<FourIssuesItem> createFourIssuesItemList(List<IssueKiosk> newIssues)
	{
		List<FourIssuesItem> result = new ArrayList<FourIssuesItem>();

		Iterator<IssueKiosk> iterator = newIssues.iterator();

		while (iterator.hasNext())
		{
			List<IssueKiosk> item = new ArrayList<IssueKiosk>();

			for (int index = 0; index < 4; index++)
			{
				if (iterator.hasNext())
				{
					item.add(iterator.next());
				}
			}

			result.add(new FourIssuesItem(item));
		}

		return result;
	}

	@SuppressWarnings("unused")
	private List<FourIssuesItem> createMockupList(List<IssueKiosk> newIssues)
	{
		int amount = 15;

		List<FourIssuesItem> result = new ArrayList<FourIssuesItem>();

		int idx = 0;

		while (idx < amount)
		{
			List<IssueKiosk> item = new ArrayList<IssueKiosk>();

			for (int index = 0; index < 4; index++)
			{
				item.add(newIssues.get((idx + index) % newIssues.size()));
			}

			idx += 4;
			result.add(new FourIssuesItem(item));
		}
		return result;
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{

	}

	@Override
	public void onPageSelected(int position)
	{
		// Keeps the indicator in step with swipes; the two scroll callbacks above do nothing.
		_pagerIndicator.setActiveDot(position);
	}
}
