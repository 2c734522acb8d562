/*
 * A touch-driven View that lets the user move and resize a rectangle inside a bounded surface.
 * Every touch event goes to a ScaleGestureDetector, where a pinch scales the rectangle. When no
 * pinch is in progress the event also goes to a GestureDetector: onDown decides which borders were
 * grabbed, and onScroll either resizes through those borders or moves the whole rectangle. After
 * each change boundToAvailableSurface applies an optional external limit, enforces the minimum and
 * surface sizes, then clamps or shifts the rectangle back inside the surface. The border flags set
 * in onDown are shared by scrolling, bounding and handle drawing, and are cleared when the last
 * finger lifts.
 */
package com.ralvavan.framework.utils.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * The view is its own listener for both gesture detectors, so the detector callbacks below run
 * inside onTouchEvent.
 */
public class RectSelectionTool extends View implements ScaleGestureDetector.OnScaleGestureListener, GestureDetector.OnGestureListener
{

	/**
	 * Touch tolerance in event coordinates. A touch grabs an edge only when it lies strictly less
	 * than this distance from that edge.
	 */
	public static final int BORDER_SELECTION_DISTANCE = 25;

	/**
	 * When a listener is set, onSelectionDraw replaces only the outline and handles, because
	 * onDraw still paints the greyed zone first. onRectUserInteractionEnd fires on every final
	 * finger lift, even when no start callback came before it.
	 */
	public static interface RectSelectionToolListener
	{
		void onSelectionDraw(Canvas canvas, RectF selectionRect);

		void onRectUserInteractionStart();

		void onRectUserInteractionEnd();
	}
	
	/**
	 * Called at the start of every bounding pass with this tool, so it can read getSelection and
	 * getAvailableSurface. The returned rectangle's values are copied into the selection, so it
	 * must not return null.
	 */
	public static interface IRectLimitSelectionToolExecutor
	{
		RectF executeApplyLimits(RectSelectionTool caller);
	}
	
	/**
	 * Null until a constructor argument or setAvailableSurface provides it; otherwise onLayout
	 * fills it with the layout bounds.
	 */
	RectF _availableSurface;
	/**
	 * Mutated in place by every gesture. It stays null until given, or until onLayout creates a
	 * default.
	 */
	RectF _currentSelection;
	Paint _paintOutZone = new Paint();
	Paint _paintSelectInner = new Paint();

	RectSelectionToolListener _listener = null;
	
	/**
	 * Set by onDown. Two adjacent flags together mean a corner was grabbed; with none set, a drag
	 * moves the whole rectangle.
	 */
	boolean _leftBorderSelected = false;
	boolean _topBorderSelected = false;
	boolean _rightBorderSelected = false;
	boolean _bottomBorderSelected = false;
	
	/**
	 * onDown sets this to whether any border was grabbed, and the final ACTION_UP sets it back to
	 * true.
	 */
	boolean _enableHandlesDraw = true;
	/**
	 * When false, onDown leaves the flags as they are. After an ACTION_UP they are all false, so
	 * every drag then moves the rectangle.
	 */
	boolean _enableBorderTouch = true;
	boolean _enableKeepRatio = false;
	
	/**
	 * Used as the minimum width and height, as the handle square's side, as the extra touch margin
	 * in onDown and, only at construction, for the dash lengths.
	 */
	private int _minimumRectSize = 32;
	
	ScaleGestureDetector _scaleGestureDetector;
	GestureDetector _gestureDetector;
	IRectLimitSelectionToolExecutor _limitExecutor;
	
	public RectSelectionTool(Context context)
	{
		this(context, null, null, null);
	}

