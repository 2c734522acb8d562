/*
 * Adds touch control to the transformable drawee: drags pan the inherited _transform, pinches
 * scale it, and flings and end-of-gesture snapping move it through an OverScroller. onTouchEvent
 * snaps on the last finger lift, then feeds every event to the scale and gesture detectors, whose
 * callbacks edit _transform and invalidate. computeScroll applies scroller motion by rewriting the
 * translation so the image's top-left corner follows the scroller.
 */
package com.ralvavan.framework.utils.widgets.fresco;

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

import com.facebook.drawee.generic.GenericDraweeHierarchy;

public class InteractiveTransformableSimpleDraweeView extends TransformableSimpleDraweeView implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener
{
    /**
     * Scratch rectangle for _imageBounds mapped through a matrix; every method that reads it
     * refills it first, so nothing carries between calls.
     */
    RectF _transformedImageBounds = new RectF();

    /**
     * These three are assigned in init(), which the superclass constructor calls before this
     * class's field initializers run, so giving any of them an initializer, even null, would
     * overwrite what init() created.
     */
    OverScroller _scroller;
    ScaleGestureDetector _scaleDetector;
    GestureDetectorCompat _gestureDetector;
    public InteractiveTransformableSimpleDraweeView(Context context)
    {
        super(context);
    }

    public InteractiveTransformableSimpleDraweeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public InteractiveTransformableSimpleDraweeView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public InteractiveTransformableSimpleDraweeView(Context context, GenericDraweeHierarchy hierarchy)
    {
        super(context, hierarchy);
    }

    @Override
    protected void init()
    {
        super.init();

        _scaleDetector  = new ScaleGestureDetector(getContext(), this);
        _gestureDetector = new GestureDetectorCompat(getContext(), this);
        _scroller = new OverScroller(getContext());
    }

    /**
     * Settles the image after a gesture: an axis where the image fits in the view is centred, an
     * axis where it is larger is moved just enough to close a gap at an edge, and with a fit mode
     * set and the image fitting both ways it animates to the fitted matrix instead.
     */
    protected void snap()
    {
        _transform.mapRect(_transformedImageBounds, _imageBounds);

        boolean centerX = true;
        boolean centerY = true;

        if (_transformedImageBounds.width() > _viewBounds.width())
        {
            centerX = false;
        }

        if (_transformedImageBounds.height() > _viewBounds.height())
        {
            centerY = false;
        }

        if (_fitMode == null || !(centerX && centerY))
        {
            int dx = (int) (_viewBounds.left - _transformedImageBounds.left);
            int dy = (int) (_viewBounds.top - _transformedImageBounds.top);

            int dw = (int) (_viewBounds.right - _transformedImageBounds.right);
            int dh = (int) (_viewBounds.bottom - _transformedImageBounds.bottom);

            int translateX = 0;
            int translateY = 0;

            // With view 0..100, image 20..60 gives dx -20 and dw 40, so it moves 10 to 30..70;
            // image 10..210 gives dx -10 and dw -110, so it moves -10 to 0..200.
            if (centerX)
            {
                translateX = (dx + dw) / 2;
            }
            else
            {
                if (dx < 0) { translateX += dx; }
                if (dw > 0) { translateX += dw; }
            }

            if (centerY)
            {
                translateY = (dy + dh) / 2;
            }
            else
            {
                if (dy < 0) { translateY += dy; }
                if (dh > 0) { translateY += dh; }
            }

            _scroller.startScroll((int)_transformedImageBounds.left, (int)_transformedImageBounds.top, translateX, translateY);
            invalidate();
        }
        else
        {
            Matrix m = new Matrix();
            getRectMatrix(m, _imageBounds, _fitMode);
            animateToTransform(m, new LinearInterpolator(), 250);
        }
    }

    @Override
    public void computeScroll()
    {
        // Each step moves the image's current top-left corner to the origin and then to the
        // scroller position, so the scroller tracks an absolute corner while scale is kept.
        super.computeScroll();
        if (_scroller.computeScrollOffset())
        {
            _transform.mapRect(_transformedImageBounds, _imageBounds);
            _transform.postTranslate(-_transformedImageBounds.left, -_transformedImageBounds.top);
                    _transform.postTranslate(_scroller.getCurrX(), _scroller.getCurrY());
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Snapping runs before the detectors see this lift, so a fling recognised on the same
        // ACTION_UP calls _scroller.fling and replaces the snap scroll just started.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && event.getPointerCount() == 1)
        {
            snap();
        }

        boolean scale = _scaleDetector.onTouchEvent(event);
        boolean gesture = _gestureDetector.onTouchEvent(event);

        gesture |= scale;

        if (!gesture && !super.onTouchEvent(event))
        {
            return false;
        }

        return true;
    }

    @Override
    public boolean onDown(MotionEvent event)
    {
        // Stops a running snap or fling so the new touch takes over; returning true marks the down
        // as handled, so this view keeps getting the gesture.
        _scroller.abortAnimation();
        return true;
    }

    @Override
    public void onShowPress(MotionEvent event)
    {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event)
    {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        // The move is trial-applied to the scratch matrix so the edge test sees where the image
        // would land.
        _tmp.set(_transform);
        _tmp.postTranslate(-distanceX, -distanceY);
        _tmp.mapRect(_transformedImageBounds, _imageBounds);

        // Dragging further past an edge that already shows a gap is damped to a fifth: a 10 px
        // drag right with a gap on the left moves the image 2 px, and snap() closes the gap on
        // release.
        if ((distanceX < 0 && _transformedImageBounds.left > _viewBounds.left) ||
                (distanceX > 0 && _transformedImageBounds.right < _viewBounds.right))
        {
            distanceX /= 5;
        }

        if ((distanceY < 0 && _transformedImageBounds.top > _viewBounds.top) ||
                (distanceY > 0 && _transformedImageBounds.bottom < _viewBounds.bottom))
        {
            distanceY /= 5;
        }

        _transform.postTranslate(-distanceX, -distanceY);

        invalidate();
        return true;
    }

    @Override
    public void onLongPress(MotionEvent event)
    {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        _transform.mapRect(_transformedImageBounds, _imageBounds);

        int slop = ViewConfiguration.get(getContext()).getScaledEdgeSlop();

        // Flings only when the image is larger than the view both ways and reaches every edge to
        // within the edge slop; the bounds keep the left edge between view width minus image width
        // and 0.
        if (_transformedImageBounds.width() > _viewBounds.width() &&
                _transformedImageBounds.height() > _viewBounds.height() &&
                _transformedImageBounds.left < _viewBounds.left + slop &&
                _transformedImageBounds.right > _viewBounds.right - slop &&
                _transformedImageBounds.top < _viewBounds.top + slop &&
                _transformedImageBounds.bottom > _viewBounds.bottom - slop)
        {
            _scroller.fling(
                    (int)_transformedImageBounds.left,
                    (int)_transformedImageBounds.top,
                    (int) velocityX,
                    (int) velocityY,
                    (int) (_viewBounds.width() - _transformedImageBounds.width()),
                    0,
                    (int) (_viewBounds.height() - _transformedImageBounds.height()),
                    0);
            return true;
        }

        return false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector)
    {
        float s = detector.getScaleFactor();
        // The factor is relative to the previous scale event, so successive postScale calls
        // compound about the focus point.
        _transform.postScale(s, s, detector.getFocusX(), detector.getFocusY());

        invalidate();
        return true;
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
}
