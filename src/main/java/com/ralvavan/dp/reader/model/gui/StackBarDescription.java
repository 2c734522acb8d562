package com.ralvavan.dp.reader.model.gui;

/**
 * The stack description use in stack layout
 *
 */
public class StackBarDescription extends BrowseBarDescription
{
	/*****************************************************************************************************************
	 * Properties
	 ****************************************************************************************************************/
	
	/** Width coefficient (represent the width of the thumb) */
	private int _articleWidth;

	/** Height coefficient (represent the height of the thumb) */
	private int _articleHeight;

	/** Gap between articles (space) */
	private int _articleGap;

	/** Gap between pages (space) */
	private int _pageGap;

	/** Scrolling deceleration */
	private int _scrollDeceleration;
	
	/**
	 * Expected values for setScrollDeceleration; the setter itself accepts any int, and a fresh
	 * instance holds 0, which equals the fast value.
	 */
	public final static int SCROL_DECELERATION_FAST = 0;
	public final static int SCROL_DECELERATION_SLOW = 1;


	/*****************************************************************************************************************
	 * Getters/Setters
	 ****************************************************************************************************************/

	public int getArticleWidth() {
		return _articleWidth;
	}

	/**
	 * Width and height are coefficients for the thumb rather than pixel sizes, so only their ratio
	 * is used by the stack layout.
	 */
	public void setArticleWidth(int articleWidth) {
		this._articleWidth = articleWidth;
	}

	public int getArticleHeight() {
		return _articleHeight;
	}

	public void setArticleHeight(int articleHeight) {
		this._articleHeight = articleHeight;
	}

	public int getArticleGap() {
		return _articleGap;
	}

	/**
	 * No range check is made here; negative gaps are stored as given.
	 */
	public void setArticleGap(int articleGap) {
		this._articleGap = articleGap;
	}

	public int getPageGap() {
		return _pageGap;
	}

	public void setPageGap(int pageGap) {
		this._pageGap = pageGap;
	}

	public int getScrollDeceleration() {
		return _scrollDeceleration;
	}

	public void setScrollDeceleration(int scrollDeceleration) {
		this._scrollDeceleration = scrollDeceleration;
	}
	
	
	
	

}