	/**
	 * When both rectangles are given and do not overlap, the selection is discarded, so onLayout
	 * later creates a centred default. When they overlap, the selection is bounded with clamping.
	 */
	public RectSelectionTool(Context context, Rect availableSurface, Rect initialSelection, RectSelectionToolListener listener)
	{
		super(context);
		
		_paintOutZone.setColor(0x99000000);
		_paintSelectInner.setColor(0xBBCCCCCC);
		_paintSelectInner.setStyle(Paint.Style.STROKE);
		
		// With the default size of 32 this gives dashes about 5.33 long and gaps about 7.33.
		// Changing the minimum size later does not rebuild this pattern.
		_paintSelectInner.setPathEffect(new DashPathEffect(new float[] { _minimumRectSize / 6f, _minimumRectSize / 6f + 2 }, 0));
		
		_scaleGestureDetector = new ScaleGestureDetector(getContext(), this);
		_gestureDetector = new GestureDetector(getContext(), this);
		
		if(availableSurface != null)
		{
			_availableSurface = new RectF(availableSurface);		
		}
		
		if(initialSelection != null)
		{
			_currentSelection = new RectF(initialSelection);						
		}		

		if(initialSelection != null && availableSurface != null)
		{
			if(RectF.intersects(_availableSurface, _currentSelection))
			{
				boundToAvailableSurface(true);
			}
			else
			{
				_currentSelection = null;
			}
		}

		_listener = listener;
	}
	
	public RectF getAvailableSurface()
	{
		return _availableSurface;
	}

	/**
	 * Replaces the surface and re-bounds the current selection with clamping, but does not request
	 * a redraw.
	 */
	public void setAvailableSurface(Rect availableSurface)
	{
		_availableSurface = new RectF(availableSurface);
		boundToAvailableSurface(true);
	}

	/**
	 * Sets the coordinates directly and redraws, without applying any bounds or minimum size.
	 */
	public void setSelection(float left, float top, float right, float bottom)
	{
		if (_currentSelection == null)
		{
			_currentSelection = new RectF();
		}

		_currentSelection.set(left, top, right, bottom);
		invalidate();
	}

