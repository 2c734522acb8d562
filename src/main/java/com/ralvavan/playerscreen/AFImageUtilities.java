/*
 * Draws a bitmap onto a larger ARGB canvas over a blurred rectangle of one colour, which gives it
 * a drop shadow along its right and bottom edges.
 */
package com.ralvavan.playerscreen;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Bitmap helpers of the screen player.
 */
public class AFImageUtilities
{
	/**
	 * Returns a copy of the bitmap with a soft shadow of the given size and colour below and to
	 * the right of it; the copy is larger by the shadow size.
	 */
	public static Bitmap addShadow(Bitmap bitmap, int size, int color)
	{
		if (bitmap == null)
		{
			return null;
		}
		Bitmap result = Bitmap.createBitmap(bitmap.getWidth() + size, bitmap.getHeight() + size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		shadowPaint.setColor(color);
		if (size > 0)
		{
			shadowPaint.setMaskFilter(new BlurMaskFilter(size / 2f, BlurMaskFilter.Blur.NORMAL));
		}
		// The rectangle starts at (size, size) and ends half a size past the bitmap. With width
		// 100, height 80 and size 10, it spans 10..105 by 10..85 and blurs by 5 into the 110 by 90
		// result, and the bitmap drawn next at 0,0 covers most of it.
		canvas.drawRect(size, size, bitmap.getWidth() + size / 2f, bitmap.getHeight() + size / 2f, shadowPaint);
		canvas.drawBitmap(bitmap, 0, 0, null);
		return result;
	}
}
