/*
 * An image view built on CropImageView that lets the user pinch-zoom, drag and fling an image on
 * top of the base matrix CropImageView computes. With two or more pointers down, touch events go
 * to a ScaleGestureDetector; with one, they go to a GestureDetector. Zoom and pan both edit
 * _moveMatrix, which setImageMatrix appends after the base matrix. Both are clamped so that, on
 * any axis where the image is larger than the view, its edges never come inside the view. A fling
 * runs an eased AnimationMultiple whose per-frame deltas pass through the same clamped move, and
 * two ScrollBarDrawables are resized, repositioned and drawn over the image.
 */
package com.ralvavan.utils.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ralvavan.easing.Easing;
import com.ralvavan.tasks.Debug;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.drawable.ScrollBarDrawable;

/**
 * The view itself listens to both gesture detectors, to double taps and to the fling animation.
 */
@SuppressLint("NewApi")
public class PanZoomImageView extends CropImageView implements ScaleGestureDetector.OnScaleGestureListener, GestureDetector.OnGestureListener, AnimationMultiple.AnimationMultipleListener, GestureDetector.OnDoubleTapListener {

	/**
	 * Called with no arguments on each double tap the GestureDetector reports; the view does not
	 * zoom on a double tap.
	 */
	public interface OnDoubleTapListener {
		public void onDoubleTap();
	}

	// Scale Factor / Scale focus
	protected float _scale = 1.0f;
	/**
	 * Upper bound for _scale, the total zoom as a multiple of the fitted image size, where 1 means
	 * unzoomed; setScaleFactor clamps to getMaxScale().
	 */
	protected float _maxScale = 5.0f;
	OnDoubleTapListener _doubleTapList = null;
	/**
	 * The fling's cumulative offset at the previous animation frame, so each frame moves only by
	 * the difference.
	 */
	float _lastX = 0.0f;
	float _lastY = 0.0f;

	// Translation
	private float _translateX = 0.0f;
	/**
	 * With _translateX, the running total of pans applied through move; resetPanZoom sets both to
	 * zero.
	 */
	private float _translateY = 0.0f;
	/**
	 * Field initialisers run after the View superconstructor, so getContext() already returns the
	 * context here.
	 */
	protected ScaleGestureDetector _scaleDetector = new ScaleGestureDetector(getContext(), this);
	protected GestureDetector _gestureDetector = new GestureDetector(getContext(), this);

	/**
	 * Scratch buffer for the nine values of _finalMatrix, reused by getVisibleRect.
	 */
	private float[] _finalMatrixValues;

	/**
	 * Set when a pinch ends so that onScroll ignores the next single-pointer event; onTouchEvent
	 * clears it after that event has reached the gesture detector.
	 */
	private boolean _isScaleEnded;

	/**
	 * Pan and zoom in view coordinates, applied after the base matrix; _finalMatrix holds the
	 * product last passed to the superclass.
	 */
	protected Matrix _moveMatrix;
	protected Matrix _finalMatrix;
	/**
	 * Reusable rectangles that the limit methods use to map the image bounds into view
	 * coordinates.
	 */
	private RectF _imgRect;
	private RectF _tmpRect1;
	private RectF _tmpRect2;
	protected RectF _visibleRectF;

	public PanZoomImageView(Context context) {
		super(context);

		// The GestureDetector reports double taps only once a double-tap listener is set on it.
		_gestureDetector.setOnDoubleTapListener(this);
		_finalMatrixValues = new float[9];
		_isScaleEnded = false;
		_moveMatrix = new Matrix();
		_finalMatrix = new Matrix();
		_imgRect = new RectF();
		_tmpRect1 = new RectF();
		_tmpRect2 = new RectF();
		_visibleRectF = new RectF(0, 0, 0, 0);

		// Scroll Bars
		_scrollbarCallback = new Drawable.Callback() {

			@Override
			public void unscheduleDrawable(Drawable who, Runnable what) {
			}

			@Override
			public void scheduleDrawable(Drawable who, Runnable what, long when) {
			}

			// Redraws the view whenever a scroll bar asks for it; schedule and unschedule requests
			// are ignored.
			@Override
			public void invalidateDrawable(Drawable who) {
				invalidate();
			}
		};

		_horizontalScrollBar = new ScrollBarDrawable(getContext(), false);
		_horizontalScrollBar.shownAtStart(false);
		_horizontalScrollBar.setCallback(_scrollbarCallback);
		_verticalScrollBar = new ScrollBarDrawable(getContext(), true);
		_verticalScrollBar.shownAtStart(false);
		_verticalScrollBar.setCallback(_scrollbarCallback);

		// Animates two values, the x and y fling offsets, with an ease-out curve so the movement
		// slows down.
		_animationFlingSnap = new AnimationMultiple();
		_animationFlingSnap.addAnimationMultipleListener(this);
		_animationFlingSnap.setAnimationEasing(Easing.QUADRATIC_OUT);

		_animFromXY = new float[] { 0, 0 };
		_animToXY = new float[2];
		_animDefaultValues = new float[] { 0, 0 };

		// CropImageView must have a scale type for initial "fit" transformation.
		super.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}

