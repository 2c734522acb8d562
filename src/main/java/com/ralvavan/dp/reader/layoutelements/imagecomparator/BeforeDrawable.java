/*
 * Draws the bitmap clipped to its left-hand part, up to a split position set by the drawable's
 * level, then a vertical line at that split. doClip runs inside the base draw and stores the split
 * in _right, which the later drawLine reads.
 */
package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class BeforeDrawable extends ClipDrawableAbs
{
	private Paint _paint;
	/**
	 * Split x-coordinate from the latest doClip call; it only holds a current value after the base
	 * draw has run.
	 */
	private int _right;
	
	// CONSTRUCTOR----------------------------------------------------------------------------------------------------------------------------------------------------------------
	BeforeDrawable(Resources res, Bitmap bitmap)
	{
		super(res, bitmap);
		_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}
		
	// OVERRIDDEN METHODS----------------------------------------------------------------------------------------------------------------------------------------------------------------
	@Override
	public void draw(Canvas canvas)
	{
		super.draw(canvas);
		// Drawn after super.draw has restored the canvas, so the line at the clip's exclusive
		// right edge is not clipped away.
		canvas.drawLine(_right, _dstRect.top, _right, _dstRect.bottom, _paint);
	}
	
	// IMPLEMENTED PROTECTED METHODS----------------------------------------------------------------------------------------------------------------------------------------------------------------
	@Override
	protected void doClip(Canvas canvas)
	{
		// With a right edge of 800 and level 2500, the split is 200 and the visible part spans
		// from the left edge to x 200.
		_right = (int) (this._dstRect.right * (this.getLevel() / 10000f));
		canvas.clipRect(_dstRect.left, _dstRect.top, _right, _dstRect.bottom);
	}
}
