/*
 * Lays out one pager page as a horizontal row of four equal-width IssueCellViews separated by
 * fixed-width blank views. updateModel spreads up to four issues from a FourIssuesItem across the
 * cells in order and hides trailing cells that a short page does not fill. addRootActionListener
 * hands the same listener list to all four cells.
 */
package com.ralvavan.dp.kioskwidgets.view.issuepager;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.widgets.viewpager.PagerItemListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IssuePagerCellView extends LinearLayout implements PagerItemListener<FourIssuesItem>
{
	private IssueCellView _cellView1;
	private IssueCellView _cellView2;
	private IssueCellView _cellView3;
	private IssueCellView _cellView4;

	/**
	 * Gap between cells in dp, converted to pixels when a row is built. IssuePagerView also uses
	 * it as the page margin, so the gap between pages matches the gap between cells. It is public
	 * and non-final, and a change affects only views built afterwards.
	 */
	public static int MARGIN_BETWEEN_CELLS_IN_DP = 15;

	private FourIssuesItem _recentIssues;
	
	private CopyOnWriteArrayList<IssuePagerListener> _rootActionListeners = new CopyOnWriteArrayList<IssuePagerListener>();

	public IssuePagerCellView(Context context, IssuePagerViewAttributesSet attributes)
	{
		super(context);
		buildUI(attributes);
	}

	public void buildUI(IssuePagerViewAttributesSet attributes)
	{
		setOrientation(HORIZONTAL);

		// setting up this
		setLayoutParams(new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		// creating child's layout params
		LayoutParams lp1 = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);

		// creating separtors layout params
		LayoutParams lp2 = new LayoutParams(Pixels.convertDipsToPixels(MARGIN_BETWEEN_CELLS_IN_DP), LayoutParams.MATCH_PARENT);

		// creating childs and separators views
		_cellView1 = instantiateIssueCellView(getContext(), attributes);
		// Width 0 with weight 1 splits what the separators leave equally among the four cells: at
		// 2 pixels per dp a 1000 px row loses 3 × 30 px, leaving about 227 px per cell.
		_cellView1.setLayoutParams(lp1);

		View separator1 = new View(getContext());
		separator1.setLayoutParams(lp2);

		_cellView2 = instantiateIssueCellView(getContext(), attributes);
		_cellView2.setLayoutParams(lp1);

		View separator2 = new View(getContext());
		separator2.setLayoutParams(lp2);

		_cellView3 = instantiateIssueCellView(getContext(), attributes);
		_cellView3.setLayoutParams(lp1);

		View separator3 = new View(getContext());
		separator3.setLayoutParams(lp2);

		_cellView4 = instantiateIssueCellView(getContext(), attributes);
		_cellView4.setLayoutParams(lp1);

		// adding views to this
		this.addView(_cellView1);
		// Cells and separators alternate, so gaps appear only between cells and never at the row's
		// edges.
		this.addView(separator1);
		this.addView(_cellView2);
		this.addView(separator2);
		this.addView(_cellView3);
		this.addView(separator3);
		this.addView(_cellView4);
	}

	/**
	 * Overridable factory for the cells; it builds with getContext() rather than the context
	 * parameter.
	 */
	protected IssueCellView instantiateIssueCellView(Context context, IssuePagerViewAttributesSet attributes)
	{
		return new IssueCellView(getContext(), attributes);
	}

	@Override
	public void updateModel(FourIssuesItem item)
	{
		// The item must be non-null, since getIssues is called on it without a check.
		_recentIssues = item;

		// Only the first four issues are shown; any beyond index 3 are ignored.
		if (_recentIssues.getIssues().size() > 0)
			_cellView1.updateModel(_recentIssues.getIssues().get(0));

		if (_recentIssues.getIssues().size() > 1)
			_cellView2.updateModel(_recentIssues.getIssues().get(1));

		if (_recentIssues.getIssues().size() > 2)
			_cellView3.updateModel(_recentIssues.getIssues().get(2));

		if (_recentIssues.getIssues().size() > 3)
			_cellView4.updateModel(_recentIssues.getIssues().get(3));

		// An empty page puts every cell in its no-issue state: clicks ignored and the date
		// INVISIBLE or GONE.
		if (item.getIssues().size() == 0)
		{
			_cellView1.updateModel(null);
			_cellView2.updateModel(null);
			_cellView3.updateModel(null);
			_cellView4.updateModel(null);
		}
		else
		{
			// INVISIBLE rather than GONE keeps unfilled cells' width, so on a page of 2 issues the
			// two shown cells stay a quarter wide instead of stretching; cell 1 is left alone
			// because a non-empty page always fills it.
			_cellView4.setVisibility(item.getIssues().size() > 3 ? View.VISIBLE : View.INVISIBLE);
			_cellView3.setVisibility(item.getIssues().size() > 2 ? View.VISIBLE : View.INVISIBLE);
			_cellView2.setVisibility(item.getIssues().size() > 1 ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * Keeps its own copy, then gives that copy to every cell, and each cell copies it again into
	 * its own list.
	 */
	public void addRootActionListener(List<IssuePagerListener> rootActionListeners) {
		_rootActionListeners.clear();
		_rootActionListeners.addAll(rootActionListeners);
		
		_cellView1.addRootActionListener(_rootActionListeners);
		_cellView2.addRootActionListener(_rootActionListeners);
		_cellView3.addRootActionListener(_rootActionListeners);
		_cellView4.addRootActionListener(_rootActionListeners);
	}
	
}