	// Scroll Bars
	private ScrollBarDrawable _horizontalScrollBar;
	private ScrollBarDrawable _verticalScrollBar;
	private Drawable.Callback _scrollbarCallback;

	public void setScrollBarDrawStyle(int drawStyle) {
		_horizontalScrollBar.setStyle(drawStyle);
		_verticalScrollBar.setStyle(drawStyle);
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		// Drops the zoom and pan before the superclass handles the new configuration.
		resetPanZoom();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Bounds both scroll bars by the new view size, then drops any zoom, because the clamping
		// limits depend on the view size.
		if (_horizontalScrollBar != null) {
			_horizontalScrollBar.setMaxRight(getWidth());
			_horizontalScrollBar.setMaxBottom(getHeight());
		}
		if (_verticalScrollBar != null) {
			_verticalScrollBar.setMaxRight(getWidth());
			_verticalScrollBar.setMaxBottom(getHeight());
		}
		resetPanZoom();
	}

	/**
	 * Returns to the fitted image: clears the scale, the pan totals and _moveMatrix, then sizes
	 * the scroll bars for the fitted image at offset 0 without animation.
	 */
	public void resetPanZoom() {
		_scale = 1.0f;
		_translateX = 0.0f;
		_translateY = 0.0f;
		_moveMatrix.reset();
		applyTransform();
		computeScrollbarZoom(0, 0, _fitImgWidth, _fitImgHeight, false);
	}

	/**
	 * Copies the incoming base matrix, then appends _moveMatrix, so the user's pan and zoom act in
	 * view coordinates after the fit.
	 */
	@Override
	public void setImageMatrix(Matrix matrix) {
		_finalMatrix.reset();
		_finalMatrix.postConcat(matrix);
		_finalMatrix.postConcat(_moveMatrix);
		super.setImageMatrix(_finalMatrix);
	}

	/**
	 * Returns the image-pixel region shown in the view, reusing one RectF. Example: view width
	 * 1000, MSCALE_X 2 and image width 800 give a width of min(800, 500) = 500; with MTRANS_X -300
	 * the left is 150, so the rect spans 150 to 650. When the whole width fits, the left is 0.
	 */
	protected RectF getVisibleRect() {
		_finalMatrix.getValues(_finalMatrixValues);

		float a = Math.min(_imgWidth, 1.0f * getWidth() / _finalMatrixValues[Matrix.MSCALE_X]);
		float b = Math.min(_imgHeight, 1.0f * getHeight() / _finalMatrixValues[Matrix.MSCALE_Y]);

		float c = a != _imgWidth ? 1.0f * (0 - _finalMatrixValues[Matrix.MTRANS_X]) / _finalMatrixValues[Matrix.MSCALE_X] : 0;
		float d = b != _imgHeight ? 1.0f * (0 - _finalMatrixValues[Matrix.MTRANS_Y]) / _finalMatrixValues[Matrix.MSCALE_Y] : 0;
		_visibleRectF.set(c, d, c + a, d + b);

		return _visibleRectF;
	}