	/**
	 * When either rectangle is null nothing happens. The steps run in a fixed order: external
	 * limit, growth to the minimum size, shrinking to the surface size, then containment. The
	 * grabbed edge decides which side moves: a grabbed left or top edge moves, otherwise the right
	 * or bottom edge does. In the final step, clamping may shrink the rectangle, while shifting
	 * keeps its size. For example, with a surface of 0..100 and a selection of 90..130, clamping
	 * gives 90..100 and shifting gives 60..100.
	 */
	protected void boundToAvailableSurface(boolean constrainReducedWidthHeight)
	{
		if(_currentSelection == null || _availableSurface == null)
		{
			return;
		}
		
		applyLimitOnSelectionRect();
		
		if (_currentSelection.width() < _minimumRectSize)
		{
			float added = _minimumRectSize - _currentSelection.width();
			// Half of the height change needed to keep the aspect ratio, added to both top and
			// bottom. For example, with width 20, height 40 and a minimum of 32, added is 12 and
			// ratioAdd is 12/20*40/2 = 12, so the result is 32 by 64, the same 1:2 ratio.
			float ratioAdd = added / _currentSelection.width() * _currentSelection.height() / 2f;

			if (_leftBorderSelected)
			{
				_currentSelection.left -= added;
				if (_enableKeepRatio)
				{
					_currentSelection.top -= ratioAdd;
					_currentSelection.bottom += ratioAdd;
				}
			}
			else
			{
				_currentSelection.right += added;
				if (_enableKeepRatio)
				{
					_currentSelection.top -= ratioAdd;
					_currentSelection.bottom += ratioAdd;
				}
			}
		}

		if (_currentSelection.height() < _minimumRectSize)
		{
			float added = _minimumRectSize - _currentSelection.height();
			float ratioAdd = added / _currentSelection.height() * _currentSelection.width() / 2f;

			if (_topBorderSelected)
			{
				_currentSelection.top -= added;
				if (_enableKeepRatio)
				{
					_currentSelection.left -= ratioAdd;
					_currentSelection.right += ratioAdd;
				}
			}
			else
			{
				_currentSelection.bottom += added;
				if (_enableKeepRatio)
				{
					_currentSelection.left -= ratioAdd;
					_currentSelection.right += ratioAdd;
				}
			}
		}

		if (_currentSelection.width() > _availableSurface.width())
		{
			// added is negative here. For a surface width of 100 and a selection width of 120 it
			// is -20, so left moves right by 20 or right moves left by 20.
			float added = _availableSurface.width() - _currentSelection.width();
			float ratioAdd = added / _currentSelection.width() * _currentSelection.height() / 2f;

			if (_leftBorderSelected)
			{
				_currentSelection.left -= added;
				if (_enableKeepRatio)
				{
					_currentSelection.top -= ratioAdd;
					_currentSelection.bottom += ratioAdd;
				}
			}
			else
			{
				_currentSelection.right += added;
				if (_enableKeepRatio)
				{
					_currentSelection.top -= ratioAdd;
					_currentSelection.bottom += ratioAdd;
				}
			}
		}

		if (_currentSelection.height() > _availableSurface.height())
		{
			float added = _availableSurface.height() - _currentSelection.height();
			float ratioAdd = added / _currentSelection.height() * _currentSelection.width() / 2f;

			if (_topBorderSelected)
			{
				_currentSelection.top -= added;
				if (_enableKeepRatio)
				{
					_currentSelection.left -= ratioAdd;
					_currentSelection.right += ratioAdd;
				}
			}
			else
			{
				_currentSelection.bottom += added;
				if (_enableKeepRatio)
				{
					_currentSelection.left -= ratioAdd;
					_currentSelection.right += ratioAdd;
				}
			}
		}

		// Clamping is used only when the caller asks for it and the ratio is free. With keep ratio
		// on, the rectangle is always shifted, so its proportions are not cut.
		if (constrainReducedWidthHeight && !_enableKeepRatio)
		{
			if (_currentSelection.left < _availableSurface.left)
				_currentSelection.left = _availableSurface.left;
			if (_currentSelection.top < _availableSurface.top)
				_currentSelection.top = _availableSurface.top;
			if (_currentSelection.right > _availableSurface.right)
				_currentSelection.right = _availableSurface.right;
			if (_currentSelection.bottom > _availableSurface.bottom)
				_currentSelection.bottom = _availableSurface.bottom;
		}
		else
		{
			if (_currentSelection.left < _availableSurface.left)
				_currentSelection.offset(_availableSurface.left - _currentSelection.left, 0);
			if (_currentSelection.top < _availableSurface.top)
				_currentSelection.offset(0, _availableSurface.top - _currentSelection.top);
			if (_currentSelection.right > _availableSurface.right)
				_currentSelection.offset(_availableSurface.right - _currentSelection.right, 0);
			if (_currentSelection.bottom > _availableSurface.bottom)
				_currentSelection.offset(0, _availableSurface.bottom - _currentSelection.bottom);
		}
	}

	protected void applyLimitOnSelectionRect()
	{
		if(_limitExecutor != null)
		{
			_currentSelection.set(_limitExecutor.executeApplyLimits(this));
		}
	}

	/**
	 * Keeps the current size, centres the rectangle on x and y, then shifts it into the surface
	 * without shrinking it.
	 */
	protected void setRectCenter(float x, float y)
	{
		float oldLeft = x - _currentSelection.width() / 2f;
		float oldTop = y - _currentSelection.height() / 2f;

		setSelection(oldLeft, oldTop, oldLeft + _currentSelection.width(), oldTop + _currentSelection.height());
		boundToAvailableSurface(false);

	}

	/**
	 * Returns the live rectangle, so changes a caller makes to it alter the view's selection
	 * directly.
	 */
	public RectF getSelection()
	{
		return _currentSelection;
	}

	/**
	 * Replaces the rectangle object without bounding or redrawing. References obtained earlier
	 * from getSelection no longer follow the view.
	 */
	public void setSelection(Rect currentSelection)
	{
		_currentSelection = new RectF(currentSelection);
	}

