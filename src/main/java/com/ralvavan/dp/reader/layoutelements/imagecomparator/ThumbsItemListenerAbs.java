/*
 * Base listener for a thumbnail gallery: each change to a new selected item opens the parent's
 * popup for that item and disables the selectors' fade-out callback, while subclasses decide what
 * a validated choice loads.
 */
package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.galleryview.GalleryAbsSpinner;

import java.util.List;

public abstract class ThumbsItemListenerAbs implements GalleryAbsSpinner.OnItemSelectedChangeListener
{
	protected LEImageComparator _parent;
	protected List<BitmapWrapper> _wrappers;
	protected GalleryAbsSpinner _gallery;
	/**
	 * Stays false until a position above 0 is selected, so changes before then are ignored.
	 */
	protected boolean _initialised = false;
	protected int _lastPos = 0;
	
	// CONSTRUCTOR--------------------------------------------------------------------------------------------------------------------------------------------------
	public ThumbsItemListenerAbs(LEImageComparator parent, List<BitmapWrapper> wrappers, GalleryAbsSpinner gal)
	{
		_parent = parent;
		_wrappers = wrappers;
		_gallery = gal;
	}
	
	// OVERRIDDEN METHODS--------------------------------------------------------------------------------------------------------------------------------------------------
	@Override
	public void onItemSelectedChangeInLayout(int currentSelectedItem)
	{
		
	}

	@Override
	public void onItemSelectedChange(int currentSelectedItem)
	{
		// Example: a first selection of 0 is ignored, 2 then opens the popup, and a later 0 opens
		// it too because the listener is initialised and 0 differs from 2.
		if (currentSelectedItem > 0 && !_initialised)
			_initialised = true;
		if (_initialised && currentSelectedItem != _lastPos)
		{
			_parent.showPopup(currentSelectedItem, _wrappers, _gallery);
			_parent.disableSelectorsFadeOutCallback();
			// Remembering the position stops repeated reports of the same item from reopening the
			// popup.
			_lastPos = currentSelectedItem;
		}
	}
}
