/*
 * Interprets touches for the player view: taps and drags arrive through GestureDetector callbacks,
 * and pinches arrive through AFMultitouchWrapper. Each one becomes scene navigation, a
 * free-navigation move or zoom, or an action-bar change on AFPlayerView. initializeClickZones
 * splits the screen into left, center and right zones and must run before any callback that tests
 * them. Outside free navigation, side zones step scenes, and center gestures open free navigation
 * or toggle the bar. Inside it, the moving and scaling flags decide which drags, flings and
 * pinches reach the view.
 */
package com.ralvavan.playerscreen.screenview;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class AFPlayerGesture implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, AFMultitouchWrapper.OnScaleCustomListener
{	
	public enum GestureAction { None, ScaleBegin, ScaleEvent, ScaleEnd, Down, Fling, LongPress, Scroll, ShowPress, SingleTapUp, DoubleTap, DoubleTapEvent, SingleTapConfirmed }
	
	private AFPlayerView _playerView;
	
	/** Gesture variables of the player */
	private boolean _isScalingInFreeNavigationMode;
	/**
	 * Set by a down or a center drag in free navigation, and cleared by a pinch begin; flings and
	 * scrolls need it.
	 */
	private boolean _isMovingInFreeNavigationMode;
	/**
	 * Updated by each callback that acts; onDoubleTap reads it, and callers can query it.
	 */
	private GestureAction _lastGestureAction;

	private Rect _leftZoneClick;
	private Rect _rightZoneClick;
	private Rect _centerZoneClick;
	/**
	 * Set by a center double tap so that the next onDown clears it and skips side-zone navigation.
	 */
	boolean _isDoubleTap = false;

	public AFPlayerGesture(AFPlayerView playerView)
	{
		_playerView = playerView;
		_isScalingInFreeNavigationMode = false;
		_isMovingInFreeNavigationMode = false;
		_lastGestureAction = GestureAction.None;
	}
	
	/******************************************************
	* Gestures
	******************************************************/
	
	public void initializeClickZones()
	{
		Rect boundsScreen = _playerView.getBoundsScreen();
		// Below 400 px wide, each side zone is a fixed 100 px strip, and the center zone takes the
		// rest.
		if (boundsScreen.width() < 400)
		{
			// We are on a small screen
			_leftZoneClick = new Rect(0, 0, 100, boundsScreen.bottom);
			_centerZoneClick = new Rect(100, 0, boundsScreen.right - 100, boundsScreen.bottom);
			_rightZoneClick = new Rect(boundsScreen.right - 100, 0, boundsScreen.right, boundsScreen.bottom);
		}
		else
		{
			// We are on a big screen
			int px25Percent = boundsScreen.width() * 1 / 4;
			_leftZoneClick = new Rect(0, 0, px25Percent, boundsScreen.bottom);
			_centerZoneClick = new Rect(px25Percent, 0, boundsScreen.right - px25Percent, boundsScreen.bottom);
			_rightZoneClick = new Rect(boundsScreen.right - px25Percent, 0, boundsScreen.right, boundsScreen.bottom);
		}
	}

	public GestureAction getLastGestureAction()
	{
		return _lastGestureAction;
	}

	public void setIsMovingInFreeNavigationMode(boolean isMovingInFreeNavigationMode)
	{
		_isMovingInFreeNavigationMode = isMovingInFreeNavigationMode;
	}

	@Override
	public void onScaleBegin(float scaleFactor, float focusX, float focusY, Point point1, Point point2)
	{
		// Every callback first returns without effect while the view disallows gestures.
		if (!_playerView.isGestureAllowed())
			return;

		// We disable the "decentred zoom" in the lateral zones
		if (!_playerView.isModeFreeNavigation() && ((_leftZoneClick.contains(point1.x, point1.y) || _rightZoneClick.contains(point1.x, point1.y)) || (_leftZoneClick.contains(point2.x, point2.y) || _rightZoneClick.contains(point2.x, point2.y))))
			return;

		_playerView.zoomBegin();
		hideActionBar();

		// Drags are cut off so that the pinch alone drives the view until onScaleEnd.
		_isScalingInFreeNavigationMode = true;
		_isMovingInFreeNavigationMode = false;
		_lastGestureAction = GestureAction.ScaleBegin;
	}

	@Override
	public void onScaleEvent(float scaleFactor, float focusX, float focusY)
	{
		if (!_playerView.isGestureAllowed())
			return;

		// A pinch that began outside free navigation sends no zoom changes unless the view is in
		// free navigation by now.
		if (_playerView.isModeFreeNavigation() && _isScalingInFreeNavigationMode)
		{
			_playerView.zoomChanged(scaleFactor, focusX, focusY);
			_lastGestureAction = GestureAction.ScaleEvent;
		}
	}

	@Override
	public void onScaleEnd(float scaleFactor, float focusX, float focusY)
	{
		if (!_playerView.isGestureAllowed())
			return;

		if (_playerView.isModeFreeNavigation() && _isScalingInFreeNavigationMode)
		{
			_playerView.zoomEnd();
			_isScalingInFreeNavigationMode = false;
			_lastGestureAction = GestureAction.ScaleEnd;
		}
	}

	@SuppressLint("NewApi")
	private void toggleActionBar()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			// The view's context is cast to Activity, so the view must be hosted directly by an
			// Activity.
			ActionBar actionBar = ((Activity)_playerView.getContext()).getActionBar();
			if (actionBar != null)
			{
				if (actionBar.isShowing())
				{
					actionBar.hide();
				}
				else
				{
					actionBar.show();
				}
			}
		}
	}

	@SuppressLint("NewApi")
	private void hideActionBar()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			ActionBar actionBar = ((Activity)_playerView.getContext()).getActionBar();
			if (actionBar != null)
			{
				actionBar.hide();
			}
		}
	}

	@Override
	public boolean onDown(MotionEvent event)
	{
		if (!_playerView.isGestureAllowed())
			return false;

		// In free navigation, a down arms dragging and stops any running fling animation, so the
		// content stops under the finger.
		if (_playerView.isModeFreeNavigation() || _isDoubleTap)
		{
			if (_isDoubleTap)
			{
				_isDoubleTap = false;
			}

			if (_playerView.isModeFreeNavigation())
			{
				_isMovingInFreeNavigationMode = true;

				if (_playerView.isAnimationRunning())
				{
					_playerView.stopAnimation(true);
				}
			}
		}
		else
		{
			int eventX = (int) event.getX();
			int eventY = (int) event.getY();

			// We check if it is an click on the left or right part of the screen
			if (_leftZoneClick.contains(eventX, eventY))
			{
				_playerView.getComicNavigationController().backOneScene();
			}
			else if (_rightZoneClick.contains(eventX, eventY))
			{
				_playerView.getComicNavigationController().forwardOneScene();
			}
		}

		_lastGestureAction = GestureAction.Down;

		// Returning false leaves the event unconsumed by this callback.
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		if (!_playerView.isGestureAllowed())
			return false;

		// Flings count only for a drag that started in free navigation and is not part of a pinch.
		if (_playerView.isModeFreeNavigation() && !_isScalingInFreeNavigationMode && _isMovingInFreeNavigationMode)
		{
			_playerView.animationMove(velocityX, velocityY);

			_lastGestureAction = GestureAction.Fling;

			return true;
		}

		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		if (!_playerView.isGestureAllowed())
			return false;
		
		// Only single-pointer scrolls are handled
		if (Build.VERSION.SDK_INT < 5 || AFMultitouchWrapper.getPointerCount(e2) != 1)
			return false;

		// The zone test uses the drag's starting point (e1), so a drag must begin in the center to
		// open free navigation.
		int eventX = (int) e1.getX();
		int eventY = (int) e1.getY();

		// We check we made a gesture on the center of the screen
		if (_centerZoneClick.contains(eventX, eventY) && !_playerView.isModeFreeNavigation())
		{
			hideActionBar();
			_playerView.enableModeFreeNavigation();
			
			_isMovingInFreeNavigationMode = true;
		}

		if (_playerView.isModeFreeNavigation() && !_isScalingInFreeNavigationMode && _isMovingInFreeNavigationMode)
		{
			// The distances GestureDetector passes are movement since the previous scroll event,
			// handed on unchanged.
			_playerView.addMove(distanceX, distanceY);

			_lastGestureAction = GestureAction.Scroll;

			return true;
		}

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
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
	
	/******************************************************
	* DoubleTap
	******************************************************/

	@Override
	public boolean onDoubleTap(MotionEvent event)
	{
		if (!_playerView.isGestureAllowed())
			return false;

		// The double tap is skipped while the last recorded action is SingleTapUp, which the tap
		// that leaves free navigation sets.
		if (!_playerView.isModeFreeNavigation() && _lastGestureAction != GestureAction.SingleTapUp)
		{
			int eventX = (int) event.getX();
			int eventY = (int) event.getY();

			// We check we made a gesture on the center of the screen
			if (_centerZoneClick.contains(eventX, eventY))
			{
				hideActionBar();
				// Activates the navigation controller's current page and scene by their IDs.
				_playerView.onViewerPageActived(_playerView.getComicNavigationController().getCurrentPage().getPageID(), _playerView.getComicNavigationController().getCurrentScene().getSceneID());
				_isDoubleTap = true;
				
				_lastGestureAction = GestureAction.DoubleTap;
				
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e)
	{
		return false;
	}

	/******************************************************
	* SingleTap
	******************************************************/

	@Override
	public boolean onSingleTapConfirmed(MotionEvent event)
	{
		if (!_playerView.isGestureAllowed())
			return false;

		// singletap : exit freenavigation mode or simple single tap
		// If necessary, the action bar is toggled
		if (_playerView.isModeFreeNavigation())
		{
			_playerView.disableModeFreeNavigation();
			
			_lastGestureAction = GestureAction.SingleTapUp;

			return true;
		}
		else
		{
			int eventX = (int) event.getX();
			int eventY = (int) event.getY();

			// We check we made a gesture on the center of the screen
			if (_centerZoneClick.contains(eventX, eventY))
			{
				toggleActionBar();

				return true;
			}
		}

		return false;
	}

}
