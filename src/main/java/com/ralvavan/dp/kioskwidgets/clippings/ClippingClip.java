/*
 * Models one saved clipping: a file path with its issue, title, description, thumbnail,
 * article/page/spread position and a date used for ordering. ClippingDAO writes these through
 * Gson, and buildFromStringMap reads them back using the field names that Gson writes as keys.
 */
package com.ralvavan.dp.kioskwidgets.clippings;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ClippingClip extends ClippingFile
{

	public final static String CLIPPING_ARTICLE_INDEX = "clippingArticleIndex";
	public final static String CLIPPING_SPREAD_INDEX = "clippingSpreadIndex";
	public final static String CLIPPING_PAGE_INDEX = "clippingPageInex";
	public final static String MESSAGE = "message";
	public final static String DATE = "date";

	private String _description;
	private int _articleIndex;
	private int _pageIndex;
	private int _spreadIndex;
	private Date _date;
	private String _thumbnailPath;
	private String _issueId = "";
	private String _titleId = "";

	/**
	 * With a null or absent file, the path stays the empty string from ClippingFile and the date
	 * stays null.
	 */
	public ClippingClip(File clipFile)
	{
		super(ClippingFileType.FILETYPE_CLIP);

		this._description = "";
		this._date = null;
		this._thumbnailPath = "";
		if (clipFile != null && clipFile.exists())
		{
			setFilePath(clipFile.getAbsolutePath());
			setDate(new Date(clipFile.lastModified()));
		}
	}
	
	public ClippingClip(String clipFilePath)
	{
		super(ClippingFileType.FILETYPE_CLIP);

		this._description = "";
		this._date = null;
		this._thumbnailPath = "";
		// The path is kept even if no file exists, and the date then falls back to the current
		// time.
		setFilePath(clipFilePath);
		File clipFile = new File(clipFilePath);
		if (clipFile.exists())
			setDate(new Date(clipFile.lastModified()));
		else
			setDate(Calendar.getInstance().getTime());
	}
	
	/**
	 * Returns null without _filePath. The date is not read from the map: the String constructor
	 * takes it from the file's modification time, or from now. Absent string keys set those fields
	 * to null.
	 */
	public static ClippingFile buildFromStringMap(Map<String, Object> rootMap)
	{
		String clipFilePath = (String)rootMap.get("_filePath");
		if (clipFilePath == null)
			return null;
		
		ClippingClip clippingClip = new ClippingClip(clipFilePath);
		clippingClip.setFileName((String)rootMap.get("_fileName"));
		clippingClip.setThumbnailPath((String)rootMap.get("_thumbnailPath"));
		clippingClip.setDescription((String)rootMap.get("_description"));
		clippingClip.setIssueId((String)rootMap.get("_issueId"));
		clippingClip.setTitleId((String)rootMap.get("_titleId"));
		
		// Gson parses untyped JSON numbers as Double, so a stored 3 arrives as 3.0 and intValue
		// gives 3; absent indices stay 0.
		if (rootMap.get("_articleIndex") != null)
			clippingClip.setArticleIndex(((Double)(rootMap.get("_articleIndex"))).intValue());
		if (rootMap.get("_pageIndex") != null)
			clippingClip.setPageIndex(((Double)(rootMap.get("_pageIndex"))).intValue());
		if (rootMap.get("_spreadIndex") != null)
			clippingClip.setSpreadIndex(((Double)(rootMap.get("_spreadIndex"))).intValue());
		
		return clippingClip;
	}

	public void addDescription(String description)
	{
		setDescription(description);
	}

	public String getDescription()
	{
		return _description;
	}

	public void setDescription(String description)
	{
		this._description = description;
	}

	public Date getDate()
	{
		return _date;
	}

	public void setDate(Date date)
	{
		this._date = date;
	}

	@Override
	public boolean equals(Object o)
	{
		if (o instanceof ClippingClip)
		{
			ClippingClip clippingFile = (ClippingClip) o;
			// ClippingFile does not override equals, so super.equals is identity. Otherwise two
			// clips match when both description and path are equal, which is what
			// ClippingDAO.removeFile relies on.
			return super.equals(o) || (clippingFile.getDescription().equals(_description) && clippingFile.getFilePath().equals(getFilePath()));
		}

		return super.equals(o);
	}

	public String getThumbnailPath()
	{
		return _thumbnailPath;
	}

	public void setThumbnailPath(String _thumbnailPath)
	{
		this._thumbnailPath = _thumbnailPath;
	}
	
	@Override
	public int compareTo(ClippingFile another)
	{
		// Clips order by date, oldest first; against a directory, the base rule puts the directory
		// first.
		if (getFileType().equals(another.getFileType()))
		{
			return getDate().compareTo(((ClippingClip)another).getDate());
		}
		return super.compareTo(another);
	}

	public void setArticleIndex(int _articleIndex)
	{
		this._articleIndex = _articleIndex;
	}

	public void setSpreadIndex(int _spreadIndex)
	{
		this._spreadIndex = _spreadIndex;
	}

	public void setPageIndex(int _pageIndex)
	{
		this._pageIndex = _pageIndex;
	}

	public String getIssueId()
	{
		return _issueId;
	}

	public void setIssueId(String _issueId)
	{
		this._issueId = _issueId;
	}

	public String getTitleId()
	{
		return _titleId;
	}

	public void setTitleId(String _titleId)
	{
		this._titleId = _titleId;
	}
	
	/**
	 * Boxes the three position indices as Integer under the key constants; indices never set read
	 * as 0.
	 */
	public Map<String, Object> getLocationMap()
	{
		Map<String, Object> map = new HashMap<String, Object>();
		
		map.put(CLIPPING_ARTICLE_INDEX, _articleIndex);
		map.put(CLIPPING_PAGE_INDEX, _pageIndex);
		map.put(CLIPPING_SPREAD_INDEX, _spreadIndex);
		
		return map;
	}
}
