/*
 * Base for bitmap drawables that show only part of their image, with the clip chosen from the
 * level by a subclass's doClip. draw lays out the destination rectangle lazily after each bounds
 * change, then clips and paints between save and restore, and every level change requests a
 * redraw.
 */
package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;

public abstract class ClipDrawableAbs extends BitmapDrawable 
{
	/**
	 * Set whenever bounds change, so the next draw recomputes _dstRect before clipping.
	 */
	protected boolean _applyGravity;
	protected Rect _dstRect;

	//CONSTRUCTOR----------------------------------------------------------------------------------------------------------------------------------------------------------
	public ClipDrawableAbs(Resources res, Bitmap bitmap)
	{
		super(res, bitmap);
		_dstRect = new Rect();
		_applyGravity = true;
	}
	
	// ABSTRACT PROTECTED METHODS----------------------------------------------------------------------------------------------------------------------------------------------------------
	protected abstract void doClip(Canvas canvas);
	
	
	// OVERRIDDEN PUBLIC METHODS----------------------------------------------------------------------------------------------------------------------------------------------------------
	@Override
	public void draw(Canvas canvas)
	{
		if (_applyGravity)
		{
			// Places the intrinsic-size image at the left of the bounds into _dstRect, whose
			// coordinates every doClip implementation uses.
			Gravity.apply(Gravity.LEFT, this.getIntrinsicWidth(), this.getIntrinsicHeight(), this.getBounds(), _dstRect);
			_applyGravity = false;
		}
		
		// Saving and restoring keeps the clip from affecting later drawing on the same canvas.
		canvas.save();
		this.doClip(canvas);
		super.draw(canvas);
		canvas.restore();
	}

	@Override
	protected boolean onLevelChange(int level)
	{
		invalidateSelf();
		// Returning true tells Drawable that the level changed its appearance.
		return true;
	}
	
	@Override
	protected void onBoundsChange(Rect bounds)
	{
		super.onBoundsChange(bounds);
		_applyGravity = true;
	}
}
