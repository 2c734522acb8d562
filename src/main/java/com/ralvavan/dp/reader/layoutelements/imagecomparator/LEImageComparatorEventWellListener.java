/*
 * Routes touch gestures over the image comparator layout element. When the selector strip is
 * visible and a gesture lands on its left or right half, beginGesture and scrollHorizontal forward
 * the touches as synthetic down, move, up or cancel events to the before or after thumbnail
 * gallery, with _downBefore and _downAfter recording which one is pressed. Elsewhere a horizontal
 * scroll moves the comparison cursor, a confirmed single tap shows the selectors or hides them and
 * moves the cursor, and a double tap opens fullscreen. Screen points become element-relative by
 * subtracting the element's on-screen position.
 */
package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureDirection;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureReturn;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants.Point;
import com.ralvavan.utils.widgets.galleryview.GalleryAbsSpinnerNoInteraction;

public class LEImageComparatorEventWellListener extends LayoutElementEventWellListener<LEImageComparator>
{
	/**
	 * Last gesture point relative to the element's top-left corner, filled by updateLEPoint.
	 */
	private Point _lePoint = new Point();
	/**
	 * Scratch buffer for getLocationOnScreen shared by updateLEPoint and fakeMotionEvent;
	 * fakeMotionEvent overwrites it with a gallery's position, so the element's location must be
	 * fetched again before each updateLEPoint.
	 */
	private int[] _lePos = new int[2];
	private Rect _leVisibleRect = new Rect();
	
	// down time of the touch events faked to the ui gallery
	// when it touches selectors
	private long _lastDownEvent = 0;
	// can be either before gallery or after gallery
	private boolean _downBefore = false;
	private boolean _downAfter = false;
	
	public LEImageComparatorEventWellListener(LEImageComparator layoutElement)
	{
		super(layoutElement);
	}
	
	@Override
	public boolean isHandledScroll(GestureType gt, GestureDirection gd)
	{
		return false;
	}
		
