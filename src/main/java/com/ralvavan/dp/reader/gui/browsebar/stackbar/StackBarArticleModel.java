/*
 * Holds one pager item's data: its page models, title, selected thumbnail index and gap.
 * setPagesModel copies the given entries into the model's own list and empties it on null, while
 * getPagesModel returns that live list. The title starts empty.
 */
package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import java.util.ArrayList;
import java.util.List;

public class StackBarArticleModel
{
	private List<StackBarPageModel> _pagesModel;
	private String _articleTitle;

	private int _currentIndexThumbnail;

	private int _gap;

	public StackBarArticleModel()
	{
		_pagesModel = new ArrayList<StackBarPageModel>();
		_articleTitle = "";
	}

	public List<StackBarPageModel> getPagesModel()
	{
		return _pagesModel;
	}

	/**
	 * Clearing first means entries are replaced, never appended to earlier ones.
	 */
	public void setPagesModel(List<StackBarPageModel> pagesModel)
	{
		_pagesModel.clear();

		if (pagesModel != null)
		{
			_pagesModel.addAll(pagesModel);
		}
	}

	public String getArticleTitle()
	{
		return _articleTitle;
	}

	public void setArticleTitle(String articleTitle)
	{
		_articleTitle = articleTitle;
	}

	public int getCurrentIndexThumbnail()
	{
		return _currentIndexThumbnail;
	}

	public void setCurrentIndexThumbnail(int currentIndexThumbnails)
	{
		_currentIndexThumbnail = currentIndexThumbnails;
	}

	public int getGap()
	{
		return _gap;
	}

	public void setGap(int gap)
	{
		_gap = gap;
	}
}