	/**
	 * Applies a relative zoom factor about the focus (dx, dy) in view coordinates. It snaps or
	 * clamps the factor so _scale stays between 1 and getMaxScale(), then re-clamps the pan, and
	 * it always returns true.
	 */
	public boolean setScaleFactor(float scaleFactor, float dx, float dy) {
		boolean ret = false;

        WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int displayWidth = display.getWidth();
        int displayHeight = display.getHeight();
        // The limiting axis is chosen by comparing the image's aspect ratio with the default
        // display's: a relatively wider image is checked on width, a taller one on height.
        float displayRatio = 1.0f * displayWidth / displayHeight;
        float imgRatio = 1.0f * _imgWidth / _imgHeight;

        // Snap example for a wide image: _scale 1.5, factor 0.5 and fitted width 1000 on a
        // 1080-wide display give 750 <= 1080, so the factor becomes 1/1.5 and _scale returns to 1.
        // Clamp example: max 5, _scale 4 and factor 1.5 give 6000 >= 5000, so the factor becomes
        // 1.25.
        float maxScale = getMaxScale();

        // snap back to the fitted size when zooming out below it
        if ((scaleFactor <= 1) && ((imgRatio >= displayRatio && (_fitImgWidth * _scale * scaleFactor) <= displayWidth)
                || (imgRatio <= displayRatio && (_fitImgHeight * _scale * scaleFactor * scaleFactor) <= displayHeight)))
            scaleFactor = 1.0f / _scale;
            // clamp to the maximum scale
        else if ((scaleFactor >= 1) && (imgRatio >= displayRatio && (_fitImgWidth * _scale * scaleFactor) >= (maxScale * _fitImgWidth)))
            scaleFactor = maxScale / _scale;
        else if ((scaleFactor >= 1) && (imgRatio <= displayRatio && (_fitImgHeight * _scale * scaleFactor) >= (maxScale * _fitImgHeight)))
            scaleFactor = maxScale / _scale;

        _scale *= scaleFactor;

        // Only an exact 1 resets, which also discards the pan; any other value scales _moveMatrix.
        if (_scale == 1.0f) {
            resetPanZoom();
        } else {
            // On an axis where the zoomed fitted image is smaller than the view, the focus moves
            // to the view centre so the image stays centred on that axis.
            if (_fitImgWidth * _scale < getWidth()) {
                dx = getWidth() / 2.0f;
            }
            if (_fitImgHeight * _scale < getHeight()) {
                dy = getHeight() / 2.0f;
            }
            // Translating to the focus, scaling, then translating back keeps the focus point fixed
            // on screen.
            _moveMatrix.postTranslate(-dx, -dy);
            _moveMatrix.postScale(scaleFactor, scaleFactor);
            _moveMatrix.postTranslate(dx, dy);
        }

        // Zooming out can pull an edge inside the view, so the position is corrected before the
        // matrix is applied.
        applLimitYX();

        applyTransform();

        ret = true;
        return ret;
    }

    /**
     * Converts an absolute scale into a factor; for example, _scale 2 and setScale(3) give 1.5,
     * anchored at the view's top-left corner.
     */
    public void setScale(float scale) {
        float scaleFactor = scale / _scale;
        setScaleFactor(scaleFactor, 0, 0);
    }

    /**
     * Multi-pointer events go only to the scale detector and single-pointer events only to the
     * gesture detector. The superclass always sees the event, and it counts as handled if any of
     * the three handled it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean retScale = false;
        boolean retScroll = false;
        if (ev.getPointerCount() > 1) {
            retScale = _scaleDetector.onTouchEvent(ev);
        } else if (ev.getPointerCount() == 1) {
            // The subclass hook runs before the gesture detector sees the release.
            if(ev.getAction() == MotionEvent.ACTION_UP) {
                retScroll |= onUp();
            }
            retScroll |= _gestureDetector.onTouchEvent(ev);
            if (_isScaleEnded)
                _isScaleEnded = false;
		}

		boolean ret = super.onTouchEvent(ev);
		ret = ret || retScale || retScroll;
		return ret;
	}
	
	/**
	 * Hook for subclasses on a single-finger release; returning true marks the event handled.
	 */
	protected boolean onUp() {
		return false;
	}
	
	// Double tap
	
	public void setOnDoubleTapListener(OnDoubleTapListener listener) {
		_doubleTapList = listener;
	}

	/**
	 * Notifies the listener and returns false, so the event is not reported as consumed.
	 */
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		if (_doubleTapList != null)
			_doubleTapList.onDoubleTap();
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	/**
	 * Returning true lets the GestureDetector go on to report scrolls and flings for this gesture;
	 * a new touch also halts a running fling.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		stopAnimationFling();
		return true;
	}

	/**
	 * Starts the decelerating fling from the release velocity in pixels per second.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		startAnimationFling(velocityX, velocityY);
		invalidate();
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Panning is skipped right after a pinch and whenever either event has more than one pointer.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (_isScaleEnded || e1.getPointerCount() != 1 || e2.getPointerCount() != 1)
			return false;

		// distanceX and distanceY are the previous position minus the current one, so they are
		// negated to move the content with the finger.
		move(-distanceX, -distanceY);
		applyTransform();
        return true;
    }

    /**
     * Clamps the deltas, adds them to the pan totals and appends them to _moveMatrix; callers must
     * then call applyTransform.
     */
    protected void move(float dx, float dy) {
        dx = applyLimitX(dx);
        dy = applyLimitY(dy);

        _translateX += dx;
        _translateY += dy;
        _moveMatrix.postTranslate(dx, dy);
    }

