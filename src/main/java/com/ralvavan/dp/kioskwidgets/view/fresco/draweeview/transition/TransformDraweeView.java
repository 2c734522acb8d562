/*
 * Extends a cached Fresco drawee view so that a matrix set from outside is applied to the canvas
 * around normal drawing, and so that it keeps the scale type of the image it currently shows. The
 * scale type is read from the first visible ScaleTypeDrawable found in the drawable tree, both at
 * construction and whenever the controller reports a final or intermediate image. An optional
 * listener is told of each scale type found this way. The matrix setters invalidate the view, and
 * onDraw applies the matrix only while one is set.
 */
package com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.transition;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.ralvavan.stitch.presentation.view.fresco.draweeview.CacheSimpleDraweeView;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.FadeDrawable;
import com.facebook.drawee.drawable.ForwardingDrawable;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * Drawee view that can draw its content through a custom transform matrix
 * and tracks the scale type of its displayed image.
 */
@Deprecated
public class TransformDraweeView extends CacheSimpleDraweeView {

    public interface OnScaleTypeUpdateListener {
        void onScaleTypeUpdate(ScalingUtils.ScaleType actualScale);
    }

    /**
     * The matrix is copied in and out with Matrix.set, so callers never share this instance; the
     * flag, not the matrix contents, decides whether it is applied.
     */
    protected Matrix _customTransform = new Matrix();
    protected boolean _hasCustomTransform = false;

    protected ScalingUtils.ScaleType _scaleType;
    /**
     * Used when the drawable tree has no visible ScaleTypeDrawable.
     */
    private static final ScalingUtils.ScaleType DEFAULT_ACTUAL_SCALE_TYPE = ScalingUtils.ScaleType.FIT_CENTER;

    /**
     * Holds one listener at a time; a new registration replaces the previous one, and null removes
     * it.
     */
    private OnScaleTypeUpdateListener _listener;

    public TransformDraweeView(Context context) {
        super(context);
        init();
    }

    public TransformDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TransformDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TransformDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        init();
    }

    /*
     * Searches the drawable tree for the first visible ScaleTypeDrawable.
     */
    private static @Nullable
    ScaleTypeDrawable getScaleTypeDrawable(Drawable drawable) {
        // Depth-first: a visible ScaleTypeDrawable ends the search; a ForwardingDrawable is
        // followed through its current drawable.
        if (drawable instanceof ScaleTypeDrawable && drawable.isVisible()) {
            return (ScaleTypeDrawable) drawable;
        }
        if (drawable instanceof ForwardingDrawable) {
            return getScaleTypeDrawable(drawable.getCurrent());
        }
        if (drawable instanceof FadeDrawable) {
            FadeDrawable fadeDrawable = (FadeDrawable) drawable;
            // Layers of a FadeDrawable are tried in index order, skipping layers that are off, and
            // the first match wins.
            for (int i = 0; i < fadeDrawable.getNumberOfLayers(); i++) {
                if (fadeDrawable.isLayerOn(i)) {
                    ScaleTypeDrawable result = getScaleTypeDrawable(fadeDrawable.getDrawable(i));
                    if (result != null) {
                        return result;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Runs from every constructor after the superclass has set up the hierarchy; no listener can
     * be set yet, so nobody is notified.
     */
    protected void init() {
        updateFrescoScaleType();
    }

    public ScalingUtils.ScaleType getFrescoScaleType() {
        return _scaleType;
    }

    public void setFrescoScaleType(ScalingUtils.ScaleType scaleType) {
        _scaleType = scaleType;
    }

    public boolean hasCustomTransform() {
        return _hasCustomTransform;
    }

    /**
     * If no transform is set, the caller's matrix is left untouched, so check hasCustomTransform
     * first.
     */
    public void getCustomTransform(Matrix matrix) {
        if (hasCustomTransform()) {
            matrix.set(_customTransform);
        }
    }

    /**
     * Invalidating makes onDraw pick up the new matrix on the next frame.
     */
    public void setCustomTransform(@NonNull Matrix customTransform) {
        _hasCustomTransform = true;
        _customTransform.set(customTransform);

        invalidate();
    }

    public void resetCustomTransform() {
        _hasCustomTransform = false;
        _customTransform.reset();

        invalidate();
    }

    public void setOnScaleTypeUpdateListener(@Nullable OnScaleTypeUpdateListener listener) {
        _listener = listener;
    }

    @Override
    public void setController(@Nullable DraweeController draweeController) {
        super.setController(draweeController);
        // Only an AbstractDraweeController accepts the listener; other controllers still work, but
        // their images do not refresh the stored scale type.
        if (draweeController != null && draweeController instanceof AbstractDraweeController) {
            ((AbstractDraweeController) draweeController).addControllerListener(mControllerListener);
        }
    }

    /**
     * Intermediate and final images both refresh the scale type, and callbacks with no ImageInfo
     * are ignored.
     */
    private final ControllerListener mControllerListener = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onFinalImageSet(
                String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
            super.onFinalImageSet(id, imageInfo, animatable);
            if (imageInfo != null) {
                onImageSet();
            }
        }

        @Override
        public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
            super.onIntermediateImageSet(id, imageInfo);
            if (imageInfo != null) {
                onImageSet();
            }
        }

        private void onImageSet() {
            updateFrescoScaleType();
        }
    };

    private void updateFrescoScaleType() {
        ScaleTypeDrawable scaleTypeDrawable = getScaleTypeDrawable(getTopLevelDrawable());
        if (scaleTypeDrawable == null) {
            // The fallback does not notify the listener; only a scale type read from the tree is
            // reported.
            _scaleType = DEFAULT_ACTUAL_SCALE_TYPE;
        } else {
            _scaleType = scaleTypeDrawable.getScaleType();
            if (_listener != null) {
                _listener.onScaleTypeUpdate(_scaleType);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!hasCustomTransform()) {
            super.onDraw(canvas);
            return;
        }

        // Save and restore keep the matrix from affecting anything drawn after this view's
        // content.
        int saveCount = canvas.save();
        canvas.concat(_customTransform);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
