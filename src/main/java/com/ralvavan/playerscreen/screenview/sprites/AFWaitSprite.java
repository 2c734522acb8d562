/*
 * Pulses a background bitmap and a centred message between an alpha of 64 and full opacity, in an
 * endless loop that starts when display is called. Layout depends on call order: setBackground
 * takes width and height from the bitmap, setPosition centres the box on a given x and moves the
 * destination rectangle, and setMessage, which setPosition runs again, centres the text inside
 * that box. After display, draw returns true on every call, because the end of each cycle only
 * resets the clock.
 */
package com.ralvavan.playerscreen.screenview.sprites;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.ralvavan.utils.transition.BDTransitionEasing;

/**
 * Renderable wait indicator
 *
 */

public class AFWaitSprite extends AFSpriteRenderable
{

	private int _alphaMin;
	private int _alphaMaxBackground;
	private int _alphaMaxMessage;
	private String _message;
	private float _xMessage;
	private float _yMessage;
	private Bitmap _backgroundBitmap;
	private RectF _backgroundRectDest;
	private Paint _backgroundPaint;
	private Paint _messagePaint;
	private boolean _isAnimationRunning;
	private int _transition;
	private long _startTime;
	private long _durationEndFadeIn;
	private long _durationEndNoFade;
	private long _durationEndFadeOut;
	private Context _context;

	public AFWaitSprite(Context context, Bitmap backgroundbitmap, String message)
	{
		_context = context;
		initialize();
		setBackground(backgroundbitmap);
		setMessage(message);
	}

	private void initialize()
	{
		x = 0;
		y = 0;
		width = 0;
		height = 0;
		zoom = 1.0f;
		_alphaMaxBackground = 255;
		_alphaMaxMessage = 255;
		// The floor of the pulse; each cycle runs from this alpha up to the maximum and back down.
		_alphaMin = 64;
		_message = "";
		_xMessage = 0;
		_yMessage = 0;
		_backgroundBitmap = null;
		_backgroundRectDest = new RectF();
		_backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		_backgroundPaint.setAlpha(_alphaMin);
		_messagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		_messagePaint.setColor(Color.WHITE);
		// 22 raw pixels; this size is not converted from dips.
		_messagePaint.setTextSize(22);
		_messagePaint.setAlpha(_alphaMin);
		_isAnimationRunning = false;
		_transition = BDTransitionEasing.AFAveEasingInOutQuad;
		// The fade-in and the hold both end at 375 ms, so the hold branch never matches, and one
		// cycle is 375 ms rising followed by 375 ms falling.
		_durationEndFadeIn = 375;
		_durationEndNoFade = 375;
		_durationEndFadeOut = 750;
	}

	public void setMessage(String message)
	{
		_message = message;
		// Centres the text horizontally in the box: with width 200 and text 120 wide, the text
		// starts at x + 40.
		_xMessage = x + (width - _messagePaint.measureText(_message)) / 2.f;
		// Places the baseline about midway down the box: with height 60 and text size 22, it lands
		// at y + 60 - 19 - 2 = y + 39.
		_yMessage = y + height - ((height - _messagePaint.getTextSize()) / 2.f) - 2.f;
	}

	private void setBackground(Bitmap bitmap)
	{
		_backgroundBitmap = bitmap;
		// A null bitmap throws here.
		width = _backgroundBitmap.getWidth();
		height = _backgroundBitmap.getHeight();
		_backgroundRectDest = new RectF(x, y, width, height);
	}

	public void setPosition(int xCenter, int y)
	{
		x = (xCenter - width / 2.f);
		this.y = y;
		// offsetTo keeps the rectangle's size and only moves its top-left corner.
		_backgroundRectDest.offsetTo(x, this.y);
		setMessage(_message); // Update text position
	}

	public void display()
	{
		_isAnimationRunning = true;
		_startTime = System.currentTimeMillis();
	}

	public boolean draw(Canvas canvas)
	{
		if (_isAnimationRunning)
		{
			// Compute current alpha depending of the elapsed time and the phase type (fade, no fade)
			float alphaBackground = _alphaMin;
			float alphaMessage = _alphaMin;
			long elapsedTime = System.currentTimeMillis() - _startTime;
			if (elapsedTime <= _durationEndFadeIn)
			{
				float t = ((float)elapsedTime) / ((float)_durationEndFadeIn);
				// The easing spans max minus min, and that amount is added to the minimum, so at t
				// = 1 alpha reaches 64 + 191 = 255.
				float tFadeIn = BDTransitionEasing.getEquationResultforCode(_transition, t, 0f, _alphaMaxBackground - _alphaMin, 1f);
				float tFadeOut = BDTransitionEasing.getEquationResultforCode(_transition, t, 0f, _alphaMaxMessage - _alphaMin, 1f);
				alphaBackground = _alphaMin + tFadeIn;
				alphaMessage = _alphaMin + tFadeOut;
			}
			else if (elapsedTime <= _durationEndNoFade)
			{
				alphaBackground = _alphaMaxBackground;
				alphaMessage = _alphaMaxMessage;
			}
			else if (elapsedTime <= _durationEndFadeOut)
			{
				// t is normalised over 375 to 750 ms, and the eased amount is subtracted from the
				// maximum, bringing alpha back down to 64.
				float t = ((float)(elapsedTime - _durationEndNoFade)) / ((float)(_durationEndFadeOut - _durationEndNoFade));
				float tFadeIn = BDTransitionEasing.getEquationResultforCode(_transition, t, 0f, _alphaMaxBackground - _alphaMin, 1f);
				float tFadeOut = BDTransitionEasing.getEquationResultforCode(_transition, t, 0f, _alphaMaxMessage - _alphaMin, 1f);
				alphaBackground = _alphaMaxBackground - tFadeIn;
				alphaMessage = _alphaMaxMessage - tFadeOut;
			}
			else
			{
				// Past 750 ms the loop restarts instead of stopping: this frame draws at the
				// minimum alpha, and the next frame begins a new fade-in.
				_startTime = System.currentTimeMillis(); // Restart !
			}
			if (_isAnimationRunning)
			{
				// Draw the infinite loop waiter
				_backgroundPaint.setAlpha((int)alphaBackground);
				_messagePaint.setAlpha((int)alphaMessage);

				canvas.drawBitmap(_backgroundBitmap, null, _backgroundRectDest, _backgroundPaint);
				canvas.drawText(_message, _xMessage, _yMessage, _messagePaint);
			}
		}

		return _isAnimationRunning;
	}
}