	/**
	 * The arguments are the view's position in its parent, so the fallback rectangles are built in
	 * those coordinates. A surface set earlier is kept.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		
		if(_currentSelection == null)
		{
			_currentSelection = new RectF();
			
			if(_availableSurface == null)
			{
				// Integer division takes a quarter from each side. For example, left 0 and right
				// 400 give a selection from 100 to 300.
				_currentSelection.left = left + (right - left) / 4;
				_currentSelection.right = right - (right - left) / 4;
				_currentSelection.top = top + (bottom - top) / 4;
				_currentSelection.bottom = bottom - (bottom - top) / 4;			
			}
			else
			{
				// Centres a half-size selection in the surface. For example, a surface from 0 to
				// 200 wide gives 50 to 150.
				float quarter = _availableSurface.width() / 4f;
				float quarterH = _availableSurface.height() / 4f;
				_currentSelection.left = _availableSurface.left + quarter;
				_currentSelection.right = _availableSurface.right - quarter;
				_currentSelection.top = _availableSurface.top + quarterH;
				_currentSelection.bottom = _availableSurface.bottom - quarterH;			
			}
		}
		
		if(_availableSurface == null)
		{
			_availableSurface = new RectF(left, top, right, bottom);
		}
	}

	/**
	 * The outline starts one pixel outside the left and top edges. When nothing is grabbed, all
	 * eight handles are drawn. While dragging, only the handle matching the grab is drawn: a
	 * corner needs both of its flags, and a middle handle needs its flag with neither
	 * perpendicular flag set.
	 */
	public void drawDefaultStyleSelectionAndHandles(Canvas canvas, Paint handlesPaint)
	{
		canvas.drawRect(_currentSelection.left - 1, _currentSelection.top - 1, _currentSelection.right, _currentSelection.bottom, handlesPaint);

		// Integer division, so a size of 32 gives squares 16 out from each edge point and 32 wide.
		float radius = _minimumRectSize / 2;
		boolean drawAnyway = !hasActiveSelection();
		
		if(_enableHandlesDraw)
		{
			// Top Left
			if (drawAnyway || _leftBorderSelected && _topBorderSelected)
				canvas.drawRect(_currentSelection.left - radius, _currentSelection.top - radius, _currentSelection.left + radius, _currentSelection.top + radius, handlesPaint);
			// Top middle
			if (drawAnyway || _topBorderSelected && !_leftBorderSelected && !_rightBorderSelected)
				canvas.drawRect(_currentSelection.left + _currentSelection.width() / 2 - radius, _currentSelection.top - radius, _currentSelection.left + _currentSelection.width() / 2 + radius, _currentSelection.top + radius, handlesPaint);
			// Top right
			if (drawAnyway || _rightBorderSelected && _topBorderSelected)
				canvas.drawRect(_currentSelection.right - radius, _currentSelection.top - radius, _currentSelection.right + radius, _currentSelection.top + radius, handlesPaint);
			// Left middle
			if (drawAnyway || _leftBorderSelected && !_topBorderSelected && !_bottomBorderSelected)
				canvas.drawRect(_currentSelection.left - radius, _currentSelection.top + _currentSelection.height() / 2 - radius, _currentSelection.left + radius, _currentSelection.top + _currentSelection.height() / 2 + radius, handlesPaint);
			// Right middle
			if (drawAnyway || _rightBorderSelected && !_topBorderSelected && !_bottomBorderSelected)
				canvas.drawRect(_currentSelection.right - radius, _currentSelection.top + _currentSelection.height() / 2 - radius, _currentSelection.right + radius, _currentSelection.top + _currentSelection.height() / 2 + radius, handlesPaint);
			// Bottom left
			if (drawAnyway || _leftBorderSelected && _bottomBorderSelected)
				canvas.drawRect(_currentSelection.left - radius, _currentSelection.bottom - radius, _currentSelection.left + radius, _currentSelection.bottom + radius, handlesPaint);
			// Bottom middle
			if (drawAnyway || _bottomBorderSelected && !_leftBorderSelected && !_rightBorderSelected)
				canvas.drawRect(_currentSelection.left + _currentSelection.width() / 2 - radius, _currentSelection.bottom - radius, _currentSelection.left + _currentSelection.width() / 2 + radius, _currentSelection.bottom + radius, handlesPaint);
			// Bottom right
			if (drawAnyway || _rightBorderSelected && _bottomBorderSelected)
				canvas.drawRect(_currentSelection.right - radius, _currentSelection.bottom - radius, _currentSelection.right + radius, _currentSelection.bottom + radius, handlesPaint);
		}
	}
	
