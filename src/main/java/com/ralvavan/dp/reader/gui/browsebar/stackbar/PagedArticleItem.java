/*
 * Shows one article from a StackBarArticleModel as a vertical pager of page thumbnails, built as
 * PagedPageItem views by an AFGenAdapter, with a dot indicator beside it. updateModel copies the
 * pages into the list behind the adapter, restores the saved page and sets the margins and the
 * indicator. Page changes write the index back to the model. setStackBarController sets the page
 * offset and registers the pager with the StackBar's event well so it can claim gestures. Clicks
 * need the controller, and page changes need updateModel first.
 */
package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.utils.adapter.AFGenAdapter;
import com.ralvavan.utils.adapter.IGenItemObserver;
import com.ralvavan.utils.widgets.pagedview.PageIndicator;

import java.util.ArrayList;
import java.util.List;

public class PagedArticleItem extends LinearLayout implements
		IGenItemObserver<StackBarArticleModel>,
		PagedView.OnPagedViewChangeListener, PagedView.OnPagedItemClickListener {

	private PagedViewEventWell _pager;
	private AFGenAdapter<StackBarPageModel> _adapterPages;
	private List<StackBarPageModel> _dataPages;
	private PageIndicator _pagerIndicator;

	/**
	 * Static, so the offset set by setStackBarController on one item is the value that items
	 * created later start with in buildUI.
	 */
	private static int PAGER_OFFSET = 250;

	private StackBarArticleModel _model;

	private StackBar _controller;

	public PagedArticleItem(final Context context) {
		super(context);
		buildUI();
	}

	protected void buildUI() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		setLayoutParams(params);

		LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		linearLayout.setOrientation(HORIZONTAL);

		addView(linearLayout);

		// This list backs the adapter, so updateModel changes it in place and then notifies the
		// adapter rather than replacing it.
		_dataPages = new ArrayList<StackBarPageModel>();
		_adapterPages = new AFGenAdapter<StackBarPageModel>(getContext(), _dataPages, PagedPageItem.class);

		_pager = new PagedViewEventWell(getContext());

		LinearLayout.LayoutParams pagerParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// Weight 1 lets the pager take all the width the fixed-width indicator leaves.
		pagerParams.weight = 1;

		_pager.setLayoutParams(pagerParams);
		// 1 = vertical paging
		_pager.setOrientation(1);
		_pager.offsetForPage(PAGER_OFFSET);
		_pager.setAdapter(_adapterPages);
		_pager.setOnPageChangeListener(this);
		_pager.setOnPagedItemClickListener(this);

		_pagerIndicator = new PageIndicator(getContext());

		LinearLayout.LayoutParams pageIndicatorParams = new LinearLayout.LayoutParams(
				40, LayoutParams.WRAP_CONTENT);
		pageIndicatorParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

		_pagerIndicator.setLayoutParams(pageIndicatorParams);
		_pagerIndicator.setActiveDot(0);
		// The page list is still empty here, so the count starts at zero until updateModel.
		_pagerIndicator.setDotCount(_adapterPages.getCount());
		_pagerIndicator.setOrientation(LinearLayout.VERTICAL);
		_pagerIndicator.setGravity(Gravity.TOP);
		_pagerIndicator.setDotDrawable(getContext().getResources().getDrawable(R.drawable.afdpreader_paged_indicator));

		linearLayout.addView(_pager);
		linearLayout.addView(_pagerIndicator);
	}

	public void setStackBarController(StackBar stackBar) {
		_controller = stackBar;
		// Distance between pages is article height plus page gap, e.g. 300 + 20 = 320.
		PAGER_OFFSET = stackBar.getStackBarDescription().getArticleHeight() +
				stackBar.getStackBarDescription().getPageGap();

		_pager.offsetForPage(PAGER_OFFSET);
		_pager.setAdapter(_adapterPages);

		// Puts the pager at the front of the event well's list, so it is asked before views
		// registered earlier.
		_controller._eventWell.addViewToReceiveEvents(_pager);
	}

	public void setPosition(final int value) {
		_pager.scrollToPage(value);
	}

	@Override
	public void updateModel(StackBarArticleModel model) {
		_model = model;
		((LayoutParams) this.getLayoutParams()).leftMargin = (_model
				.getGap() / 2);
		((LayoutParams) this.getLayoutParams()).rightMargin = (_model
				.getGap() / 2);

		_dataPages.clear();
		_dataPages.addAll(_model.getPagesModel());
		_adapterPages.notifyDataSetChanged();
		_pager.scrollToPage(_model.getCurrentIndexThumbnail());
		int gapPadding = _model.getGap() / 2;

		_pagerIndicator.setPadding(0, gapPadding, 0, 0);
		_pagerIndicator.setActiveDot(_model.getCurrentIndexThumbnail());
		_pagerIndicator.setDotCount(_adapterPages.getCount());
		// INVISIBLE rather than GONE keeps the indicator's width reserved when there are zero or
		// one pages.
		if (_adapterPages.getCount() > 1) {
			_pagerIndicator.setVisibility(VISIBLE);
		} else {
			_pagerIndicator.setVisibility(INVISIBLE);
		}
		requestLayout();
	}

	/**
	 * Needs an earlier updateModel, since it reapplies the stored model.
	 */
	public void invalidateModel() {
		updateModel(_model);
	}

	public StackBarArticleModel getModel() {
		return _model;
	}

	public PagedViewEventWell getPager() {
		return _pager;
	}

	@Override
	public void onPageChanged(PagedView v, int oldPage, int newPage) {
		_pagerIndicator.setActiveDot(newPage);
		// Saving the index lets a later updateModel or invalidateModel come back to this page.
		_model.setCurrentIndexThumbnail(newPage);
	}

	@Override
	public void onStartTracking(PagedView v) {
		_pagerIndicator.setActiveDot(v.getCurrentPageWithScroll());
	}

	@Override
	public void onStopTracking(PagedView view) {
	}

	@Override
	public void onPagedItemClick(View pagedItem, int position) {
		// The cast holds because the adapter built in buildUI creates PagedPageItem views.
		PagedPageItem item = (PagedPageItem)pagedItem;
		StackBarPageModel model = item.getModel();
		_controller.performOnClick(pagedItem, model.getArticleIndex(),
					model.getPageIndex());
	}
}
