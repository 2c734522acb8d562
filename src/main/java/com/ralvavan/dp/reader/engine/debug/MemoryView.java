/*
 * Overlays a document view with memory figures for the current page, its four neighbouring pages
 * and the Java heap. The constructor builds six text views pinned to the centre, the four edges
 * and the bottom-right corner, then registers two listeners on the status of every page in every
 * layout of every article. A page becoming current rebuilds the set of neighbour pages, and any
 * memory change refreshes all labels from that set. The bottom-right label sums the tracked pages
 * and adds runtime heap and bitmap cache figures.
 */
package com.ralvavan.dp.reader.engine.debug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Layout;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PageStatus;
import com.ralvavan.utils.cache.BitmapCache;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.util.List;

@SuppressLint("ViewConstructor")
public class MemoryView extends FrameLayout {
	/**
	 * Centre label for the current page; the four edge labels show the neighbours and the
	 * bottom-right one the totals.
	 */
	private TextView _memoryTxtView;
	private TextView _topMemoryTxtView;
	private TextView _leftMemoryTxtView;
	private TextView _rightMemoryTxtView;
	private TextView _rightBottomMemoryTxtView;
	private TextView _bottomMemoryTxtView;
	/**
	 * Walked once in the constructor to register listeners and queried again to find neighbouring
	 * articles.
	 */
	private AVEDocument _aveDocument;
	/**
	 * Set only by the listeners; it stays null until some page reports being current, and while it
	 * is null no neighbours are computed.
	 */
	private Page _currentPage;
	private Page _topPage;
	private Page _bottomPage;
	private Page _leftPage;
	private Page _rightPage;

	public MemoryView(Context context, AVEDocument aveDocument) {
		super(context);
		_aveDocument = aveDocument;
		buildUI();

		// Must follow buildUI, because a firing listener calls updateMemoryTextView, which writes
		// to the text views.
		registerMemoryChangedListeners();
	}

	protected void buildUI() {
		Context context = getContext();

		_memoryTxtView = new TextView(context);
		FrameLayout.LayoutParams memoryTxtViewLayoutParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		memoryTxtViewLayoutParams.gravity = Gravity.CENTER;
		_memoryTxtView.setLayoutParams(memoryTxtViewLayoutParams);
		// Alpha 150 of 255 keeps the red label partly see-through over the page beneath.
		_memoryTxtView.setBackgroundColor(Color.argb(150, 255, 0, 0));
		this.addView(_memoryTxtView);

		_leftMemoryTxtView = new TextView(context);
		FrameLayout.LayoutParams leftMemoryTxtViewLayoutParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		leftMemoryTxtViewLayoutParams.gravity = Gravity.CENTER_VERTICAL
				| Gravity.LEFT;
		_leftMemoryTxtView.setLayoutParams(leftMemoryTxtViewLayoutParams);
		_leftMemoryTxtView.setBackgroundColor(Color.argb(150, 255, 0, 0));
		this.addView(_leftMemoryTxtView);

		_topMemoryTxtView = new TextView(context);
		FrameLayout.LayoutParams topMemoryTxtViewLayoutParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		topMemoryTxtViewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL
				| Gravity.TOP;
		_topMemoryTxtView.setLayoutParams(topMemoryTxtViewLayoutParams);
		_topMemoryTxtView.setBackgroundColor(Color.argb(150, 255, 0, 0));
		this.addView(_topMemoryTxtView);

		_rightMemoryTxtView = new TextView(context);
		FrameLayout.LayoutParams rightMemoryTxtViewLayoutParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rightMemoryTxtViewLayoutParams.gravity = Gravity.CENTER_VERTICAL
				| Gravity.RIGHT;
		_rightMemoryTxtView.setLayoutParams(rightMemoryTxtViewLayoutParams);
		_rightMemoryTxtView.setBackgroundColor(Color.argb(150, 255, 0, 0));
		this.addView(_rightMemoryTxtView);

		_rightBottomMemoryTxtView = new TextView(context);
		FrameLayout.LayoutParams rightBottomMemoryTxtViewLayoutParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rightBottomMemoryTxtViewLayoutParams.gravity = Gravity.BOTTOM
				| Gravity.RIGHT;
		_rightBottomMemoryTxtView
				.setLayoutParams(rightBottomMemoryTxtViewLayoutParams);
		// The totals label alone is green with black text, setting it apart from the red per-page
		// labels.
		_rightBottomMemoryTxtView.setBackgroundColor(Color.argb(150, 0, 255, 0));
		_rightBottomMemoryTxtView.setTextColor(Color.BLACK);
		this.addView(_rightBottomMemoryTxtView);

		_bottomMemoryTxtView = new TextView(context);
		FrameLayout.LayoutParams bottomMemoryTxtViewLayoutParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		bottomMemoryTxtViewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL
				| Gravity.BOTTOM;
		_bottomMemoryTxtView
				.setLayoutParams(bottomMemoryTxtViewLayoutParams);
		_bottomMemoryTxtView.setBackgroundColor(Color.argb(150, 255, 0, 0));
		this.addView(_bottomMemoryTxtView);
	}