	public void drawDefaultStyleSelectionAndHandles(Canvas canvas)
	{
		drawDefaultStyleSelectionAndHandles(canvas, _paintSelectInner);
	}
	
	/**
	 * The left and right strips span the full canvas height, while the top and bottom strips span
	 * only between the selection's left and right. The four areas therefore never overlap, so no
	 * area is darkened twice.
	 */
	public void drawDefaultStyleGreyedZone(Canvas canvas, Paint outpaint)
	{
		// Left
		canvas.drawRect(0, 0, _currentSelection.left, canvas.getHeight(), outpaint);
		// Right
		canvas.drawRect(_currentSelection.right, 0, canvas.getWidth(), canvas.getHeight(), outpaint);
		// Top
		canvas.drawRect(_currentSelection.left, 0, _currentSelection.right, _currentSelection.top, outpaint);
		// Bottom
		canvas.drawRect(_currentSelection.left, _currentSelection.bottom, _currentSelection.right, canvas.getHeight(), outpaint);
	}

	public void drawDefaultStyleGreyedZone(Canvas canvas)
	{
		drawDefaultStyleGreyedZone(canvas, _paintOutZone);
	}
	
	/**
	 * Paints the greyed zone before the outline and handles so the outline stays on top.
	 */
	public void drawDefaultStyle(Canvas canvas)
	{
		drawDefaultStyleGreyedZone(canvas);	
		drawDefaultStyleSelectionAndHandles(canvas);	
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// Nothing is drawn until a selection exists.
		if(_currentSelection != null)
		{
			drawDefaultStyleGreyedZone(canvas);
			
			if(_listener == null)
			{
				drawDefaultStyleSelectionAndHandles(canvas);
			}
			else
			{
				_listener.onSelectionDraw(canvas, _currentSelection);
			}
		}
	}
	
	/**
	 * The scale detector sees every event. The gesture detector is skipped while a pinch is in
	 * progress, and its result then replaces the scale detector's, so a scroll cannot fight a
	 * pinch.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean consumed = _scaleGestureDetector.onTouchEvent(event);

		if (!_scaleGestureDetector.isInProgress())
		{
			consumed = _gestureDetector.onTouchEvent(event);
		}
		
		if (consumed)
		{
			// The start callback fires only when onDown accepted the first touch, that is, when it
			// landed within the enlarged selection.
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN && event.getPointerCount() == 1)
			{
				performRectUserInteractionStart();
			}
		}

		// A single pointer on ACTION_UP means the last finger is lifting. All grab state resets
		// here, so the next gesture starts fresh.
		if (event.getActionMasked() == MotionEvent.ACTION_UP && event.getPointerCount() == 1)
		{
			_bottomBorderSelected = false;
			_rightBorderSelected = false;
			_topBorderSelected = false;
			_leftBorderSelected = false;
			_enableHandlesDraw = true;
			
			invalidate();
			performRectUserInteractionEnd();
		}
		
		// If neither detector nor the superclass claims ACTION_DOWN, Android sends no further
		// events of that gesture to this view.
		return consumed || super.onTouchEvent(event);
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector)
	{
		applyScaleFactor(detector.getScaleFactor());		
		// Clamping may cut a pinch that would overflow the surface.
		boundToAvailableSurface(true);
		
		invalidate();

		return true;
	}
	
	/**
	 * Both changes are truncated to whole pixels, and the inset is halved with integer division.
	 * For example, a width of 200 with a factor of 1.1 gives -20, then inset(-10), so the width
	 * becomes 220. A change of 15 becomes 7 per side, 14 in total.
	 */
	public void applyScaleFactor(float scaleFactor)
	{
		int toRemoveWidth = (int) (_currentSelection.width() - _currentSelection.width() * scaleFactor);
		int toRemoveHeight = (int) (_currentSelection.height() - _currentSelection.height() * scaleFactor);
		
		_currentSelection.inset(toRemoveWidth / 2, toRemoveHeight / 2);			
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector)
	{
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector)
	{
	}

