package com.ralvavan.utils.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * An animation that scale then move a view to a limit bounds.
 */
public class ViewBoundsAnimation extends Animation {

    private Camera _camera;

    private float _minScale = 0f;

    /**
     * Initial Rect of the View before zoom.
     */
    private Rect _beginPosition;
    /**
     * Final Rect of the View after zoom, uses the final position and the final size of the View.
     */
    private Rect _endPosition;

    /**
     * Pivot points for the Matrix scales.
     */
    private float _centerY, _centerX;

    /**
     * Used to compute delta scales.
     */
    private float _finalWidth, _finalHeight;

    private float _finalCenterX, _finalCenterY;

    /**
     * Used to compute delta translate.
     */
    private float _viewCenterX, _viewCenterY, _viewWidth, _viewHeight;

    /**
     * Rects are in the same coordinate space; the begin rect gives the start size and center, the
     * end rect the target size and center.
     */
    public ViewBoundsAnimation(Rect beginPosition, Rect endPosition) {
        _beginPosition = beginPosition;
        _endPosition = endPosition;

        // Integer division: a 101 px height gives a pivot of 50, not 50.5.
        _centerY = _beginPosition.height() / 2;
        _centerX = _beginPosition.width() / 2;

        _finalHeight = _endPosition.height();
        _finalWidth = _endPosition.width();

        _finalCenterX = _endPosition.exactCenterX();
        _finalCenterY = _endPosition.exactCenterY();

        _viewCenterX = _beginPosition.exactCenterX();
        _viewCenterY = _beginPosition.exactCenterY();
        _viewWidth = _beginPosition.width();
        _viewHeight = _beginPosition.height();
    }

    public ViewBoundsAnimation(View beginView, Rect endPosition) {
        
        
        Rect beginPosition = new Rect();
        // The begin rect is the view's offset summed up through its ancestors plus its own size,
        // so the end rect must use that same space.
        beginPosition.bottom = beginView.getHeight() + getMarginTop(beginView);
        beginPosition.top = getMarginTop(beginView);
        beginPosition.left = getMarginLeft(beginView);
        beginPosition.right = beginView.getWidth() + getMarginLeft(beginView);
        
        _endPosition = endPosition;

        _centerY = beginPosition.height() / 2;
        _centerX = beginPosition.width() / 2;

        _finalHeight = _endPosition.height();
        _finalWidth = _endPosition.width();

        _finalCenterX = _endPosition.exactCenterX();
        _finalCenterY = _endPosition.exactCenterY();

        _viewCenterX = beginPosition.exactCenterX();
        _viewCenterY = beginPosition.exactCenterY();
        _viewWidth = beginPosition.width();
        _viewHeight = beginPosition.height();
    }
    
    @Override
    public void initialize(int width, int height, int parentWidth,
            int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // A new Camera is created each time the animation is initialized, before any frame is
        // computed.
        _camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final Matrix matrix = t.getMatrix();

        // The smaller ratio keeps the aspect ratio and fits the target: 200x100 into 100x80 gives
        // min(0.5, 0.8) = 0.5.
        _minScale = Math.min(_finalWidth / _viewWidth, _finalHeight / _viewHeight);

        final float centerX = _centerX;
        final float centerY = _centerY;
        final Camera camera = _camera;
        // Scale moves linearly from 1 at time 0 to _minScale at time 1.
        final float scale = 1 + (_minScale - 1) * (interpolatedTime);

        float deltaX = (_finalCenterX - _viewCenterX) * interpolatedTime;
        // The Y delta is reversed relative to X because Camera's Y axis points up.
        float deltaY = (_viewCenterY - _finalCenterY) * interpolatedTime;

        camera.save();
        // The translation is divided by the final scale because the scale applied afterwards
        // shrinks it again.
        camera.translate(deltaX / _minScale, deltaY / _minScale, 0);
        camera.getMatrix(matrix);
        camera.restore();

        matrix.postScale(scale, scale);
        // Pre and post translation make the scale happen around the view's center, not its
        // top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
    /**
     * Get the view margin left recursively
     * @param view The view to check
     * @return The view margin left
     */
    private int getMarginLeft(View view){
        int result = 0;
        
        if (view != null) {
            // The recursion stops at the child of the root view, so the root's own offset is left
            // out.
            if (view.getParent() == view.getRootView()) {
                result = view.getLeft();
            }
            else{
                // The parent cast assumes every ancestor below the root is a View.
                result = view.getLeft() + getMarginLeft((View)view.getParent());
            }
        }
        return result;
    }
    /**
     * Get the view margin top recursively
     * @param view The view to check
     * @return The view margin top
     */
    private int getMarginTop(View view){
        int result = 0;
        
        if (view != null) {
            if (view.getParent() == view.getRootView()) {
                result = view.getTop();
            }
            else{
                result = view.getTop() + getMarginTop((View)view.getParent());
            }
        }
        return result;
    }


}
