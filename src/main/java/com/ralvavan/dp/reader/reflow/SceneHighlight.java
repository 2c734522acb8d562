/*
 * Draws a timed highlight over the shots of a reading motion inside a LayoutContainer.
 * highlightArticle turns each reading zone's shot rects, which are fractions of their zone, into
 * two sets. The page-relative rects go to the container, and the container-scaled rects are used
 * to find the shot under the target point. It then posts a fade-in at once and a fade-out 400 ms
 * later. Two AnimationMultiple instances drive the container's highlight alpha through
 * onAnimationMultipleChanged. setLayoutContainer and setTargetPoint must be called before
 * highlightArticle, since the fades and the same-scene test read those fields.
 */
package com.ralvavan.dp.reader.reflow;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Constants.Rect;
import com.ralvavan.dp.reader.model.Constants.Size;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.SafeHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to manage the highlight effect of the scene. At each call at highlightArticle the rects highlight are set
 * to the layoutContainer. If the targetPoint is the same as before and that the animations are still running nothing is
 * done. Else all the animations are stopped get the new rects are built and start the animations of fadeIn and fadeOut
 * that will be called.
 */
public class SceneHighlight implements AnimationMultiple.AnimationMultipleListener
{
	private LayoutContainer _layoutContainer;
	private List<Rect> _relativeHighlightRects;
	private List<Rect> _scaledHighlightRects;
	/**
	 * A point in container coordinates, checked against the scaled rects to pick the current shot
	 * and to detect a repeated scene.
	 */
	private Constants.Point _pTarget;
	private Runnable _runFadOut;
	private Handler _handler;
	private Paint _highlightPaint;
	private AnimationMultiple _animationFadeOut;
	private AnimationMultiple _animationFadeIn;
	private boolean _isTheSameShot = false;
	/**
	 * Page-relative rect of the last shot found under the target; when no shot contains the point
	 * it keeps its earlier value, or stays empty on the first call.
	 */
	private Rect _currentShot;
	/**
	 * True by default, so every shot of the motion is highlighted; false keeps only _currentShot.
	 */
	private boolean _isChainedSceneUsed;

	public SceneHighlight()
	{
		_relativeHighlightRects = new ArrayList<Rect>();
		_scaledHighlightRects = new ArrayList<Rect>();
		_handler = SafeHandler.getInstance().createHandler();
		_isChainedSceneUsed = true;
		_currentShot = new Rect();
		buildAnimations();
	}

	/**
	 * Method to init the animation.
	 */
	private void buildAnimations()
	{
		_highlightPaint = new Paint();
		// parseColor reads #AARRGGBB, so the highlight alpha is 0x66 = 102, the end value of the
		// fade-in and the start value of the fade-out.
		_highlightPaint.setColor(Color.parseColor("#666666FA"));
		_animationFadeIn = new AnimationMultiple(0, _highlightPaint.getAlpha(), 300); // Show Scene
		_animationFadeIn.addAnimationMultipleListener(this);
		_animationFadeOut = new AnimationMultiple(_highlightPaint.getAlpha(), 0, 300); // Hide Scene
		_animationFadeOut.addAnimationMultipleListener(this);
	}

	/**
	 * Test if the current target point is the same has the previous one before starting the animation
	 *
	 * @return (boolean)
	 */
	private boolean isTheSameScene()
	{
		// Checks the rects from the previous call, so an empty list returns false and forces a
		// rebuild.
		for (Rect rect : _scaledHighlightRects)
		{
			if (rect.contains(_pTarget))
			{
				_isTheSameShot = true;
				break;
			}
			_isTheSameShot = false;
		}
		return _isTheSameShot;
	}