	/**
	 * For a rectangle narrower than twice the tolerance, one touch can grab both left and right
	 * edges at once.
	 */
	@Override
	public boolean onDown(MotionEvent e)
	{
		if (_enableBorderTouch)
		{
			_leftBorderSelected = checkDistance(e.getX(), _currentSelection.left) && checkDistanceRange(e.getY(), _currentSelection.top, _currentSelection.bottom);
			_rightBorderSelected = checkDistance(e.getX(), _currentSelection.right) && checkDistanceRange(e.getY(), _currentSelection.top, _currentSelection.bottom);
			_topBorderSelected = checkDistance(e.getY(), _currentSelection.top) && checkDistanceRange(e.getX(), _currentSelection.left, _currentSelection.right);
			_bottomBorderSelected = checkDistance(e.getY(), _currentSelection.bottom) && checkDistanceRange(e.getX(), _currentSelection.left, _currentSelection.right);
		}
		
		_enableHandlesDraw = hasActiveSelection();
		
		// Temporarily grow the selection so touches just outside it still count
		_currentSelection.inset(-_minimumRectSize, -_minimumRectSize);

		// The coordinates are truncated to integers before the test, and the test uses the
		// selection grown by the minimum size on every side.
		boolean contains = _currentSelection.contains((int) e.getX(), (int) e.getY());
		
		// Restores the exact size the earlier inset grew, before the selection is used anywhere
		// else.
		_currentSelection.inset(_minimumRectSize, _minimumRectSize);
		
		return contains;
	}

	/**
	 * True when the distance is strictly below the tolerance. For example, with an edge at 100, a
	 * touch at 110 matches and a touch at 125 does not.
	 */
	private boolean checkDistance(float touchedPosition, float toCheckPosition)
	{
		return touchedPosition - BORDER_SELECTION_DISTANCE < toCheckPosition && touchedPosition + BORDER_SELECTION_DISTANCE > toCheckPosition;
	}
	
	/**
	 * The span along the edge is extended by the tolerance at both ends, so corner touches just
	 * past the edge still count.
	 */
	private boolean checkDistanceRange(float touchedPosition, float toCheckPositionMin, float toCheckPositionMax)
	{
		return touchedPosition > toCheckPositionMin - BORDER_SELECTION_DISTANCE && touchedPosition < toCheckPositionMax + BORDER_SELECTION_DISTANCE;
	}

	private void performRectUserInteractionStart()
	{
		if(_listener != null)
		{
			_listener.onRectUserInteractionStart();
		}
	}
	
	private void performRectUserInteractionEnd()
	{
		if(_listener != null)
		{
			_listener.onRectUserInteractionEnd();
		}
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}
	
	public boolean hasActiveSelection()
	{
		return _leftBorderSelected || _topBorderSelected || _rightBorderSelected || _bottomBorderSelected;
	}
	
	/**
	 * Accepts the proposed width and height only when each lies strictly between the minimum size
	 * and the surface size. Equal values are rejected. Only the ratio-keeping corner drags use it.
	 */
	private boolean canDoInset(float inset_x, float inset_y)
	{
		float newWidth = _currentSelection.width() + inset_x;
		float newHeight = _currentSelection.height() + inset_y;
		
		if (newWidth > _minimumRectSize && newWidth < _availableSurface.width() && newHeight > _minimumRectSize && newHeight < _availableSurface.height())
		{
			return true;
		}
		return false;
	}

