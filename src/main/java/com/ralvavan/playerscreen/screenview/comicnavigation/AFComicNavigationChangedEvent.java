/*
 * Immutable notice of a comic navigation move; AFComicNavigationModel builds one per listener with
 * the page ID, scene ID and reading direction current when it broadcasts.
 */
package com.ralvavan.playerscreen.screenview.comicnavigation;

import java.util.EventObject;

public class AFComicNavigationChangedEvent extends EventObject 
{	
	private static final long 								serialVersionUID 		= -7624711492654828555L;
	

	private String                      _pageID;
	private String						_sceneID;
	private AFComicNavigationModel.DirectionReading _directionReading;
	
	/**
	 * Values are stored as given, with no checks; any of them may be null if the caller passes
	 * null.
	 */
	public AFComicNavigationChangedEvent(Object source, String pageID, String sceneID, AFComicNavigationModel.DirectionReading directionReading)
	{
		super(source);
		
		_pageID = pageID;
		_sceneID = sceneID;
		_directionReading = directionReading;
	}
	
	public String getPageID()
	{
		return _pageID;
	}
	
	public String getSceneID()
	{
		return _sceneID;
	}	
	
	public AFComicNavigationModel.DirectionReading getDirectionReading()
	{
		return _directionReading;
	}
}