	/**
	 * At each call at highlightArticle the rects highlight are set to the layoutContainer. If the targetPoint is the
	 * same as before and that the animations are still running nothing is done. Else all the animations are stopped
	 * get the new rects, the new rect are build and start the animations of fadeIn and fadeOut that will be called.
	 *
	 * @param layoutContainer (LayoutContainer) the container receiving the highlight rects
	 * @param currentMotion (ReadingMotion) the motion whose reading zones are highlighted
	 */
	public void highlightArticle(LayoutContainer layoutContainer, ReadingMotion currentMotion)
	{
		// The alpha is zeroed even when the call is skipped below; a fade that is still running
		// sets it again on its next step.
		_layoutContainer.setSceneAlphaHighlight(0);
		_layoutContainer.invalidate();
		// Work is skipped only when the target falls in a shot from the previous call and a fade
		// is still running; otherwise the pending fade-out is cancelled so it cannot fire for the
		// old rects.
		if (!(isTheSameScene() && (_animationFadeIn.isAnimationRunning() || _animationFadeOut.isAnimationRunning())))
		{
			_handler.removeCallbacks(_runFadOut);
			if (_animationFadeIn.isAnimationRunning())
			{
				_animationFadeIn.stopAnimation();
			}

			if (_animationFadeOut.isAnimationRunning())
			{
				_animationFadeOut.stopAnimation();
			}
			_relativeHighlightRects.clear();
			_scaledHighlightRects.clear();

			// The zones are relative to the page content, offset by the container padding
			Rect pageBounds = new Rect(layoutContainer.getBounds().origin.x, layoutContainer.getBounds().origin.y, layoutContainer.getContentWidth(), layoutContainer.getContentHeight());
			Size padding = new Size(layoutContainer.getPaddingLeft(), layoutContainer.getPaddingTop());
			for (ReadingZone readingZone : currentMotion.getReadingZones())
			{
				Rect zoneRect = readingZone.getZone();
				// Example: page origin (0,0), content 1000x2000, padding (10,20), zone origin
				// (0.1,0.2) size (0.5,0.25) give a scaled zone at (110,420) of 500x500. A shot at
				// (0.5,0) of size (0.5,1) then scales to (360,420) of 250x500, and its
				// page-relative rect is (0.35,0.2) of 0.25x0.25.
				Rect scaledZoneRect = new Rect((pageBounds.origin.x + zoneRect.origin.x * pageBounds.size.width) + padding.width,
						(pageBounds.origin.y + zoneRect.origin.y * pageBounds.size.height) + padding.height,
						zoneRect.size.width * pageBounds.size.width, 
						zoneRect.size.height * pageBounds.size.height);
				
				List<String> shots = readingZone.getShots();

				for (String shot : shots)
				{
					// shotRect is relative to its zone: build the page-relative rect
					// and the rect scaled to the container
					Rect shotRect = readingZone.getShotRects().get(shot);
					Rect absoluteShotRect = new Rect(zoneRect.origin.x + shotRect.origin.x * zoneRect.size.width,
							zoneRect.origin.y + shotRect.origin.y * zoneRect.size.height,
							shotRect.size.width * zoneRect.size.width,
							shotRect.size.height * zoneRect.size.height);
					_relativeHighlightRects.add(absoluteShotRect);

					Rect scaledShotRect = new Rect(scaledZoneRect.origin.x + shotRect.origin.x * scaledZoneRect.size.width,
							scaledZoneRect.origin.y + shotRect.origin.y * scaledZoneRect.size.height,
							shotRect.size.width * scaledZoneRect.size.width,
							shotRect.size.height * scaledZoneRect.size.height);
					_scaledHighlightRects.add(scaledShotRect);

					// When shots overlap, the last one that contains the target wins.
					if (scaledShotRect.contains(_pTarget))
					{
						_currentShot = absoluteShotRect;
					}
				}
			}

			if (!_isChainedSceneUsed)
			{
				_relativeHighlightRects.clear();
				_relativeHighlightRects.add(_currentShot);
				layoutContainer.setRelativeHighlightRects(_relativeHighlightRects);
			}
			else
			{
				layoutContainer.setRelativeHighlightRects(_relativeHighlightRects);
			}

			// Highlight zone run
			_handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					fadeIn();
				}
			});

			// Highlight zone stop
			_handler.postDelayed(_runFadOut = new Runnable()
			{
				@Override
				public void run()
				{
					// Runs 100 * 4 = 400 ms after the fade-in was posted; the Runnable is kept in
					// _runFadOut so the next call can cancel it.
					fadeOut();
				}
			}, 100 * 4);
		}
	}

	/**
	 * start the animation to fade in the highlighted zone.
	 */
	public void fadeIn()
	{
		_layoutContainer.setSceneAlphaHighlight(0);
		_layoutContainer.invalidate();
		_animationFadeIn.startAnimation();
	}

	/**
	 * start the animation to fade out the highlighted zone.
	 */
	public void fadeOut()
	{
		_layoutContainer.setSceneAlphaHighlight(_highlightPaint.getAlpha());
		_layoutContainer.invalidate();
		_animationFadeOut.startAnimation();
	}

	/**
	 * @return list of the relative rects scaled to the shot.
	 */
	public List<Rect> getRelativeHighlightRects()
	{
		return _relativeHighlightRects;
	}

	/**
	 * @param isChainedSecen set if the chained scene are active
	 *
	 */
	public void setIsChainedSecenUsed(boolean isChainedSecen)
	{
		_isChainedSceneUsed = isChainedSecen;
	}

	@Override
	public void onAnimationMultipleStarted(Object sender)
	{
	}

	@Override
	public void onAnimationMultipleChanged(Object sender, float[] values)
	{
		// Both fades report through here: the first animated value, truncated to int, becomes the
		// container's highlight alpha.
		_layoutContainer.setSceneAlphaHighlight((int) values[0]);
		_layoutContainer.invalidate();
	}

	@Override
	public void onAnimationMultipleEnded(Object sender)
	{
	}

	@Override
	public void onAnimationMultipleStopped(Object sender)
	{
	}

	/**
	 * @param layoutContainer set the layout container
	 *
	 */
	public void setLayoutContainer(LayoutContainer layoutContainer)
	{
		_layoutContainer = layoutContainer;
	}

	public void setTargetPoint(Constants.Point pTarget)
	{
		_pTarget = pTarget;
	}
}
