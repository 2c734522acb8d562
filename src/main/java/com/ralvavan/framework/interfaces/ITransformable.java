/*
 * Contract for a view that draws its content through a matrix. Callers can read or replace the
 * matrix directly, fit the content to a rect with a scale-to-fit mode, or animate between two
 * matrices or two rects over a duration with an interpolator. getRectMatrix writes its result into
 * a matrix the caller supplies instead of returning a new one.
 */
package com.ralvavan.framework.interfaces;

import android.animation.TimeInterpolator;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * View whose content is drawn through a transformation matrix that can be set and animated.
 */
public interface ITransformable {

    Matrix getTransform();

    void setTransform(Matrix transform);

    /**
     * How the content is fitted by {@link #fit(boolean)}; null for no fitting.
     */
    Matrix.ScaleToFit getScaleToFit();

    void setScaleToFit(Matrix.ScaleToFit fit);

    /**
     * Transforms the content so that it fits the rect.
     */
    void setTransformToRect(RectF rect, Matrix.ScaleToFit fit);

    void animateToTransform(Matrix source, Matrix dest, TimeInterpolator interpolator, int duration);

    void animateRectToRect(RectF source, RectF dest, Matrix.ScaleToFit fit, TimeInterpolator interpolator, int duration);

    /**
     * The matrix fitting the content to the bounds.
     */
    void getRectMatrix(Matrix out, RectF bounds, Matrix.ScaleToFit fit);

    /**
     * Fits the content to the view with the scale to fit mode.
     */
    void fit(boolean animated);
}