	protected void registerMemoryChangedListeners() {
		List<Article> articles = _aveDocument.getArticles();
		for (Article article : articles) {
			List<Layout> layouts = article.getLayouts();
			for (Layout layout : layouts) {
				List<Page> pages = layout.getPages();
				for (final Page page : pages) {
					// Only a page that becomes current is acted on, so the notification from the
					// page losing that state changes nothing.
					page.getStatus().addPropertyChangeListener(
							PageStatus.Properties.CURRENTPAGE.toString(),
							new PropertyChangeListener() {

								@Override
								public void propertyChange(
										PropertyChangeEvent evt) {
									// The event source is cast to Page, so the status must report
									// its Page as the source.
									Page page = (Page) evt.getSource();
									if (page.getStatus().isCurrentPage()) {
										_currentPage = page;
										initAllPagesFromCurrentPage();
										updateMemoryTextView();
									}
								}
							});

					page.getStatus().addPropertyChangeListener(
							PageStatus.Properties.MEMORY.toString(),
							new PropertyChangeListener() {
								@Override
								public void propertyChange(
										PropertyChangeEvent evt) {
									Page page = (Page) evt.getSource();
									// A page that is already current but not yet tracked, for
									// instance when its memory event arrives before its
									// current-page event, is adopted here so the neighbours match
									// it.
									if (page.getStatus().isCurrentPage()
											&& _currentPage != page) {
										_currentPage = page;
										initAllPagesFromCurrentPage();
									}

									// Runs for a memory change on any page, tracked or not.
									updateMemoryTextView();
								}
							});
				}
			}
		}
	}

	/**
	 * Requires _currentPage to be non-null; both callers set it first.
	 */
	private void initAllPagesFromCurrentPage() {
		int articleIndex = _currentPage.getArticleIndex();
		int pageIndex = _currentPage.getIndexInArticle();
		Context context = getContext();
		Article topArticle, linkArticle;
		Article article = _aveDocument.getArticles().get(
				_currentPage.getArticleIndex());

		// top and bottom pages come from the current article, left and right from the neighbouring articles
		topArticle = article;
		// On the article's first and last page these indices fall outside it; whatever getPage
		// returns is stored, and a null blanks that label in updateMemoryTextView.
		_topPage = topArticle.getPage(context, pageIndex - 1);
		_bottomPage = topArticle.getPage(context, pageIndex + 1);
		linkArticle = _aveDocument.getArticle(articleIndex - 1);
		// Clearing the slot when there is no neighbouring article keeps a page from an earlier
		// current page from lingering.
		if (linkArticle != null) {
			_leftPage = linkArticle.getCurrentPage(context);
		}else{
			_leftPage = null;
		}
		linkArticle = _aveDocument.getArticle(articleIndex + 1);
		if (linkArticle != null) {
			_rightPage = linkArticle.getCurrentPage(context);
		}else{
			_rightPage = null;
		}
	}

	public void updateMemoryTextView() {
		// The @@## pattern prints two to four significant digits: 3 shows as 3.0 and 0.123456 as
		// 0.1235.
		DecimalFormat decimalFormat = new DecimalFormat("@@##");
		float memorySize = 0;
		// The centre label is left untouched while no page is current, whereas the edge labels
		// below are blanked when their page is null.
		if (_currentPage != null) {
			// getMemorySize is divided by 1048576 (2^20) to give megabytes, so 3145728 shows as
			// 3.0 MB.
			float fSize = ((float) _currentPage.getStatus().getMemorySize()) / 1048576;
			memorySize += fSize;
			_memoryTxtView.setText((new DecimalFormat("@@##")).format(fSize)
					+ " MB");
		}
		if (_topPage != null) {
			float fSize = ((float) _topPage.getStatus().getMemorySize()) / 1048576;
			memorySize += fSize;
			_topMemoryTxtView.setText((decimalFormat).format(fSize) + " MB");
		} else {
			_topMemoryTxtView.setText("");
		}

		if (_leftPage != null) {
			float fSize = ((float) _leftPage.getStatus().getMemorySize()) / 1048576;
			memorySize += fSize;
			_leftMemoryTxtView.setText((decimalFormat).format(fSize) + " MB");
		} else {
			_leftMemoryTxtView.setText("");
		}

		if (_bottomPage != null) {
			float fSize = ((float) _bottomPage.getStatus().getMemorySize()) / 1048576;
			memorySize += fSize;
			_bottomMemoryTxtView.setText((decimalFormat).format(fSize) + " MB");
		} else {
			_bottomMemoryTxtView.setText("");
		}

		if (_rightPage != null) {
			float fSize = ((float) _rightPage.getStatus().getMemorySize()) / 1048576;
			memorySize += fSize;
			_rightMemoryTxtView.setText((decimalFormat).format(fSize) + " MB");
		} else {
			_rightMemoryTxtView.setText("");
		}

		// Runtime figures: total is the heap currently reserved, free the unused part of it,
		// allocated their difference and max the limit the heap may grow to; total 64 MB with 16
		// MB free gives 48 MB allocated.
		float totalMemory = ((float) Runtime.getRuntime().totalMemory()) / 1048576;
		float allocatedMemory = ((float) (Runtime.getRuntime().totalMemory() - Runtime
				.getRuntime().freeMemory())) / 1048576;
		float freeMemory = ((float) Runtime.getRuntime().freeMemory()) / 1048576;
		float maxMemory = ((float) Runtime.getRuntime().maxMemory()) / 1048576;
		
		Context context = getContext();
		// The first line sums only the tracked pages, so current 2.5 MB plus top 1.5 MB with no
		// other neighbours gives 4.0 MB; the BitmapCache line divides the cache's size() by 2^20
		// like the page figures.
		_rightBottomMemoryTxtView
				.setText((decimalFormat).format(memorySize)
						+ " MB\nTotal: "
						+ (decimalFormat).format(totalMemory)
						+ " MB\nFree: "
						+ (decimalFormat).format(freeMemory)
						+ " MB\nAllocated: "
						+ (decimalFormat).format(allocatedMemory)
						+ " MB\nMax:"
						+ (decimalFormat).format(maxMemory)
						+ " MB\nBitmapCache:"
						+ (decimalFormat).format(((float)BitmapCache.getInstance(context).size())/1048576)
						+ " MB");

	}
}
