/*
 * Scales a gallery item about its own centre by how far it sits from the middle.
 * setDistanceFromCenter stores the distance, and each animation frame's applyTransformation reads
 * it to set the scale.
 */
package com.ralvavan.utils.widgets.galleryview;

import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Transformation;

/**
 * Shows the centred item at full size and the others smaller the further they are.
 */
public class ZoomCenterGalleryAnimation extends AbsGalleryAnimation {

    private static final float MIN_SCALE = 0.75f;

    private final View _view;
    private float _distance;

    public ZoomCenterGalleryAnimation(View view) {
        _view = view;
    }

    @Override
    public void setDistanceFromCenter(float distance) {
        _distance = distance;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The distance is clamped to 1. At distance 0.5 and full time the scale is 1 - 0.25 * 0.5
        // = 0.875. From distance 1 outward it stays at 0.75.
        float scale = 1f - (1f - MIN_SCALE) * Math.min(1f, Math.abs(_distance)) * interpolatedTime;
        Matrix matrix = t.getMatrix();
        float cx = _view.getWidth() / 2f;
        float cy = _view.getHeight() / 2f;
        matrix.setScale(scale, scale, cx, cy);
    }
}
