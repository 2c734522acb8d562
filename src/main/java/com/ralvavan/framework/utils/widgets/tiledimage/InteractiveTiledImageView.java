/*
 * Adds touch control to TiledImageView: drags pan, pinches zoom around the gesture focus, and
 * flings scroll through an OverScroller. Lifting the last finger runs snap() to bring the image
 * back into place. onTouchEvent feeds both gesture detectors, whose callbacks either change
 * _transform through pan and zoom or start the scroller. computeScroll then moves _transform to
 * the scroller position each frame and refreshes the tile grid. It clears the fling or snap flag
 * once the motion ends.
 */
package com.ralvavan.framework.utils.widgets.tiledimage;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.OverScroller;

public class InteractiveTiledImageView extends TiledImageView
        implements GestureDetector.OnGestureListener,
        ScaleGestureDetector.OnScaleGestureListener
{

    protected ScaleGestureDetector _scaleDetector;

    protected GestureDetectorCompat _gestureDetector;

    protected OverScroller _scroller;

    /**
     * Scratch matrix that lets onScroll test a pan without touching _transform.
     */
    protected Matrix _tmp = new Matrix();

    /**
     * Image bounds in view coordinates, recomputed before use in snap, computeScroll, onScroll and
     * onFling; the scrollbar methods read the last value.
     */
    protected RectF _transformedImageBounds = new RectF();

    /**
     * Tells computeScroll that a fling is running; the grid is paused then, and only its tile rect
     * is updated.
     */
    boolean _flinging = false;

    /**
     * Tells computeScroll that a snap is running, during which tiles are updated each frame.
     */
    boolean _snapping = false;

    public InteractiveTiledImageView(Context context)
    {
        this(context, null);
    }

    public InteractiveTiledImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public InteractiveTiledImageView(Context context, AttributeSet attributeSet, int defStyle)
    {
        super(context, attributeSet, defStyle);
        _scaleDetector = new ScaleGestureDetector(context, this);
        _gestureDetector = new GestureDetectorCompat(context, this);
        _scroller = new OverScroller(context);
    }

    protected void snap()
    {
        boolean isWidthOverflowing, isHeightOverflowing;
        _transform.mapRect(_transformedImageBounds, _imageBounds);
        isWidthOverflowing = _transformedImageBounds.width() > _viewBounds.width();
        isHeightOverflowing = _transformedImageBounds.height() > _viewBounds.height();
        if (_fitMode != null && !isWidthOverflowing && !isHeightOverflowing) {

            // In case the transform is unrestrainable, we snap back to closest hb or vb mode.
            Matrix matrix = new Matrix();
            getRectMatrix(matrix, _imageBounds, _fitMode);
            animateToTransform(matrix, new LinearInterpolator(), 250);

        } else {

            // In case the transform is restrainable (aka one of the transformed image dimensions is smaller than the view size for that dimension), we snap side to side.

            // 0. Get deltas
            int l = (int) (_viewBounds.left - _transformedImageBounds.left);
            int t = (int) (_viewBounds.top - _transformedImageBounds.top);
            int r = (int) (_viewBounds.right - _transformedImageBounds.right);
            int b = (int) (_viewBounds.bottom - _transformedImageBounds.bottom);
            // 1. Get X delta
            int dx;
            // Overflowing case: a view from 0 to 1000 and an image from -300 to 900 give l = 300
            // and r = 100, so dx = 100 and the right edge returns to 1000. Only gaps inside the
            // view count.
            if (isWidthOverflowing) {

                // the step is overflowing. Get the delta by adding the overflowing sides.
                dx = (l < 0 ? l : 0) + (r > 0 ? r : 0);
            } else {
                // Non-overflowing case, which centers the image: a view from 0 to 1000 and an
                // image from 100 to 800 give l = -100 and r = 200, so dx = 50 and 150 pixels
                // remain on each side.
                dx = (l + r) / 2;
            }
            // 2. Get Y delta
            int dy;
            if (isHeightOverflowing) {

                // the step is overflowing. Get the delta by adding the overflowing sides.
                dy = (t < 0 ? t : 0) + (b > 0 ? b : 0);
            } else {
                dy = (t + b) / 2;
            }
            // 3. Launch scroller in snap mode.
            _scroller.startScroll((int) _transformedImageBounds.left, (int) _transformedImageBounds.top, dx, dy);
            _snapping = true;
            invalidate();
        }
    }

    @Override
    public void computeScroll()
    {
        super.computeScroll();
        if (_scroller.computeScrollOffset()) {
            _transform.mapRect(_transformedImageBounds, _imageBounds);
            // Translating by minus the current left and top, then by the scroller position, puts
            // the image corner exactly at the scroller point whatever the scale.
            _transform.postTranslate(-_transformedImageBounds.left, -_transformedImageBounds.top);
            _transform.postTranslate(_scroller.getCurrX(), _scroller.getCurrY());
            if (_activeGrid != null) {
                if (_flinging) _activeGrid.updateTileRect();
                else if (_snapping) _activeGrid.updateTiles(true);
            }
            invalidate();
        } else if (_flinging) {
            _flinging = false;

            if (_activeGrid != null) _activeGrid.resume();
            invalidate();
        } else if (_snapping) {

            // TODO if adjusting, finalize tile adjustment
            _snapping = false;
        }
    }

    @Override
    protected int computeHorizontalScrollOffset()
    {
        // An image left of -300 means 300 pixels are scrolled past.
        return (int) (-_transformedImageBounds.left);
    }

    @Override
    protected int computeHorizontalScrollRange()
    {
        return (int) _transformedImageBounds.width();
    }

    @Override
    protected int computeVerticalScrollOffset()
    {
        return (int) -_transformedImageBounds.top;
    }

    @Override
    protected int computeVerticalScrollRange()
    {
        return (int) _transformedImageBounds.height();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {

        // Checked before the detectors see the event; ACTION_UP with one pointer means the last
        // finger left.
        if (event.getActionMasked() == MotionEvent.ACTION_CANCEL
                || (event.getActionMasked() == MotionEvent.ACTION_UP
                && event.getPointerCount() == 1))
            snap();
        boolean handled = _scaleDetector.onTouchEvent(event);
        // The detector call comes first in the || so it sees every event even when scaling already
        // handled it; super runs only when neither did.
        handled = _gestureDetector.onTouchEvent(event) || handled;
        handled = handled || super.onTouchEvent(event);
        return handled;
    }

    @Override
    public boolean onDown(MotionEvent e)
    {
        // Stops any fling or snap so the finger takes over. Returning true lets the detector
        // receive the rest of the gesture.
        _scroller.abortAnimation();
        return true;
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

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {

        _tmp.set(_transform);
        // A positive distance means the finger moved left or up, so the image shifts that way. The
        // bounds are what this pan would produce.
        _tmp.postTranslate(-distanceX, -distanceY);
        _tmp.mapRect(_transformedImageBounds, _imageBounds);

        // If free-mode and not overflowing, do not pan
        if (_fitMode == null && _viewBounds.width() > _transformedImageBounds.width()) distanceX = 0;

            // Restrain !
        else
            if ((distanceX < 0 && _transformedImageBounds.left > _viewBounds.left)
                    || (distanceX > 0 && _transformedImageBounds.right < _viewBounds.right))
                distanceX /= 5;

        // If free-mode and not overflowing, do not pan
        if (_fitMode == null && _viewBounds.height() > _transformedImageBounds.height()) distanceY = 0;
            // Restrain !
        else
            if ((distanceY < 0 && _transformedImageBounds.top > _viewBounds.top)
                    || (distanceY > 0 && _transformedImageBounds.bottom < _viewBounds.bottom))
                distanceY /= 5;
        // In free mode, an image narrower or shorter than the view does not pan on that axis. A
        // pan that opens a gap at a view edge is cut to a fifth, so 20 pixels of drag move 4, and
        // snap corrects the rest on release.
        awakenScrollBars();
        pan(distanceX, distanceY);
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e)
    {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {

        _transform.mapRect(_transformedImageBounds, _imageBounds);
        int edgeSlop = ViewConfiguration.get(getContext()).getScaledEdgeSlop();
        // Flings only when the image overflows on both axes and every edge lies more than the edge
        // slop beyond the view. Otherwise it returns false and leaves the correction to snap.
        if (_transformedImageBounds.width() <= _viewBounds.width()
                || _transformedImageBounds.height() <= _viewBounds.height()
                || _transformedImageBounds.left >= _viewBounds.left + edgeSlop
                || _transformedImageBounds.right <= _viewBounds.right - edgeSlop
                || _transformedImageBounds.top >= _viewBounds.top + edgeSlop
                || _transformedImageBounds.bottom <= _viewBounds.bottom - edgeSlop)
            return false;
        // The limits keep left between the view width minus the image width and 0; a 1000-pixel
        // view with a 3000-pixel image allows -2000 to 0.
        _scroller.fling((int) _transformedImageBounds.left,
                (int) _transformedImageBounds.top,
                (int) velocityX,
                (int) velocityY,
                (int) (_viewBounds.width() - _transformedImageBounds.width()),
                0,
                (int) (_viewBounds.height() - _transformedImageBounds.height()),
                0);

        _flinging = true;
        if (_activeGrid != null) {
            // The grid stops updating during the fling and prefetches tiles for the translation
            // from the start to the final scroller position.
            _activeGrid.pause();
            Matrix matrix = new Matrix();
            matrix.setTranslate((_scroller.getFinalX() - _scroller.getStartX()),
                    (_scroller.getFinalY() - _scroller.getStartY()));
            _activeGrid.prefectTilesForTransform(matrix, true);
        }
        return true;
    }

    // //////////////////////////////////////
    // ScaleGestureDetector.OnScaleGestureListener implementation
    // //////////////////////////////////////
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector)
    {
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector)
    {
        float fx = detector.getFocusX();
        float fy = detector.getFocusY();

        // The scale factor is relative to the previous scale event, so zoom applies it step by
        // step around the focus.
        zoom(fx, fy, detector.getScaleFactor());
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector)
    {

    }

    @Override
    public void reset()
    {
        super.reset();
        // Clears the cached bounds so the scrollbar values restart from zero.
        _transformedImageBounds.setEmpty();
    }
}