    /**
     * Maps the image bounds through the crop matrix and _moveMatrix to get its on-screen
     * rectangle, then limits dx so the left edge stays at or left of 0 and the right edge at or
     * right of the view width. Example: view width 1000, left -100 and dx 300 give dx = 100. An
     * image no wider than the view cannot pan horizontally.
     */
    protected float applyLimitX(float dx) {
        _imgRect.set(0, 0, _imgWidth, _imgHeight);

        _tmpRect1.setEmpty();
        _currentCropMatrix.mapRect(_tmpRect1, _imgRect);

        _tmpRect2.setEmpty();
        _moveMatrix.mapRect(_tmpRect2, _tmpRect1);

		if (_tmpRect2.width() > getWidth()) {
			if (_tmpRect2.left + dx > 0) {
				dx = -_tmpRect2.left;
			} else if (_tmpRect2.right + dx < getWidth()) {
				dx = getWidth() - _tmpRect2.right;
			}
		} else
			dx = 0;

        // Moves the scroll bar to where the image will be after the clamped step, with animation.
        setHorizontalScrollBarPosition(_tmpRect2.left + dx, _tmpRect2.width(), true);

        return dx;
    }

    /**
     * Vertical counterpart of applyLimitX, using top, bottom and the view height.
     */
    protected float applyLimitY(float dy) {
        _imgRect.set(0, 0, _imgWidth, _imgHeight);

        _tmpRect1.setEmpty();
        _currentCropMatrix.mapRect(_tmpRect1, _imgRect);

        _tmpRect2.setEmpty();
        _moveMatrix.mapRect(_tmpRect2, _tmpRect1);

		if (_tmpRect2.height() > getHeight()) {
			if (_tmpRect2.top + dy > 0) {
				dy = -_tmpRect2.top;
			} else if (_tmpRect2.bottom + dy < getHeight()) {
				dy = getHeight() - _tmpRect2.bottom;
			}
		} else
			dy = 0;

        setVerticalScrollBarPosition(_tmpRect2.top + dy, _tmpRect2.height(), true);

        return dy;
    }

    /**
     * Corrects the current position rather than a delta: after a zoom, any edge that is inside the
     * view on an axis where the image is larger than the view is translated back to the view
     * border. The scroll bars are then resized with animation.
     */
    private void applLimitYX() {
        _imgRect.set(0, 0, _imgWidth, _imgHeight);

        _tmpRect1.setEmpty();
        _currentCropMatrix.mapRect(_tmpRect1, _imgRect);

        _tmpRect2.setEmpty();
        _moveMatrix.mapRect(_tmpRect2, _tmpRect1);

        if (_tmpRect2.width() > getWidth()) {
            if (_tmpRect2.left > 0) {
                _moveMatrix.postTranslate(-_tmpRect2.left, 0);
            } else if (_tmpRect2.right < getWidth()) {
                _moveMatrix.postTranslate(getWidth() - _tmpRect2.right, 0);
            }
        }

        if (_tmpRect2.height() > getHeight()) {
            if (_tmpRect2.top > 0) {
                _moveMatrix.postTranslate(0, -_tmpRect2.top);
            } else if (_tmpRect2.bottom < getHeight()) {
                _moveMatrix.postTranslate(0, getHeight() - _tmpRect2.bottom);
            }
        }

        computeScrollbarZoom(_tmpRect2.left, _tmpRect2.top, _tmpRect2.width(), _tmpRect2.height(), true);
    }

    /**
     * The thumb length is the view size squared over the on-screen image size, rounded. Example:
     * view width 1000 and image width 2500 give a zoom of 0.4 and a size of 400.
     */
    private void computeScrollbarZoom(float newLeft, float newTop, float newImgWidth, float newImgHeight, boolean withAnim) {
        float curImgZoom = (getWidth() * 1.0f) / newImgWidth;
        int hSize = (int) (curImgZoom * getWidth() + 0.5f);

        _horizontalScrollBar.setSize(hSize);

        curImgZoom = (getHeight() * 1.0f) / newImgHeight;
        int vSize = (int) (curImgZoom * getHeight() + 0.5f);

        _verticalScrollBar.setSize(vSize);

        setVerticalScrollBarPosition(newTop, newImgHeight, withAnim);
        setHorizontalScrollBarPosition(newLeft, newImgWidth, withAnim);
    }