	/**
	 * GestureDetector reports distance as the previous position minus the current one, so
	 * subtracting it moves an edge with the finger.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		if (hasActiveSelection())
		{
			if (!_enableKeepRatio)
			{
				if (_leftBorderSelected)
					_currentSelection.left -= distanceX;
				if (_rightBorderSelected)
					_currentSelection.right -= distanceX;
				if (_topBorderSelected)
					_currentSelection.top -= distanceY;
				if (_bottomBorderSelected)
					_currentSelection.bottom -= distanceY;
			}
			else if (_leftBorderSelected && _topBorderSelected)
			{
				float xPerc;
				float yPerc;

				// The comparison is signed, not by magnitude. With width 200, height 100,
				// distanceX 4 and distanceY 2, xPerc is 4 and yPerc is 4/200*100 = 2, which keeps
				// the 2:1 ratio.
				if (distanceX > distanceY)
				{
					xPerc = distanceX;
				}
				else
				{
					xPerc = (distanceY / _currentSelection.height() * _currentSelection.width());
				}
				
				if (distanceY > distanceX)
				{
					yPerc = distanceY;
				}
				else
				{
					yPerc = (distanceX / _currentSelection.width() * _currentSelection.height());
				}				

				// When the new size fails the check, the whole step is dropped rather than partly
				// applied.
				if (canDoInset(xPerc, yPerc))
				{
					_currentSelection.left += -xPerc;
					_currentSelection.top += -yPerc;
				}
			}
			else if (_rightBorderSelected && _bottomBorderSelected)
			{
				float xPerc;
				float yPerc;

				if (distanceX > distanceY)
				{
					xPerc = distanceX;
				}
				else
				{
					xPerc = (distanceY / _currentSelection.height() * _currentSelection.width());
				}
				
				if (distanceY > distanceX)
				{
					yPerc = distanceY;
				}
				else
				{
					yPerc = (distanceX / _currentSelection.width() * _currentSelection.height());
				}				

				if (canDoInset(-xPerc, -yPerc))
				{
					_currentSelection.right -= xPerc;
					_currentSelection.bottom -= yPerc;
				}
			}
			else if (_leftBorderSelected && _bottomBorderSelected)
			{
				float xPerc;
				float yPerc;

				if (distanceX > distanceY)
				{
					xPerc = distanceX;
				}
				else
				{
					xPerc = (distanceY / _currentSelection.height() * _currentSelection.width());
				}
				
				if (distanceY > distanceX)
				{
					yPerc = distanceY;
				}
				else
				{
					yPerc = (distanceX / _currentSelection.width() * _currentSelection.height());
				}
				
				// Sets the signs so both edges grow or shrink together. For example, with equal
				// width and height, distanceX 3 and distanceY -3, xPerc stays 3 and yPerc 3 flips
				// to -3. Left then moves out by 3 and bottom moves down by 3.
				if (!((distanceX > distanceY && xPerc > 0) || (distanceX < distanceY && xPerc < 0)))
				{
					xPerc = -xPerc;
				}
				
				if (!((distanceY > distanceX && yPerc > 0) || (distanceY < distanceX && yPerc < 0)))
				{
					yPerc = -yPerc;
				}

				if (canDoInset(xPerc, -yPerc))
				{
					_currentSelection.left += -xPerc;
					_currentSelection.bottom -= yPerc;
				}
			}
			else if (_rightBorderSelected && _topBorderSelected)
			{
				float xPerc;
				float yPerc;

				if (distanceX > distanceY)
				{
					xPerc = distanceX;
				}
				else
				{
					xPerc = (distanceY / _currentSelection.height() * _currentSelection.width());
				}
				
				if (distanceY > distanceX)
				{
					yPerc = distanceY;
				}
				else
				{
					yPerc = (distanceX / _currentSelection.width() * _currentSelection.height());
				}
				
				// Same sign rule as the left-bottom corner, mirrored for the right-top corner.
				if (!((distanceX > distanceY && xPerc > 0) || (distanceX < distanceY && xPerc < 0)))
				{
					xPerc = -xPerc;
				}
				
				if (!((distanceY > distanceX && yPerc > 0) || (distanceY < distanceX && yPerc < 0)))
				{
					yPerc = -yPerc;
				}

				if (canDoInset(-xPerc, yPerc))
				{
					_currentSelection.right -= xPerc;
					_currentSelection.top += -yPerc;
				}
			}
			else if (_leftBorderSelected)
			{
				// The height changes in proportion and is split evenly between top and bottom. For
				// example, with width 100, height 50 and distanceX 10, the width becomes 110 and
				// the height becomes 55.
				float yPerc = distanceX / _currentSelection.width() * _currentSelection.height() / 2f;
				_currentSelection.left -= distanceX;
				_currentSelection.top -= yPerc;
				_currentSelection.bottom += yPerc;
			}
			else if (_rightBorderSelected)
			{
				// distanceX is negative when the finger moves right, so yPerc is then negative and
				// top and bottom both move outward.
				float yPerc = distanceX / _currentSelection.width() * _currentSelection.height() / 2f;
				_currentSelection.right -= distanceX;
				_currentSelection.top += yPerc;
				_currentSelection.bottom -= yPerc;
			}
			else if (_topBorderSelected)
			{
				// The double is narrowed back to float by the compound assignments below.
				double xPerc = distanceY / _currentSelection.height() * _currentSelection.width() / 2f;
				_currentSelection.top -= distanceY;
				_currentSelection.left -= xPerc;
				_currentSelection.right += xPerc;
			}
			else if (_bottomBorderSelected)
			{
				double xPerc = distanceY / _currentSelection.height() * _currentSelection.width() / 2f;
				_currentSelection.bottom -= distanceY;
				_currentSelection.left += xPerc;
				_currentSelection.right -= xPerc;
			}
			
			// Resizing bounds with clamping, so a drag past the surface edge trims the rectangle.
			boundToAvailableSurface(true);
			
			invalidate();
		}
		else
		{
			// The offset is truncated to whole pixels, so scroll steps below one pixel are lost.
			// Shifting without clamping keeps the size while moving.
			_currentSelection.offset((int) -distanceX, (int) -distanceY);
			boundToAvailableSurface(false);

			invalidate();
		}
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
	}
	
	/**
	 * These flags reflect a grab only during a gesture; the final ACTION_UP clears them all.
	 */
	public boolean isLeftBorderSelected()
	{
		return _leftBorderSelected;
	}
	
