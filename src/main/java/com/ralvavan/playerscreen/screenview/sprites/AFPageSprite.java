/*
 * Draws a page bitmap through a matrix built from the sprite's zoom and offset plus a separate
 * free-mode zoom, and offers alpha and quality toggles for its paint. draw rebuilds the matrix on
 * every call: it scales by zoom, translates by x and y, and then scales everything again about the
 * origin by the free-mode zoom. The free-mode centre is only stored and returned by its getter.
 */
package com.ralvavan.playerscreen.screenview.sprites;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.Log;

/**
 * Renderable Page
 *
 */
public class AFPageSprite extends AFSpriteRenderable
{
	/**
	 * Reused by every draw call, which resets it first.
	 */
	Matrix matrix = new Matrix();
	private Bitmap _page;
	private Paint _pagePaint;

	private float _zoomInFreeMode;
	private Point _zoomCenterInFreeMode;
	
	public AFPageSprite(Bitmap pageBitmap)
	{
		_page = pageBitmap;
		_pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		x = 0;
		y = 0;
		width = pageBitmap.getWidth();
		height = pageBitmap.getHeight();
		zoom = 1.0f;
		
		_zoomInFreeMode = 1.0f;
		_zoomCenterInFreeMode = new Point(0,0);

		enableQuality();
	}

	/**
	 * Euclidean distance between (x1, y1) and (x2, y2); for example, (3, 4) to (0, 0) gives 5.
	 */
	public static float distance(float x1, float y1, float x2, float y2)
	{
		float dx = x1 - x2;
		float dy = y1 - y2;
		return (float)Math.sqrt(dx * dx + dy * dy);
	}

	public void setAlpha(int alpha)
	{
		_pagePaint.setAlpha(alpha);
	}
	
	public void enableQuality()
	{
		_pagePaint.setFilterBitmap(true);
		_pagePaint.setDither(true);
	}
	
	public void disableQuality()
	{
		_pagePaint.setFilterBitmap(false);
		_pagePaint.setDither(false);
	}

	public void recycleBitmap()
	{
		if (_page != null)
		{
			_page.recycle();
			// Nulling the field makes draw skip drawing, and getBitmap then returns null.
			_page = null;
		}
	}
	
	public void draw(Canvas canvas)
	{
		matrix.reset();
		matrix.setScale(zoom, zoom);
		matrix.postTranslate(x, y);
		// The translation comes before this post-scale, so x and y are scaled too: with x = 10 and
		// a free zoom of 2, the page's left edge lands at 20.
		matrix.postScale(_zoomInFreeMode, _zoomInFreeMode);
		if (_page != null)
			canvas.drawBitmap(_page, matrix, _pagePaint);
	}

	
	public Point convertPointScreenToPage(Point point)
	{
		Point ptdest = new Point();
		ptdest.x = (int)(x + distance(x, point.x, 0.0f, 0.0f));
		ptdest.y = (int)(y + distance(y, point.y, 0.0f, 0.0f));

		Log.e("PageSprite", "xy : " + x + "," + y);
		
		if ((float)ptdest.x <= x)
		{
			ptdest.x = (int)x + 1;
		}
		if ((float)ptdest.x >= x + width * zoom)
		{
			ptdest.x = (int)(x + width * zoom - 1.0f);
		}
		if ((float)ptdest.y <= y)
		{
			ptdest.y = (int)y + 1;
		}
		if ((float)ptdest.y >= y + height * zoom)
		{
			ptdest.y = (int)(y + height * zoom) - 1;
		}

		Log.e("PageSprite", "convertPointScreenToPage : " + ptdest.x + "," + ptdest.y);
		return point;
	}
	
	public void setZoomInFreeMode(float zoom, Point center)
	{
		// Adds the argument to the current free zoom instead of replacing it: from 1.0, calls with
		// 0.5 and then 0.25 give 1.75. The centre is replaced outright.
		_zoomInFreeMode += zoom;
		_zoomCenterInFreeMode = center;
	}

	public float getZoomInFreeMode()
	{
		return _zoomInFreeMode;
	}
	
	public Point getZoomCenterInFreeMode()
	{
		return _zoomCenterInFreeMode;
	}
	
	public void resetZoomInFreeMode()
	{
		_zoomInFreeMode = 1.0f;
		_zoomCenterInFreeMode = new Point(0,0);
	}
	
	public Bitmap getBitmap()
	{
		return _page;
	}
}