    /**
     * Sets the scroll bar to a fraction from 0 at the left edge to 1 at the right edge. Example:
     * left -750, image width 2500 and view width 1000 give 750/1500 = 0.5. Nothing changes when
     * left >= 0.
     */
    public void setHorizontalScrollBarPosition(float left, float imgWidth, boolean withAnim) {
        if (left < 0) {
            int cropViewWidth = getWidth();
            int imgViewVisibleRealWidth = (int) (imgWidth - cropViewWidth);
            float hpos = ((-left) * 1.0f) / imgViewVisibleRealWidth;
            _horizontalScrollBar.setCurrentValue(hpos, withAnim);
        }
    }

    /**
     * Vertical counterpart: the fraction is -top divided by the image height minus the view
     * height, applied only when top < 0.
     */
    public void setVerticalScrollBarPosition(float top, float imgHeight, boolean withAnim) {
        if (top < 0) {
            int cropViewHeight = getHeight();
            int imgViewVisibleRealHeight = (int) (imgHeight - cropViewHeight);
            float vpos = ((-top) * 1.0f) / imgViewVisibleRealHeight;
            _verticalScrollBar.setCurrentValue(vpos, withAnim);
        }
    }

    /**
     * Any requested type is replaced by FIT_CENTER, on which the pan and zoom limits depend.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        if (Debug.LOGENABLED)
            Log.w("PanZoomIV", " ImageView setScaleType warning :  scale type does'nt apply to PanZoomImageView");

        super.setScaleType(ScaleType.FIT_CENTER);
    }

    /**
     * Returning true makes the detector measure each following factor from this event instead of
     * adding movement onto it.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
		return setScaleFactor(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
	}

	/**
	 * The factor at the start of a pinch is applied too.
	 */
	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
        return setScaleFactor(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
	}

	/**
	 * Applies the last factor and flags the pinch end, so that leftover single-finger events do
	 * not pan.
	 */
	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
        setScaleFactor(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
        _isScaleEnded = true;
	}

	/**
	 * The save and restore around the image drawing mean the scroll bars are drawn with the canvas
	 * state as it was before that drawing.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		super.onDraw(canvas);
		canvas.restore();

		drawScrollBars(canvas);
	}

	protected void drawScrollBars(Canvas canvas) {
		_verticalScrollBar.draw(canvas);
		_horizontalScrollBar.draw(canvas);
	}

	public float getMaxScale() {
		return _maxScale;
	}

	public void setMaxScale(float maxScale) {
		_maxScale = maxScale;
	}

	// ////////////// //
	// // ANIM FLING //
	// ////////////// //

	private AnimationMultiple _animationFlingSnap;
	private float[] _animFromXY;
	private float[] _animToXY;
	private float[] _animDefaultValues;

	/**
	 * Animates an offset from 0 to 0.3 times the velocity over 750 ms; for example, 2000 px/s
	 * travels 600 px. Any fling already running is stopped first, and _lastX/_lastY are zeroed to
	 * match the start.
	 */
	public void startAnimationFling(float velocityX, float velocityY) {

		stopAnimationFling();

        _lastX = 0;
        _lastY = 0;

		_animToXY[0] = (velocityX) * 0.3f;
		_animToXY[1] = (velocityY) * 0.3f;

		_animationFlingSnap.startAnimation(_animFromXY, _animToXY, _animDefaultValues, 750);

	}

	/**
	 * Safe to call whether or not a fling is running; stopping does not undo the movement so far.
	 */
	public void stopAnimationFling() {

		if (_animationFlingSnap != null && _animationFlingSnap.isAnimationRunning()) {
			_animationFlingSnap.stopAnimation();
		}
	}

	@Override
	public void onAnimationMultipleStarted(Object animation) {

	}

    /**
     * Converts the cumulative offset into this frame's delta and passes it through move, so the
     * fling stops at the image edges.
     */
    @Override
    public void onAnimationMultipleChanged(Object animation, float[] currentValues) {
        float dX = currentValues[0] - this._lastX;
        float dY = currentValues[1] - this._lastY;

        move(dX, dY);
		applyTransform();

		this._lastX = currentValues[0];
		this._lastY = currentValues[1];
	}

	/**
	 * Zeroed so a later fling starts its deltas from 0.
	 */
	@Override
	public void onAnimationMultipleEnded(Object animation) {
		_lastX = 0;
		_lastY = 0;

	}

	@Override
	public void onAnimationMultipleStopped(Object animation) {

	}
}