	public boolean isTopBorderSelected()
	{
		return _topBorderSelected;
	}
	
	public boolean isRightBorderSelected()
	{
		return _rightBorderSelected;
	}
	
	public boolean isBottomBorderSelected()
	{
		return _bottomBorderSelected;
	}
	
	public IRectLimitSelectionToolExecutor getLimitExecutor()
	{
		return _limitExecutor;
	}
	
	/**
	 * The limit is applied only from the next bounding pass, not at once.
	 */
	public void setLimitExecutor(IRectLimitSelectionToolExecutor limitExecutor)
	{
		_limitExecutor = limitExecutor;
	}
	
	/**
	 * Takes effect on the next redraw, since no redraw is requested here.
	 */
	public void setOutPaintingZoneColor(int color)
	{
		_paintOutZone.setColor(color);
	}

	public boolean isEnableBorderTouch()
	{
		return _enableBorderTouch;
	}

	public void setEnableBorderTouch(boolean enableBorderTouch)
	{
		// When set to false, onDown stops changing the border flags.
		_enableBorderTouch = enableBorderTouch;
	}
	
	public int getMinimumRectSize()
	{
		return _minimumRectSize;
	}
	
	public void setMinimumRectSize(int minimumRectSize)
	{
		// Used by the next bounding pass, handle draw and touch test. It neither re-bounds the
		// selection now nor updates the dash pattern.
		_minimumRectSize = minimumRectSize;
	}
	
	public void setEnableKeepRatio(boolean enable)
	{
		// Switches onScroll to the proportional branches, and makes boundToAvailableSurface shift
		// rather than clamp.
		_enableKeepRatio = enable;
	}
}
