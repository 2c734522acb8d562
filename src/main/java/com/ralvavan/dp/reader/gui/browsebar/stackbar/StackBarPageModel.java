/*
 * Describes one thumbnail in the stack bar: the Page it shows, its preview path, page and article
 * indices, and gap. The constructor keeps the page but leaves the path empty and both indices at
 * -1 until the setters run; StackBar fills them from the Page right after building it.
 */
package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import com.ralvavan.dp.reader.model.Page;

public class StackBarPageModel
{
	private String _thumbnailPath;

	private int _pageIndex;
	private int _articleIndex;

	private int _gap;
	
	private Page _page;

	public StackBarPageModel(Page page)
	{
		_thumbnailPath = "";
		_pageIndex = -1;
		_articleIndex = -1;
		_page = page;
	}

	public String getThumbnailPath()
	{
		return _thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath)
	{
		_thumbnailPath = thumbnailPath;
	}

	public int getPageIndex()
	{
		return _pageIndex;
	}

	public void setPageIndex(int pageIndex)
	{
		_pageIndex = pageIndex;
	}

	public int getArticleIndex()
	{
		return _articleIndex;
	}

	public void setArticleIndex(int articleIndex)
	{
		_articleIndex = articleIndex;
	}

	public int getGap()
	{
		return _gap;
	}

	public void setGap(int gap)
	{
		_gap = gap;
	}

	public Page getPage()
	{
		return _page;
	}

	public void setPage(Page _page)
	{
		this._page = _page;
	}
	
}
