/*
 * Turns gesture callbacks into calls on one LayoutContainer: beginGesture accepts or refuses each
 * gesture, endGesture closes it, and scale, scroll and fling pass their deltas on. Accepted scale
 * and scroll gestures lower rendering quality, and it is raised again when a gesture is refused or
 * when a scale or scroll ends with no animation running. The _isScaleGesture flag links calls: a
 * Scale begin sets it, TouchUp clears it, and while it is set a LongPress skips reading-motion
 * detection. Accepted gestures are reported through performCatchBeginGesture, and every ended
 * gesture through performCatchEndGesture.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.utils.DeviceUtils;

public class LayoutContainerEventWellListener implements ITouchEventWell {

	protected LayoutContainer _layoutContainer;
	/**
	 * Set only in beginGesture when a Scale is accepted and cleared only by TouchUp, so it stays
	 * true between those two calls.
	 */
	private boolean _isScaleGesture;
	
	public LayoutContainerEventWellListener(LayoutContainer layoutContainer) {
		_layoutContainer = layoutContainer;
	}
	
	public LayoutContainer getLayoutContainer() {
		return _layoutContainer;
	}
	
	@Override
	public boolean isHandledScroll(GestureType gestureType, GestureDirection direction) {
		return (_layoutContainer.isHandledScroll(direction));
	}

	@Override
	public boolean isContainsGesture(Constants.Point point) {
		return (_layoutContainer.getParentBoundsInScreenUpdate().contains(point));
	}	
	
	@Override
	public boolean beginGesture(GestureType gestureType, GestureDirection direction, Constants.Point screenPosition) {
		// Every branch below runs only when the touch is inside the parent bounds and no
		// navigation animation is running; otherwise the gesture is refused.
		boolean result = _layoutContainer.getParentBoundsInScreenUpdate().contains(screenPosition)
				&& !_layoutContainer.getNavigationManager().isAnimationRunning();

		if (result) {

			// A Scale that is not authorized or not allowed by the settings falls through to the
			// last branch and is refused.
			if (gestureType == GestureType.Scale
					&& _layoutContainer.isAutorizeScale() && _layoutContainer.getPageModel().getReaderSettings().canZoom()) {
				_isScaleGesture = true;
				_layoutContainer.disableQuality();
			} else if (gestureType == GestureType.ScrollHorizontal) {
				// Quality is lowered only when the container accepts scrolling in this direction.
				result = isHandledScroll(gestureType, direction);

				if (result) {
					_layoutContainer.disableQuality();
				}
			} else if (gestureType == GestureType.ScrollVertical) {
				result = isHandledScroll(gestureType, direction);

				if (result) {
					_layoutContainer.disableQuality();
				}
			} else if (gestureType == GestureType.SingleTapUpConfirmed) {
				ReadingMotion motion = _layoutContainer.getReadingMotion(screenPosition);

				if (motion != null) {
					_layoutContainer.getReflowDetector().detectReadingMotion(_layoutContainer, motion, screenPosition, gestureType);
				}

				// The tap is accepted whether or not a reading motion was found.
				result = true;
			} else if (gestureType == GestureType.LongPress) {
				ReadingMotion motion = _layoutContainer.getReadingMotion(screenPosition);
				if (motion != null && !_isScaleGesture) {
					_layoutContainer.getReflowDetector().detectReadingMotion(_layoutContainer, motion, screenPosition, gestureType);
				}

				result = true;
			} else if (gestureType == GestureType.TouchUp) {
				_isScaleGesture = false;
				result = true;
			} else if (gestureType == GestureType.DoubleTap) {
				boolean zoom = true;

				ReadingMotion motion = _layoutContainer.getReadingMotion(screenPosition);
				if (motion != null) {
					_layoutContainer.getReflowDetector().detectReadingMotion(_layoutContainer, motion, screenPosition, gestureType);
				}

				// The zoom toggle runs only when the tap hit no reading motion, nothing is
				// animating and the settings allow zoom.
				if (motion == null && !_layoutContainer.getNavigationManager().isRunning()
						&& !_layoutContainer.getAnimationsManager().isRunning()
						&& _layoutContainer.getPageModel().getReaderSettings().canZoom()) {
					double currentScale = _layoutContainer.getScale();

					// Si on est pas zoomé, on zoom sur le point touché
					if (!(currentScale > 1)) {
						zoom = true;
					} else { // Si on est zoomé, on dezoom
						zoom = false;
					}

					// The target is zoomMax at scale 1 or less, else 0.5. It is made relative for
					// applyLimitScale, then made absolute again: at current scale 2, zooming out
					// gives 0.5 / 2 = 0.25, and if the limit keeps it, 0.25 × 2 = 0.5.
					double destinationScale = (zoom) ? (float) _layoutContainer.getZoomMax() : 0.5F;
					destinationScale = destinationScale / currentScale;
					destinationScale = _layoutContainer.applyLimitScale(destinationScale);
					destinationScale = (float) (destinationScale * currentScale);

					Point screenSize = DeviceUtils.getDisplaySize(_layoutContainer.getContext());
					double screenWidth = screenSize.x;
					double screenHeight = screenSize.y;

					// Half the display size is the screen centre, used as the pivot below.
					screenWidth /= 2.0;
					screenHeight /= 2.0;

					RectF layoutBounds = _layoutContainer.getBounds().toRectF();

					// Zooming out of a PDF animates to the current page's rectangle in the spread
					// instead of around the tapped point.
					if (!zoom && _layoutContainer._currentPage.getReaderSettings().getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf) {
						Constants.Rect currentPageBounds = _layoutContainer.getRelativeCurrentPageBoundsInSpread();
						
						_layoutContainer.removeBottomOffset();
						
						_layoutContainer.getAnimationsManager().startAnimationMoveToRect(currentPageBounds, (float) destinationScale);
					} else {
						// Moves the layout so the tapped point sits on the screen centre, then
						// scales about that centre. A tap at (300, 400) on a 1080×1920 display
						// shifts it by (240, 560). The new top-left is the animation target.
						Matrix matrix = new Matrix();
						matrix.postTranslate((float) -(screenPosition.x - screenWidth), (float) -(screenPosition.y - screenHeight));
						matrix.mapRect(layoutBounds);

						matrix.reset();
						matrix.postScale((float) (destinationScale / _layoutContainer.getScale()), (float) (destinationScale / _layoutContainer.getScale()), (float) screenWidth,
								(float) screenHeight);
						matrix.mapRect(layoutBounds);

						_layoutContainer.getAnimationsManager().startAnimationMoveTo(layoutBounds.left, layoutBounds.top, destinationScale,
								false);
					}
				}

				result = true;
			} else {
				// OnDown stops every running animation and refreshes bounds, yet returns false.
				if (gestureType == GestureType.OnDown) {
					_layoutContainer.getAnimationsManager().stopAnimationMoveTo();
					_layoutContainer.getAnimationsManager().stopAnimationFling();
					_layoutContainer.getAnimationsManager().stopAnimationSnap();
					_layoutContainer.getAnimationsManager().stopAnimationNavigation();
					
					_layoutContainer.disableQuality();
					_layoutContainer.updateBounds();
				}

				result = false;
			}

			// Only accepted gestures are reported to the container.
			if (result) {
				_layoutContainer.performCatchBeginGesture(gestureType, direction, screenPosition);
			}
		}

		// OnDown is left out so the quality it just lowered is not raised again at once.
		if (!result && gestureType != GestureType.OnDown) {
			_layoutContainer.enableQuality();
		}

		return result;
	}

	@Override
	public boolean endGesture(GestureType gestureType, GestureDirection direction) {
		// While an animation runs, quality stays lowered.
		if ((gestureType == GestureType.Scale || gestureType == GestureType.ScrollHorizontal || gestureType == GestureType.ScrollVertical)
				&& !_layoutContainer.getAnimationsManager().isRunning()) {
			_layoutContainer.enableQuality();
		}

		// Once pinching ends, the scale is brought back within its limits by an animation.
		if (gestureType == GestureType.Scale) {
			_layoutContainer.applyLimitScaleAnimation();
		}

		if (gestureType == GestureType.ScrollHorizontal || gestureType == GestureType.ScrollVertical || gestureType == GestureType.Fling) {
			_layoutContainer.touchUp(gestureType, direction);
		}

		if (gestureType == GestureType.ScrollHorizontal) {
			_layoutContainer.performHorizontalScrollFinished();
		}

		// These two calls run for every gesture type, and the method always returns true.
		_layoutContainer.endGesture(gestureType);

		_layoutContainer.performCatchEndGesture(gestureType, direction);

		return true;
	}

	@Override
	public GestureReturn scale(float scaleFactor, float x, float y) {
		// The fallback differs by container: a SubLayoutContainer returns DispatchNotHandled,
		// others return NotHandled.
		GestureReturn result = (_layoutContainer instanceof SubLayoutContainer)
				? GestureReturn.DispatchNotHandled
				: GestureReturn.NotHandled;

		if (_layoutContainer.isAutorizeScale() && _layoutContainer.getPageModel().getReaderSettings().canZoom()
				&& _layoutContainer.setScaleFactor(scaleFactor, x, y, true)) {
			result = GestureReturn.Handled;
		}

		return result;
	}

	@Override
	public GestureReturn scrollHorizontal(MotionEvent e, float distanceX) {
		boolean result = false;

		// The move is tried only if the container allows this page scroll. addMoveX's result picks
		// Handled or DispatchNotHandled, and bounds are refreshed after each attempt.
		if (_layoutContainer.performHorizontalPageScrolled(distanceX)) {
			result = _layoutContainer.addMoveX(distanceX);
			_layoutContainer.updateBounds();
		}

		return result ? GestureReturn.Handled : GestureReturn.DispatchNotHandled;
	}

	@Override
	public GestureReturn scrollVertical(MotionEvent e, float distanceY) {
		boolean result = false;

		// Same rule as horizontal scrolling, using the vertical offset.
		if (_layoutContainer.performVerticalPageScrolled(distanceY)) {
			result = _layoutContainer.addMoveY(distanceY);
			_layoutContainer.updateBounds();
		}

		return result ? GestureReturn.Handled : GestureReturn.DispatchNotHandled;
	}

	@Override
	public boolean fling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// The container decides between a snap and a free fling animation. The method always
		// returns false.
		if (_layoutContainer.performPageFlinged(velocityX, velocityY)) {
			if (!_layoutContainer.animationShouldSnap()) {
				_layoutContainer.getAnimationsManager().startAnimationFling(velocityX, velocityY);
			} else {
				_layoutContainer.getAnimationsManager().startAnimationSnap(velocityX, velocityY, null);
			}
		}

		return false;
	}
}
