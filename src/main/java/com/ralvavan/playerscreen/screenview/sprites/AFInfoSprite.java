/*
 * Shows a message over a stretched background bitmap as a box centred horizontally on a given x,
 * which fades in, holds, and fades out once after display is called. The constructor, setMessage,
 * setBackground and setPosition each call update. update recomputes the box size, position and
 * text baseline only when the message is non-empty and the bitmap is present and not recycled;
 * otherwise the earlier layout stays. draw is meant to be called every frame, returns whether the
 * animation is still running, and clears that state itself once the fade-out has ended.
 */
package com.ralvavan.playerscreen.screenview.sprites;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.transition.BDTransitionEasing;

/**
 * Renderable Infos
 *
 */
public class AFInfoSprite extends AFSpriteRenderable
{
	/**
	 * Padding in dips, converted to pixels in update; the box gets this much on the left and
	 * right, and one and a half times it in total vertically.
	 */
	public static final int PADDING = 8;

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
	private long _startTime;
	private int _transition;
	private long _durationEndFadeIn;
	private long _durationEndNoFade;
	private long _durationEndFadeOut;
	private Context _context;

	// to center the image on X
	private int _xCenter;

	// sizes
	private Rect _textBounds;

	public AFInfoSprite(Context context, Bitmap backgroundbitmap, String message)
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
		// The background tops out at 224 of 255, so it stays slightly translucent, while the text
		// reaches full opacity.
		_alphaMaxBackground = 224;
		_alphaMaxMessage = 255;
		_message = "";
		_xMessage = 0;
		_yMessage = 0;
		_backgroundBitmap = null;
		_backgroundRectDest = new RectF();
		_backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		_backgroundPaint.setAlpha(_alphaMaxBackground);
		_messagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		_messagePaint.setColor(Color.WHITE);
		_messagePaint.setTextSize(Pixels.convertDipsToPixels(22));
		_messagePaint.setAlpha(_alphaMaxMessage);
		_isAnimationRunning = false;
		_transition = BDTransitionEasing.AFAveEasingOutExpo;
		// Phase end times in milliseconds after display: the fade-in ends at 750, the hold at 1500
		// and the fade-out at 2250, after which draw stops the animation.
		_durationEndFadeIn = 750;
		_durationEndNoFade = 1500;
		_durationEndFadeOut = 2250;
		// sizes
		_textBounds = new Rect();
	}

	public void setMessage(String message)
	{
		_message = message;
		update();
	}

	public void setBackground(Bitmap bitmap)
	{
		_backgroundBitmap = bitmap;
		update();
	}

	public void setPosition(int xCenter, int y)
	{
		_xCenter = xCenter;
		this.y = y;

		update();
	}

	private void update()
	{
		if (!TextUtils.isEmpty(_message) && _backgroundBitmap != null && !_backgroundBitmap.isRecycled())
		{
			int widthMargin = Pixels.convertDipsToPixels(PADDING);
			// ------------------ Compute size based on message and padding
			// Getting size of the message
			_messagePaint.getTextBounds(_message, 0, _message.length(), _textBounds);
			// Add padding
			width = _textBounds.width() + widthMargin * 2;
			// Example: with a 16-pixel margin and text bounds 100 wide and 30 tall, width is 100 +
			// 32 = 132 and height is 30 + 16 + 8 = 54.
			height = _textBounds.height() + widthMargin + widthMargin / 2;
			// ------------------ Center The box on x
			x = (_xCenter - width / 2.f);
			// ------------------ Compute message position
			// Padding left
			// text.bounds() isn't aligned on 0 (for any letter); an offset is added
			_xMessage = (x - _textBounds.left) + widthMargin;
			// Padding top
			// text.bounds() isn't aligned on 0 (for any letter); an offset is added
			_yMessage = (y + _textBounds.height() - _textBounds.bottom) + widthMargin;
			// draw stretches the whole background bitmap into this rectangle, so the drawn box
			// follows the text size rather than the bitmap's own size.
			_backgroundRectDest.set(x, y, x + width, y + height);
		}
	}

	public void recycleBitmap()
	{
		_backgroundBitmap.recycle();
	}

	public void display()
	{
		_isAnimationRunning = true;
		// Wall-clock start time; calling display again restarts the fade-in from zero.
		_startTime = System.currentTimeMillis();
	}

	public boolean draw(Canvas canvas)
	{
		if (_isAnimationRunning)
		{
			// Compute current alpha depending of the elapsed time and the phase type (fade, no fade)
			float alphaBackground = _alphaMaxBackground;
			float alphaMessage = _alphaMaxMessage;
			long elapsedTime = System.currentTimeMillis() - _startTime;
			if (elapsedTime <= _durationEndFadeIn)
			{
				// t runs from 0 to 1 across the fade-in, and the easing maps it onto 0 to the
				// maximum alpha.
				float t = ((float)elapsedTime) / ((float)_durationEndFadeIn);
				alphaBackground = BDTransitionEasing.getEquationResultforCode(_transition, t, 0f, _alphaMaxBackground, 1f);
				alphaMessage = BDTransitionEasing.getEquationResultforCode(_transition, t, 0f, _alphaMaxMessage, 1f);
			}
			else if (elapsedTime <= _durationEndNoFade)
			{
				alphaBackground = _alphaMaxBackground;
				alphaMessage = _alphaMaxMessage;
			}
			else if (elapsedTime <= _durationEndFadeOut)
			{
				// t is normalised over the 750 ms between the end of the hold and the end of the
				// fade-out, so at 1875 ms t = 0.5. The eased value is subtracted, so alpha falls
				// from the maximum to 0.
				float t = ((float)(elapsedTime - _durationEndNoFade)) / ((float)(_durationEndFadeOut - _durationEndNoFade));
				float tFadeBackground = BDTransitionEasing.getEquationResultforCode(_transition, t, 0f, _alphaMaxBackground, 1f);
				float tFadeMessage = BDTransitionEasing.getEquationResultforCode(_transition, t, 0f, _alphaMaxMessage, 1f);
				alphaBackground = _alphaMaxBackground - tFadeBackground;
				alphaMessage = _alphaMaxMessage - tFadeMessage;
			}
			else
			{
				// Past 2250 ms nothing is drawn in this frame, and the caller gets false back.
				_isAnimationRunning = false;
			}
			if (_isAnimationRunning)
			{
				// Draw the box
				_backgroundPaint.setAlpha((int)alphaBackground);
				_messagePaint.setAlpha((int)alphaMessage);

				canvas.drawBitmap(_backgroundBitmap, null, _backgroundRectDest, _backgroundPaint);
				canvas.drawText(_message, _xMessage, _yMessage, _messagePaint);
			}
		}

		return _isAnimationRunning;
	}
}
