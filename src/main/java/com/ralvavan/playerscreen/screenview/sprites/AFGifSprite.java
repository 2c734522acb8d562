/*
 * Wraps a GIF view as a positioned sprite: setMovie takes its size from the view, start and stop
 * toggle a running flag, and draw paints the view at the sprite's x and y, truncated to int, only
 * while running and while a view is set.
 */
package com.ralvavan.playerscreen.screenview.sprites;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;

import com.ralvavan.playerscreen.AFGifView;

/**
 * Renderable Gif Image
 *
 */

public class AFGifSprite extends AFSpriteRenderable
{
	private AFGifView _movie = null;
	private long _movieStartTime = 0;
	private boolean _isAnimationRunning = false;
	private Paint _moviePaint;

	public AFGifSprite()
	{
		_moviePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		_moviePaint.setFilterBitmap(true);
		_moviePaint.setDither(true);
		
		x = 0;
		y = 0;
		width = 0;
		height = 0;
		zoom = 1.0f;
	}

	public AFGifView getMovie()
	{
		return _movie;
	}

	/**
	 * Any new view, including null, leaves the sprite stopped, so start must be called again
	 * before draw paints anything.
	 */
	public void setMovie(AFGifView movie)
	{
		_movie = movie;

		if (_movie != null)
		{
			width = _movie.width();
			height = movie.height();
		}
		else
		{
			width = 0;
			height = 0;
		}

		_movieStartTime = 0;
		_isAnimationRunning = false;
	}
	
	public void start()
	{
		_movieStartTime = 0;
		_isAnimationRunning = true;
	}
	
	public void stop()
	{
		_isAnimationRunning = false;
	}

	public void draw(Canvas canvas)
	{
		if (_movie != null && _isAnimationRunning)
		{
			long now = SystemClock.uptimeMillis();
			if (_movieStartTime == 0)
			{
				_movieStartTime = now;
			}

			_movie.draw(canvas, (int)x, (int)y, _moviePaint);
		}

	}
}