	@Override
	public boolean beginGesture(GestureType gt, GestureDirection gd, Point or)
	{
		// The base decides whether this element takes the gesture at all, but the release handling
		// below runs either way.
		boolean should = super.beginGesture(gt, gd, or);
		
		// A touch-up ends any press forwarded to a gallery, even when the base class declines the
		// gesture.
		if (gt == GestureType.TouchUp && _downBefore)
		{
			this.fakeMotionEvent(_layoutElement.getBeforeGallery(), MotionEvent.ACTION_UP, or.x, or.y);
			_downBefore = false;
		}
		
		if (gt == GestureType.TouchUp && _downAfter)
		{
			this.fakeMotionEvent(_layoutElement.getAfterGallery(), MotionEvent.ACTION_UP, or.x, or.y);
			_downAfter = false;
		}
		
		if (should)
		{
			// Refreshed here because a preceding fakeMotionEvent may have left a gallery's
			// position in _lePos.
			_layoutElement.getLocationOnScreen(_lePos);
			this.updateLEPoint(or);
			
			// On a selector half, a first down starts a forwarded press, horizontal scrolls and
			// confirmed taps keep it alive with moves arriving through scrollHorizontal, vertical
			// scroll or scale cancels it, and every other gesture is refused.
			if (this.onBeforeGallery() && _layoutElement.isSelectorsVisible())
			{
				if (gt == GestureType.OnDown && !_downBefore)
				{
					_lastDownEvent = SystemClock.uptimeMillis();
					this.fakeMotionEvent(_layoutElement.getBeforeGallery(), MotionEvent.ACTION_DOWN, or.x, or.y);
					_downBefore = true;
				}
				else if (gt == GestureType.ScrollHorizontal || gt == GestureType.SingleTapUpConfirmed)
				{
					// do nothing
				}
				else if (gt == GestureType.ScrollVertical ||gt == GestureType.Scale)
				{
					this.fakeMotionEvent(_layoutElement.getBeforeGallery(), MotionEvent.ACTION_CANCEL, or.x, or.y);
					_downBefore = false;
					return false;
				}
				else
					return false;
			}
			else if (this.onAfterGallery() && _layoutElement.isSelectorsVisible())
			{
				if (gt == GestureType.OnDown && !_downAfter)
				{
					_lastDownEvent = SystemClock.uptimeMillis();
					this.fakeMotionEvent(_layoutElement.getAfterGallery(), MotionEvent.ACTION_DOWN, or.x, or.y);
					_downAfter = true;
				}
				else if (gt == GestureType.ScrollHorizontal || gt == GestureType.SingleTapUpConfirmed)
				{
					// do nothing
				}
				else if (gt == GestureType.ScrollVertical ||gt == GestureType.Scale)
				{
					this.fakeMotionEvent(_layoutElement.getAfterGallery(), MotionEvent.ACTION_CANCEL, or.x, or.y);
					_downAfter = false;
					return false;
				}
				else
					return false;
			}
			else if (_layoutElement.isLEStateWrong())
			{
				return false;
			}
			else if (gt == GestureType.ScrollHorizontal)
			{
				// The return value is replaced, so a scroll starting near a side edge of a wide
				// element is refused; accepted scrolls fade out the selectors and the help.
				should = this.shouldHandleScrollGesture(or);
				if (should)
				{
					_layoutElement.startSelectorsFadeOutAnimation();
					_layoutElement.startHelpFadeOutAnimation();
				}
			}
			else if (gt == GestureType.SingleTapUpConfirmed)
			{
				// A tap in the bottom quarter shows the selectors; a tap elsewhere hides them and
				// the help and moves the cursor to the tap point.
				if (this.shouldShowSelectors())
					_layoutElement.startSelectorsFadeInAnimation();
				else
				{
					_layoutElement.startSelectorsFadeOutAnimation();
					_layoutElement.startHelpFadeOutAnimation();
					_layoutElement.updateCursor(_lePoint);
				}
			}
			else if (gt == GestureType.DoubleTap && _layoutElement.canFullscreen())
			{
				_layoutElement.startFullscreen();
			}
			else
				return false;
		}
		
		return should;
	}
	
	/**
	 * When this is cursor layout, we move it
	 * onMove
	 * except we are currently pressing selector
	 * then fake touch events on them
	 */
	@Override
	public GestureReturn scrollHorizontal(MotionEvent e, float dy)
	{
		GestureReturn gr = GestureReturn.NotHandled;
		
		// Moves with more than one pointer are left unhandled.
		if (e.getPointerCount() == 1)
		{
			_layoutElement.getLocationOnScreen(_lePos);
			this.updateLEPoint(e.getX(), e.getY());
			if (_downBefore)
			{
				gr = this.fakeMotionEvent(_layoutElement.getBeforeGallery(), MotionEvent.ACTION_MOVE, e.getX(), e.getY()) ? 
						GestureReturn.Handled : GestureReturn.NotHandled;
			}
			else if (_downAfter)
			{
				gr = this.fakeMotionEvent(_layoutElement.getAfterGallery(), MotionEvent.ACTION_MOVE, e.getX(), e.getY()) ? 
						GestureReturn.Handled : GestureReturn.NotHandled;
			}
			else
			{
				// Only when the direct parent is exactly LayoutContainer, not a subclass, does the
				// cursor follow the absolute point; otherwise it is shifted by dy.
				if (_layoutElement.getParent().getClass().equals(LayoutContainer.class))
					_layoutElement.updateCursor(_lePoint);
				else
					_layoutElement.updateCursorWithDecalY(dy);
				
				gr = GestureReturn.Handled;
			}
		}
		
		return gr;
	}
	
	private void updateLEPoint(Point abs)
	{
		this.updateLEPoint(abs.x, abs.y);
	}
	
	private void updateLEPoint(double x, double y)
	{
		// A screen point of (500, 900) with the element at (100, 300) gives (400, 600).
		_lePoint.x = (int) (x - _lePos[0]);
		_lePoint.y = (int) (y - _lePos[1]);
	}
	
