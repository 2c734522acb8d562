/*
 * Holds one quick action button description, stored by setActionButtonDescription and returned by
 * getQuickActionButtonDescription.
 */
package com.ralvavan.dp.reader.model.gui;

/**
 * Defines the description of a bookmark 
 */
public class BookmarkDescription
{
	/**
	 * Stays null until the setter runs.
	 */
	private QuickActionButtonDescription					_actionButtonDescription;
	
	public QuickActionButtonDescription getQuickActionButtonDescription()
	{
		return _actionButtonDescription;
	}
	
	
	public void setActionButtonDescription(QuickActionButtonDescription actionButtonDescription)
	{
		_actionButtonDescription = actionButtonDescription;
	}
}
