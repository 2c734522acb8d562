/*
 * Holds thumbnail paths as plain strings, an article title that starts empty, and a current
 * thumbnail index. setThumbnailsPath copies the given paths into the model's own list, emptying it
 * first and leaving it empty on null; getThumbnailsPath returns that live list, so callers'
 * changes to it stick.
 */
package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import java.util.ArrayList;
import java.util.List;

public class StackBarModel
{
	private List<String> _thumbnailsPath;
	private String _articleTitle;

	private int _currentIndexThumbnail;

	public StackBarModel()
	{
		_thumbnailsPath = new ArrayList<String>();
		_articleTitle = "";
	}

	public List<String> getThumbnailsPath()
	{
		return _thumbnailsPath;
	}

	public void setThumbnailsPath(List<String> thumbnailsPath)
	{
		_thumbnailsPath.clear();

		if (thumbnailsPath != null)
		{
			_thumbnailsPath.addAll(thumbnailsPath);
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
}
