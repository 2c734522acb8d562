/*
 * Reacts to a confirmed choice in the before-image thumbnail gallery; selection tracking and popup
 * display come from ThumbsItemListenerAbs, and this subclass only acts once a choice is validated.
 */
package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.galleryview.GalleryAbsSpinner;

import java.util.List;

class BeforeThumbsItemListener extends ThumbsItemListenerAbs
{
	// CONSTRUCTOR--------------------------------------------------------------------------------------------------------------------------------------------------
	public BeforeThumbsItemListener(LEImageComparator parent, List<BitmapWrapper> wrappers, GalleryAbsSpinner gal)
	{
		super(parent, wrappers, gal);
	}
	
	// OVERRIDDEN METHODS--------------------------------------------------------------------------------------------------------------------------------------------------
	@Override
	public void onItemValidated(int currentSelectedItem)
	{
		// Loads the chosen before image into the comparator first, then restarts the selectors'
		// fade-out timer and dismisses the popup opened while browsing.
		this._parent.loadBeforeImageAtPosition(currentSelectedItem);
		this._parent.refreshSelectorsFadeOutTimer();
		this._parent.dismissPopup();
	}
}
