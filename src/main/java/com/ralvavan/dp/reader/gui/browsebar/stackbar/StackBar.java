/*
 * Shows a paging strip of article thumbnails with an indicator over its bottom edge, and animates
 * its own layout height between collapsed, expanded and full-screen states. setStackBarDescription
 * turns articles into StackBarArticleModel items, and setData puts them into the list the adapter
 * shares. Each of the three AnimationMultiple instances reports frames to
 * onAnimationMultipleChanged, which sets the height, and its end to onAnimationMultipleEnded,
 * which sets that animation's state flag and rebuilds the indicator from the pager's children.
 * setStackBarDescription must run before expand, which reads the description's sizes.
 */
package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.gui.browsebar.stackbar.indicator.IndicatorModel;
import com.ralvavan.dp.reader.gui.browsebar.stackbar.indicator.PagedArticleIndicator;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.gui.StackBarDescription;
import com.ralvavan.utils.AnimationMultiple;

import java.util.ArrayList;
import java.util.List;

public class StackBar extends FrameLayout implements AnimationMultiple.AnimationMultipleListener,
		PagedView.OnPagedViewChangeListener, View.OnClickListener
{
	/**
	 * Duration given to all three height animations as the last startAnimation argument.
	 */
	private static final int ANIMATION_TIME = 350;

	private PagedArticleIndicator _pagerIndicator;
	private PagedViewEventWell _pager;
	/**
	 * Added after _pager, so it lies above it in the FrameLayout; _pager is the view registered
	 * with it, here and again in setData.
	 */
	public EventWellLayout _eventWell;

	/**
	 * The adapter is built over this same list, so setData changes it in place and then notifies
	 * the adapter instead of replacing it.
	 */
	private List<StackBarArticleModel> _dataArticles;
	private PagedGenAdapter<StackBarArticleModel> _adapterArticles;

	private StackBarDescription _stackBarDescription;
	/**
	 * Copy of the last article list, kept with _stackBarDescription and _mode only to decide
	 * whether setStackBarDescription has to rebuild.
	 */
	private List<Article> _articleList;
	private int _mode;

	private AnimationMultiple _animIn;
	private AnimationMultiple _animOut;
	private AnimationMultiple _animFullScreenIn;
	private OnClickStackBarListener _onClickStackBarListener;

	/**
	 * Flags are not set when an animation starts: the expand paths clear the flags they leave and
	 * set _isExpanded or _isFullScreenExpanded only in onAnimationMultipleEnded, while collapse
	 * clears both expanded flags and sets _isCollapsed only when _animOut ends, so during a
	 * collapse all three are false.
	 */
	private boolean _isExpanded;
	private boolean _isFullScreenExpanded;
	/**
	 * True when the bar was collapsed from full screen; the next expand() clears it and returns to
	 * full screen.
	 */
	private boolean _isFullScreenExpandedBackup;
	private boolean _isCollapsed;

	public StackBar(Context context)
	{
		super(context);

		buildAnimations();
		buildUI();
	}

	protected void buildUI()
	{
		_isExpanded = false;
		_isFullScreenExpanded = false;
		_isFullScreenExpandedBackup = false;
		_isCollapsed = true;

		setBackgroundColor(Color.BLACK);
		_dataArticles = new ArrayList<StackBarArticleModel>();
		_adapterArticles = new PagedGenAdapter<StackBarArticleModel>(getContext(), _dataArticles,
				PagedArticleItem.class, this);

		_pagerIndicator = new PagedArticleIndicator(getContext(), this);
		FrameLayout.LayoutParams layoutParamsIndicator = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		_pagerIndicator.setLayoutParams(layoutParamsIndicator);

		_pager = new PagedViewEventWell(getContext());
		LayoutParams layoutParams = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		_pager.setLayoutParams(layoutParams);
		_pager.setOnPageChangeListener(this);

		// Horizontal list view
		_pager.setAdapter(_adapterArticles);
		_pager.setGravity(Gravity.CENTER);
		// Orientation 0 is the one in which PagedViewEventWell answers ScrollHorizontal gestures
		// and reads x coordinates.
		_pager.setOrientation(0);

		_eventWell = new EventWellLayout(getContext());
		_eventWell.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		_eventWell.addViewToReceiveEvents(_pager);

		// Children added later are drawn above earlier ones: pager, then event layer, then
		// indicator.
		addView(_pager);
		addView(_eventWell);
		addView(_pagerIndicator);
	}

	protected void buildAnimations()
	{
		// Animation for show the bar
		_animIn = new AnimationMultiple();
		_animIn.addAnimationMultipleListener(this);

		// Animation for hide the bar
		_animOut = new AnimationMultiple();
		_animOut.addAnimationMultipleListener(this);

		// Animation for expand the bar to full screen
		_animFullScreenIn = new AnimationMultiple();
		_animFullScreenIn.addAnimationMultipleListener(this);
	}

	/**
	 * Sets the stack bar description (theme, layout, ...)
	 * 
	 * @param layoutDescription
	 *            the layout description holding the browse bar
	 * @param articleList
	 *            the articles to display
	 * @param mode
	 *            the display mode
	 */
	public void setStackBarDescription(LayoutDescription layoutDescription, List<Article> articleList, int mode)
	{
		// The cast throws ClassCastException if the layout's browse bar is not a
		// StackBarDescription.
		StackBarDescription browseBar = (StackBarDescription) layoutDescription.getBrowseBar();

		// We check if the settings are changed before doing anything.
		if (_stackBarDescription == null || _stackBarDescription != browseBar
				|| !articleList.equals(_articleList) || mode != _mode)
		{
			_stackBarDescription = browseBar;
			_articleList = new ArrayList<Article>(articleList);
			_mode = mode;

			// Distance between pages is article width plus article gap plus 40, e.g. 200 + 10 + 40
			// = 250.
			_pager.offsetForPage(_stackBarDescription.getArticleWidth()
					+ _stackBarDescription.getArticleGap()
					+ 40);

			List<StackBarArticleModel> articlesModel = new ArrayList<StackBarArticleModel>();

			// A single article in mode 1: one model per page
			if (articleList.size() == 1 && mode == 1)
			{
				Article article = articleList.get(0);
				List<Page> pages = article.getLayout(layoutDescription).getPages();
				for (Page page : pages)
				{
					StackBarArticleModel model = new StackBarArticleModel();

					List<StackBarPageModel> thumbnailsPath = new ArrayList<StackBarPageModel>();

					StackBarPageModel pageModel = new StackBarPageModel(page);
					pageModel.setThumbnailPath(page.getPreviewFilePath());
					pageModel.setArticleIndex(page.getArticleIndex());
					pageModel.setPageIndex(page.getIndexInArticle());
					pageModel.setGap(_stackBarDescription.getPageGap());

					thumbnailsPath.add(pageModel);

					model.setPagesModel(thumbnailsPath);
					model.setArticleTitle(page.getName());
					model.setGap(_stackBarDescription.getArticleGap());

					articlesModel.add(model);
				}
			}
			// One model per article
			else
			{
				for (Article article : articleList)
				{
					StackBarArticleModel model = new StackBarArticleModel();

					List<StackBarPageModel> thumbnailsPath = new ArrayList<StackBarPageModel>();

					List<Page> pages = article.getLayout(layoutDescription).getPages();
					for (Page page : pages)
					{
						// in mode 1 only the first page of each article is kept
						if (mode == 1 && page.getIndexInArticle() != 0)
						{
							continue;
						}

						StackBarPageModel pageModel = new StackBarPageModel(page);
						pageModel.setThumbnailPath(page.getPreviewFilePath());
						pageModel.setArticleIndex(page.getArticleIndex());
						pageModel.setPageIndex(page.getIndexInArticle());
						pageModel.setGap(_stackBarDescription.getPageGap());

						thumbnailsPath.add(pageModel);
					}

					model.setPagesModel(thumbnailsPath);
					model.setArticleTitle(article.getTitle());
					model.setGap(_stackBarDescription.getArticleGap());

					articlesModel.add(model);
				}
			}

			setData(articlesModel);
		}
	}

	public StackBarDescription getStackBarDescription()
	{
		return _stackBarDescription;
	}

	private void setData(List<StackBarArticleModel> data)
	{
		// Clearing and re-registering leaves _pager as the only view the event layer holds.
		_eventWell.clearViewsToReceiveEvents();
		_eventWell.addViewToReceiveEvents(_pager);

		_dataArticles.clear();
		_dataArticles.addAll(data);
		_adapterArticles.notifyDataSetChanged();
	}

	protected void runAnimationIn(int targetHeight)
	{
		if (_animIn.isAnimationRunning())
		{
			_animIn.stopAnimation();
		}
		// The same start and target heights are passed twice; only frames[0] is read in
		// onAnimationMultipleChanged.
		_animIn.startAnimation(getHeight(), targetHeight, getHeight(), targetHeight, ANIMATION_TIME);
	}

	protected void runAnimationFullScreenIn(int targetHeight)
	{
		if (_animFullScreenIn.isAnimationRunning())
		{
			_animFullScreenIn.stopAnimation();
		}
		_animFullScreenIn.startAnimation(getHeight(), targetHeight, getHeight(), targetHeight, ANIMATION_TIME);
	}

	protected void runAnimationOut(int startHeight)
	{
		if (_animOut.isAnimationRunning())
		{
			_animOut.stopAnimation();
		}
		// Animates from startHeight down to 0; collapse passes the current layout-params height.
		_animOut.startAnimation(startHeight, 0, startHeight, 0, ANIMATION_TIME);
	}

	public void setTopMargin(int margin)
	{
		// The margin is kept as top padding, which expand adds into its target height.
		this.setPadding(this.getPaddingLeft(), margin, this.getPaddingRight(), this.getPaddingBottom());
	}

	/**
	 * Sets the current position (don't work in the child only in the list View)
	 * 
	 * @param position
	 *            the article position
	 * @param thumbnailPosition
	 *            the thumbnail position inside the article
	 */
	public void setPosition(int position, int thumbnailPosition)
	{
		// Scrolls to the item in the horizontal list view
		_pager.scrollToPage(position);

		// Positions the thumbnail of the item
		View view = _pager.getViewByIndex(position);
		// Only a PagedArticleItem can take the thumbnail position; any other child, or no view at
		// that index, is skipped.
		if (view != null && view instanceof PagedArticleItem)
		{
			((PagedArticleItem) view).setPosition(thumbnailPosition);
		}
	}

	public boolean isFullScreenExpanded()
	{
		return _isFullScreenExpanded;
	}

	public boolean isExpanded()
	{
		return _isExpanded || _isFullScreenExpanded;
	}

	public boolean isCollapsed()
	{
		return _isCollapsed;
	}

	public void toggleDisplay()
	{
		// A toggle while an expand or collapse animation runs does nothing, since none of the
		// tested flags is set until that animation ends.
		if (_isExpanded || _isFullScreenExpanded)
			collapse();
		else if (_isCollapsed)
			expand();
	}

	public void toggleFullScreenDisplay()
	{
		// Only switches between expanded and full screen; a collapsed bar, or one still animating,
		// is left alone.
		if (_isExpanded)
		{
			expandToFullScreen();
		} else if (_isFullScreenExpanded)
		{
			expand();
		}
	}

	/**
	 * Expands the stack bar
	 */
	public void expand()
	{
		// After a collapse from full screen, expand goes back to full screen instead of the normal
		// height.
		if (_isFullScreenExpandedBackup)
		{
			_isFullScreenExpandedBackup = false;
			expandToFullScreen();
		} else if (getLayoutParams() != null)
		{
			// The normal height is reached from collapsed or from full screen; an already expanded
			// bar is left as is.
			if (_isCollapsed || _isFullScreenExpanded)
			{
				if (_animIn == null || !_animIn.isAnimationRunning())
				{
					_isCollapsed = false;
					_isFullScreenExpanded = false;

					_pagerIndicator.displayButtonSize(true);

					// Target height is top padding plus article height plus the indicator's fixed
					// height plus the page gap, e.g. 20 + 150 + 30 + 5 = 205.
					int targetHeight = getPaddingTop()
							+ _stackBarDescription.getArticleHeight()
							+ _pagerIndicator.getHeightFixed()
							+ _stackBarDescription.getPageGap();

					runAnimationIn(targetHeight);
				}
			}
		}
	}

	/**
	 * Expands the stack bar to the full screen
	 */
	public void expandToFullScreen()
	{
		if (getLayoutParams() != null)
		{
			if (_isCollapsed || _isExpanded)
			{
				if (_animFullScreenIn == null || !_animFullScreenIn.isAnimationRunning())
				{
					_isCollapsed = false;
					_isExpanded = false;

					_pagerIndicator.displayButtonSize(false);

					Rect rect = new Rect();
					// getContext() must be an Activity here or the cast throws; the target height
					// is the bottom of the window's visible display frame plus one.
					Window window = ((Activity) getContext()).getWindow();
					window.getDecorView().getWindowVisibleDisplayFrame(rect);

					runAnimationFullScreenIn(rect.bottom + 1);
				}
			}
		}
	}

	/**
	 * Collapses the stack bar
	 */
	public void collapse()
	{
		if (getLayoutParams() != null)
		{
			// Only an expanded or full-screen bar collapses, and a running _animOut is not
			// restarted.
			if (_isExpanded || _isFullScreenExpanded)
			{
				if (_animOut == null || !_animOut.isAnimationRunning())
				{
					// Collapsing from full screen records the backup flag so the next expand
					// restores full screen.
					if (_isFullScreenExpanded)
					{
						_isFullScreenExpandedBackup = true;
					}

					_isExpanded = false;
					_isFullScreenExpanded = false;

					// The animation starts from the height currently in the layout params, the
					// value the last animation frame wrote.
					runAnimationOut(getLayoutParams().height);

				}
			}
		}
	}

	public void invalidateChildModel()
	{
		for (int i = 0; i < _pager.getChildCount(); i++)
		{
			// Every pager child is cast to PagedArticleItem, so any other child type throws
			// ClassCastException.
			PagedArticleItem pagedArticleItem = (PagedArticleItem) _pager.getChildAt(i);
			pagedArticleItem.invalidateModel();
		}
	}

	private void updateHeight(int height)
	{
		// Writes the height straight into the existing layout params and asks for a new layout;
		// the expand and collapse paths check getLayoutParams() for null before starting an
		// animation.
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.height = height;
		requestLayout();
	}

	protected void updateIndicator()
	{
		List<IndicatorModel> previewsModel = new ArrayList<IndicatorModel>();

		for (int i = 0; i < _pager.getChildCount(); i++)
		{
			PagedArticleItem currentPage = (PagedArticleItem) _pager.getChildAt(i);
			// x adds the item's left within the pager, its inner pager's left within the item and
			// the item's left padding, e.g. 250 + 10 + 5 = 265.
			int x = currentPage.getLeft() + currentPage.getPager().getLeft() + currentPage.getPaddingLeft();
			int width = currentPage.getPager().getWidth();

			IndicatorModel model = new IndicatorModel();
			model.setArticleTitle(currentPage.getModel().getArticleTitle());
			model.setX(x);
			model.setWidth(width);
			model.setArticleModel(currentPage.getModel());

			previewsModel.add(model);
		}

		_pagerIndicator.update(previewsModel);
	}

	public final OnClickStackBarListener getOnClickStackBarListener()
	{
		return _onClickStackBarListener;
	}

	public void setOnClickStackBarListener(OnClickStackBarListener onClickStackBarListener)
	{
		this._onClickStackBarListener = onClickStackBarListener;
	}

	protected void performOnClick(final View view, final int articleIndex, final int pageIndex)
	{
		if (_onClickStackBarListener != null)
		{
			// The listener call is posted to this view's message queue, so it runs after the
			// current event handling has returned.
			post(new Runnable()
			{
				@Override
				public void run()
				{
					_onClickStackBarListener.onPagedItemClick(view, articleIndex, pageIndex);
				}
			});
		}
	}

	public interface OnClickStackBarListener
	{
		public void onPagedItemClick(View view, int articleIndex, int thumbnailIndex);
	}

	/**
	 * Listener method for {@link AnimationMultiple}
	 * 
	 * @see AnimationMultiple.AnimationMultipleListener#onAnimationMultipleStarted(Object)
	 */
	@Override
	public void onAnimationMultipleStarted(Object sender)
	{
	}

	/**
	 * Listener method for {@link AnimationMultiple}
	 * 
	 * @see AnimationMultiple.AnimationMultipleListener#onAnimationMultipleChanged(Object,
	 *      float[])
	 */
	@Override
	public void onAnimationMultipleChanged(Object sender, float[] frames)
	{
		// Only the first animated value is used; the cast to int truncates, e.g. 204.7 becomes
		// 204.
		updateHeight((int) frames[0]);
	}

	/**
	 * Listener method for {@link AnimationMultiple}
	 * 
	 * @see AnimationMultiple.AnimationMultipleListener#onAnimationMultipleEnded(Object)
	 */
	@Override
	public void onAnimationMultipleEnded(Object sender)
	{
		// The sender tells which animation finished, so only its flag is set; the indicator is
		// rebuilt after every one.
		if (sender == _animIn)
		{
			_isExpanded = true;
		} else if (sender == _animOut)
		{
			_isCollapsed = true;
		} else if (sender == _animFullScreenIn)
		{
			_isFullScreenExpanded = true;
		}

		updateIndicator();
	}

	/**
	 * Listener method for {@link AnimationMultiple}
	 * 
	 * @see AnimationMultiple.AnimationMultipleListener#onAnimationMultipleStopped(Object)
	 */
	@Override
	public void onAnimationMultipleStopped(Object sender)
	{
	}

	/**
	 * Listener method for {@link #_pager}
	 * 
	 * @see PagedView.OnPagedViewChangeListener#onPageChanged(PagedView, int, int)
	 */
	@Override
	public void onPageChanged(PagedView view, int newPageIndex, int oldPageIndex)
	{
		updateIndicator();
	}

	/**
	 * Listener method for {@link #_pager}
	 * 
	 * @see PagedView.OnPagedViewChangeListener#onStartTracking(PagedView)
	 */
	@Override
	public void onStartTracking(PagedView view)
	{
	}

	/**
	 * Listener method for {@link #_pager}
	 * 
	 * @see PagedView.OnPagedViewChangeListener#onStopTracking(PagedView)
	 */
	@Override
	public void onStopTracking(PagedView view)
	{
	}

	/**
	 * Click listener for the article items and the full screen action
	 * 
	 * @see View.OnClickListener#onClick(View)
	 */
	@Override
	public void onClick(View view)
	{
		if (view.getTag() instanceof StackBarArticleModel)
		{
			StackBarArticleModel articleModel = (StackBarArticleModel) view.getTag();
			// Scrolls to the clicked item's position, falling back to the first page's article
			// index; an item with no pages throws here.
			StackBarPageModel pageModel = articleModel.getPagesModel().get(0);
			// StackBarArticleModel does not override equals, so indexOf finds the item by identity
			// and returns -1 for a model not in _dataArticles.
			int position = _dataArticles.indexOf(articleModel);

			_pager.smoothScrollToPage(position >= 0 ? position : pageModel.getArticleIndex());
		} else if (view.getTag().equals("ActionFullScreenExpand"))
		{
			toggleFullScreenDisplay();
		}
	}
}
