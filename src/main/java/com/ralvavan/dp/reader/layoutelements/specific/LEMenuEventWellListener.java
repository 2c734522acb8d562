package com.ralvavan.dp.reader.layoutelements.specific;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;

/**
 * <p>
 * This class overrides a {@link LayoutElementEventWellListener} and provides an event listener for {@link LEMenu}.<br/>
 * <span style="text-decoration: underline;">Aims:</span><br/>
 * - Tap on the {@link LEMenu} will show the menu dialog 
 *  
 */
public class LEMenuEventWellListener extends LayoutElementEventWellListener<LEMenu>
{
	public LEMenuEventWellListener(LEMenu layoutElement)
	{
		super(layoutElement);
	}
	
	// ////////////////////////
	// // Overrides IOnEventListener
	// ////////////////////////
	
	@Override
	public boolean beginGesture(ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction, Constants.Point point)
	{
		// The base class decides whether the gesture hits this element; only a confirmed single
		// tap then opens the popup.
		boolean handled = super.beginGesture(type, direction, point);
		
		if (handled)
		{
			if (type == ITouchEventWell.GestureType.SingleTapUpConfirmed)
				_layoutElement.showPopup();
			else
				handled = false;
		}
		
		return handled;
	}
	
	@Override
	public boolean isHandledScroll(ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction)
	{
		// Scrolls are never claimed, so the page can still scroll under the menu.
		return false;
	}
}
