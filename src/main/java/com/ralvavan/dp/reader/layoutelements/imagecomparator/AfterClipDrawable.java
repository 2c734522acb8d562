/*
 * Draws the bitmap clipped to its right-hand part, from a split position set by the drawable's
 * level to the right edge of the destination rectangle.
 */
package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;

public class AfterClipDrawable extends ClipDrawableAbs
{
	// CONSTRUCTOR----------------------------------------------------------------------------------------------------------------------------------------------------------------
	AfterClipDrawable(Resources res, Bitmap bitmap)
	{
		super(res, bitmap);
	}
	
	// IMPLEMENTED PROTECTED METHODS----------------------------------------------------------------------------------------------------------------------------------------------------------------
	@Override
	protected void doClip(Canvas canvas)
	{
		// Level runs from 0 to 10000, so a right edge of 800 at level 5000 gives a split at 400,
		// and the clip starts 3 pixels left of it, at 397.
		int clipRight = (int) (this._dstRect.right * (this.getLevel() / 10000f));				
		canvas.clipRect(clipRight - 3, _dstRect.top, _dstRect.right, _dstRect.bottom);
	}
}