	private boolean shouldShowSelectors()
	{
		if (_layoutElement.needsSelectors())
		{
			double height = _layoutElement.getHeight();
			int right = _layoutElement.getWidth();
			int bottom = _layoutElement.getHeight();
			// With a height of 400, a tap qualifies when y lies strictly between 300 and 400 and x
			// strictly inside the width.
			int top = (int)(height * 0.75);
			
			return _lePoint.x > 0 && 
				   _lePoint.y > top && 
				   _lePoint.x < right && 
				   _lePoint.y < bottom;
		}
		else
			return false;
	}
	
	private boolean onBeforeGallery()
	{
		if (_layoutElement.needsSelectors() && _layoutElement.isSelectorsVisible())
		{
			// Bounds are widened by one pixel because the comparisons are strict, and the band is
			// the selectors container's height above the bottom edge. For a width of 800, x from 0
			// to 400 inclusive counts as the before half.
			int top = _layoutElement.getHeight() - _layoutElement.getSelectorsContainer().getHeight() - 1;
			int bottom = _layoutElement.getHeight() + 1;
			int left = -1;
			int right = (_layoutElement.getWidth() / 2) + 1;

			return _lePoint.x > left &&
				   _lePoint.y > top && 
				   _lePoint.x < right && 
				   _lePoint.y < bottom; 
		}
		else
			return false;
	}
	
	private boolean onAfterGallery()
	{
		if (_layoutElement.needsSelectors() && _layoutElement.isSelectorsVisible())
		{
			int top = _layoutElement.getHeight() - _layoutElement.getSelectorsContainer().getHeight() - 1;
			int bottom = _layoutElement.getHeight() + 1;
			// For a width of 800, x from 400 to 800 counts as the after half; x equal to 400 also
			// matches onBeforeGallery, which beginGesture checks first.
			int left = (_layoutElement.getWidth() / 2) - 1;
			int right = _layoutElement.getWidth() + 1 ;

			return _lePoint.x > left &&
				   _lePoint.y > top && 
				   _lePoint.x < right && 
				   _lePoint.y < bottom; 
		}
		else
			return false;
	}
	
	private boolean fakeMotionEvent(GalleryAbsSpinnerNoInteraction gallery, int action, double absX, double absY)
	{
		// Converts the screen point into gallery-local coordinates; every forwarded event carries
		// the last forwarded down time, so together they form one gesture for the gallery.
		gallery.getLocationOnScreen(_lePos);
		
		MotionEvent e = MotionEvent.obtain(_lastDownEvent, SystemClock.uptimeMillis(),
				action, (float) (absX - _lePos[0]), (float) (absY - _lePos[1]), 0);
		boolean should = gallery.simulateTouchEvent(e);
		// The pooled event is recycled once the gallery has handled it, and the gallery's answer
		// becomes the return value.
		e.recycle();
		return should;
	}
	
	/**
	 * Does not handle horizontal scroll if the layout element is wider
	 * than the visible display frame and the point is in 15% of the left or right
	 * side
	 */
	private boolean shouldHandleScrollGesture(Point or)
	{
		_layoutElement.getWindowVisibleDisplayFrame(_leVisibleRect);
		int width = _leVisibleRect.right - _leVisibleRect.left;
		boolean should = true;
		
		if (_layoutElement.getWidth() > width)
		{
			int sliderX = width;
			// percentage of the visible width occupying the border
			double percentage = 0.15;
	
			// Here or.x is the raw screen point, not the element-relative one. A visible width of
			// 1000 gives borders at 150 and 850, so x from 1 to 149 or from 851 to 999 is refused.
			int leftBorderTo = (int) (sliderX * percentage);
			int rightBorderTo = sliderX - leftBorderTo;
	
			if (((or.x > 0) && (or.x < leftBorderTo)) || ((or.x > rightBorderTo) && (or.x < sliderX)))
				should = false;
		}
		return should;
	}
}
