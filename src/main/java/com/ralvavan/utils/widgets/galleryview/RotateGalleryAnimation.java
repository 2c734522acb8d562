package com.ralvavan.utils.widgets.galleryview;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Transformation;

/**
 * {@link AbsGalleryAnimation} that rotates the view on the Y axis giving a 3D impression.
 */
public class RotateGalleryAnimation extends AbsGalleryAnimation {
    private float _distance;
    private float _centerX;
    private float _centerY;
    /**
     * The largest rotation in degrees, in either direction.
     */
    private float _maxRotationAngle = 60;
    private Camera _camera;

    /**
     * Create a new animation instance.
     * @param distance distance from the center, scaling the rotation angle.
     * @param centerX X coordinate of the rotation center.
     * @param centerY Y coordinate of the rotation center.
     */
    public RotateGalleryAnimation(float distance, float centerX, float centerY) {
        _distance = distance;
        _centerX = centerX;
        _centerY = centerY;
    }

    @Override
    public void initialize(int width, int height, int parentWidth,
            int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        _camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float angle;

        // Distance scales the angle, and the result is clamped to plus or minus 60. For example,
        // 0.5 gives 30 and -2 gives -60.
        angle = (_distance * _maxRotationAngle);
        if (Math.abs(angle) > _maxRotationAngle) {
            if (angle < 0) {
                angle = -_maxRotationAngle;
            } else {
                angle = _maxRotationAngle;
            }
        }
        // The rotation grows with the animation progress, from 0 up to the final angle.
        angle *= interpolatedTime;

        final float centerX = _centerX;
        final float centerY = _centerY;
        final Camera camera = _camera;
        final Matrix matrix = t.getMatrix();

        // save/restore keeps the rotation from building up on the shared Camera between frames.
        camera.save();
        camera.rotateY(angle);
        camera.getMatrix(matrix);
        camera.restore();

        // The center is moved to the origin before rotating and moved back afterwards, so the view
        // turns about (centerX, centerY).
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

    @Override
    public void setDistanceFromCenter(float distance) {
        _distance = distance;
    }

}
