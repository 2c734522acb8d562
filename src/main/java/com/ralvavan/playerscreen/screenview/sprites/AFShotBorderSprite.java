/*
 * Flashes a green stroked rectangle once. display records the start time, and each draw call
 * computes an alpha from the elapsed milliseconds, strokes the rectangle at that alpha, and
 * returns whether the flash is still running.
 */
package com.ralvavan.playerscreen.screenview.sprites;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.ralvavan.utils.transition.BDTransitionEasing;

public class AFShotBorderSprite
{
	private Rect _border;
	private int _alphaMax;
	private Paint _borderPaint;
	private boolean _isAnimationRunning;
	private long _startTime;
	private long _durationEndFadeIn;
	private long _durationEndNoFade;
	private long _durationEndFadeOut;

	public AFShotBorderSprite(Rect border)
	{
		initialize();
		// The Rect is kept by reference, so later changes the caller makes to it move the drawn
		// border.
		_border = border;
	}

	private void initialize()
	{
		_alphaMax = 192;
		_borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		_borderPaint.setAlpha(_alphaMax);
		_borderPaint.setColor(Color.rgb(119, 170, 119));
		_borderPaint.setStrokeWidth(5);
		_borderPaint.setStyle(Paint.Style.STROKE);

		_isAnimationRunning = false;
		// The fade-in and the hold both end at 1000 ms, so the hold branch in draw never matches.
		// Alpha rises over the first second with an ease-out cubic and falls over the next second
		// with an ease-in cubic.
		_durationEndFadeIn = 1000;
		_durationEndNoFade = 1000;
		_durationEndFadeOut = 2000;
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
			float alpha = _alphaMax;
			long elapsedTime = System.currentTimeMillis() - _startTime;
			if (elapsedTime <= _durationEndFadeIn)
			{
				float t = ((float)elapsedTime) / ((float)_durationEndFadeIn);
				alpha = BDTransitionEasing.getEquationResultforCode(BDTransitionEasing.AFAveEasingOutCubic, t, 0f, _alphaMax, 1f);
			}
			else if (elapsedTime <= _durationEndNoFade)
			{
				alpha = _alphaMax;
			}
			else if (elapsedTime <= _durationEndFadeOut)
			{
				// t is normalised over 1000 to 2000 ms, so at 1500 ms t = 0.5, and the eased
				// amount is subtracted from 192.
				float t = ((float)(elapsedTime - _durationEndNoFade)) / ((float)(_durationEndFadeOut - _durationEndNoFade));
				float tFade = BDTransitionEasing.getEquationResultforCode(BDTransitionEasing.AFAveEasingInCubic, t, 0f, _alphaMax, 1f);
				alpha = _alphaMax - tFade;
			}
			else
			{
				// After 2000 ms this frame draws nothing, and false tells the caller the flash has
				// ended.
				_isAnimationRunning = false;
			}
			if (_isAnimationRunning)
			{
				// Draw the border
				_borderPaint.setAlpha((int)alpha);
				canvas.drawRect(_border, _borderPaint);
			}
		}

		return _isAnimationRunning;
	}
}
