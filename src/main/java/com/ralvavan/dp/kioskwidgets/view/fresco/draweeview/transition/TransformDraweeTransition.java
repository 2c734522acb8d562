/*
 * Builds an animator that resizes the image inside a TransformDraweeView during a view transition
 * by blending the scale that the start and end Fresco scale types give. captureStartValues and
 * captureEndValues record each view's width, height and current scale type, and createAnimator
 * reads them back. On each frame, TransformAnimatorUpdateListener turns the animated fraction into
 * a scale-and-centre matrix that the view applies while drawing. The view reports scale type
 * changes to the same listener while the animation runs, which replaces the end scale type. When
 * the transition ends or is cancelled, the listener is detached and the custom transform may be
 * removed.
 */
package com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.transition;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.ralvavan.framework.utils.graphics.MatrixUtils;
import com.facebook.drawee.drawable.ScalingUtils;

@Deprecated
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class TransformDraweeTransition extends Transition {

    /**
     * Keys for the values map of TransitionValues; captureValues writes all three, and only for
     * TransformDraweeView instances.
     */
    private static final String PROPNAME_WIDTH = "com.ralvavan.dp.kioskwidgets:transformdraweetransition:width";
    private static final String PROPNAME_HEIGHT = "com.ralvavan.dp.kioskwidgets:transformdraweetransition:height";
    private static final String PROPNAME_SCALE_TYPE = "com.ralvavan.dp.kioskwidgets:transformdraweetransition:scaletype";

    public TransformDraweeTransition() {
        super();
    }

    public TransformDraweeTransition(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /*
     * Interpolates the scale between the start and end scale types and centers the image.
     */
    private static void updateTransformMatrix(final ScalingUtils.ScaleType startScale, final ScalingUtils.ScaleType endScale,
                                              final Matrix outTransform,
                                              int parentWidth, int parentHeight,
                                              int childWidth, int childHeight,
                                              float fraction) {
        //End scale
        float endScaleX = getScale(endScale, parentWidth, parentHeight, childWidth, childHeight);

        // Worked example: parent 200x100, child 100x100, CENTER_CROP to FIT_CENTER at fraction 0.5
        // gives sx = 0.5*2 + 0.5*1 = 1.5, dx = (200 - 150) * 0.5 = 25 and dy = (100 - 150) * 0.5 =
        // -25.
        float dx, dy;
        float sx, sy;

        //Interpolate
        if (startScale == endScale) {
            // Equal scale types need no blend, so every fraction gives the end scale and the start
            // scale is never computed.
            sx = sy = endScaleX;
        } else {
            //Start scale
            float startScaleX = getScale(startScale, parentWidth, parentHeight, childWidth, childHeight);

            //Interpolate
            sx = sy = ((1 - fraction) * startScaleX) + (fraction * endScaleX);
        }
        //Center the image
        dx = (parentWidth - (childWidth * sx)) * 0.5f;
        dy = (parentHeight - (childHeight * sy)) * 0.5f;

        //Matrix
        outTransform.setScale(sx, sy);
        // Scale is set first and the translation is applied after it, so the shift is in view
        // pixels and is rounded to whole pixels.
        outTransform.postTranslate(Math.round(dx), Math.round(dy));
    }

    /**
     * Returns one uniform factor that maps the child size to the parent size for the given scale
     * type; width and height use the same factor.
     */
    private static float getScale(final ScalingUtils.ScaleType actualScale, int parentWidth, int parentHeight, int childWidth, int childHeight) {
        if (actualScale == ScalingUtils.ScaleType.CENTER_CROP) {
            // Cross-multiplying compares aspect ratios without dividing: a child of 100x100 in a
            // 200x100 parent gives 20000 > 20000 false, so the width ratio 2 is used and the image
            // covers the parent.
            if (childWidth * parentHeight > parentWidth * childHeight) {
                return (float) parentHeight / (float) childHeight;
            }
            return (float) parentWidth / (float) childWidth;
        } else if (actualScale == ScalingUtils.ScaleType.FIT_CENTER || actualScale == ScalingUtils.ScaleType.CENTER_INSIDE) {
            // The same comparison, but the opposite ratio wins, so the whole child fits inside:
            // the same 100x100 child in 200x100 gets the height ratio 1.
            if (childWidth * parentHeight > parentWidth * childHeight) {
                return (float) parentWidth / (float) childWidth;
            }
            return (float) parentHeight / (float) childHeight;
        } else {
            // Any other scale type, including null, leaves the size unchanged.
            return 1;
        }
    }

    /**
     * Views of other types get no entries, and createAnimator declines those views before it reads
     * the map.
     */
    private void captureValues(TransitionValues transitionValues) {
        if (!(transitionValues.view instanceof TransformDraweeView)) {
            return;
        }
        transitionValues.values.put(PROPNAME_WIDTH, transitionValues.view.getWidth());
        transitionValues.values.put(PROPNAME_HEIGHT, transitionValues.view.getHeight());
        transitionValues.values.put(PROPNAME_SCALE_TYPE, ((TransformDraweeView) transitionValues.view).getFrescoScaleType());
    }

    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        captureValues(transitionValues);
    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        captureValues(transitionValues);
    }

    @Override
    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
        // Returning null means this transition adds no animator for the view.
        if (startValues == null || endValues == null) {
            return null;
        }

        if (!(startValues.view instanceof TransformDraweeView && endValues.view instanceof TransformDraweeView)) {
            return null;
        }

        final TransformDraweeView endView = (TransformDraweeView) endValues.view;

        // Unboxing is safe here because both views passed the type check above, so captureValues
        // stored these keys for both.
        int startWidth = (Integer) startValues.values.get(PROPNAME_WIDTH);
        int startHeight = (Integer) startValues.values.get(PROPNAME_HEIGHT);
        int endWidth = (Integer) endValues.values.get(PROPNAME_WIDTH);
        int endHeight = (Integer) endValues.values.get(PROPNAME_HEIGHT);

        ScalingUtils.ScaleType startScaleType = (ScalingUtils.ScaleType) startValues.values.get(PROPNAME_SCALE_TYPE);
        ScalingUtils.ScaleType endScaleType = (ScalingUtils.ScaleType) endValues.values.get(PROPNAME_SCALE_TYPE);

        if (!(endValues.view instanceof TransformDraweeView)) {
            return null;
        }

        // Only a change in view size is animated; when the size is unchanged, a change of scale
        // type alone does not start an animator.
        if (startWidth == endWidth && startHeight == endHeight) {
            return null;
        }
        if (endWidth <= 0 || endHeight <= 0) {
            return null;
        }

        // The animated values are never read; the update listener uses only getAnimatedFraction,
        // which still runs from 0 to 1 over the duration.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 0);
        animator.setInterpolator(getInterpolator());

        TransformAnimatorUpdateListener listener = new TransformAnimatorUpdateListener((TransformDraweeView) endValues.view, startScaleType, endScaleType);
        animator.addUpdateListener(listener);
        // The view calls this listener whenever it detects a new scale type, so the target scale
        // follows images that finish loading during the animation.
        endView.setOnScaleTypeUpdateListener(listener);

        addListener(new TransitionListener() {

            @Override
            public void onTransitionStart(Transition transition) {
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                resetTransformIfIdentity();
            }

            @Override
            public void onTransitionCancel(Transition transition) {
                resetTransform();
            }

            @Override
            public void onTransitionPause(Transition transition) {
            }

            @Override
            public void onTransitionResume(Transition transition) {
            }

            // After a normal end, the transform is dropped only if it is within 0.05 of identity
            // by MatrixUtils.isCloseToIdentity; otherwise the final matrix stays on the view.
            private void resetTransformIfIdentity() {
                endView.setOnScaleTypeUpdateListener(null);
                if (endView.hasCustomTransform()) {
                    Matrix matrix = new Matrix();
                    endView.getCustomTransform(matrix);
                    if (MatrixUtils.isCloseToIdentity(matrix, 0.05f)) {
                        endView.resetCustomTransform();
                    }
                }
            }

            // On cancel, any custom transform is always dropped, so the view draws as if no
            // transition had run.
            private void resetTransform() {
                endView.setOnScaleTypeUpdateListener(null);
                if (endView.hasCustomTransform()) {
                    endView.resetCustomTransform();
                }
            }
        });

        return animator;
    }

    /**
     * Serves as the frame listener of the animator and as the scale type listener of the end view;
     * both roles share _endScaleType.
     */
    private class TransformAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener, TransformDraweeView.OnScaleTypeUpdateListener {
        final RectF _bounds = new RectF();
        final Matrix _transform = new Matrix();
        TransformDraweeView _endView;
        ScalingUtils.ScaleType _startScaleType;
        ScalingUtils.ScaleType _endScaleType;

        public TransformAnimatorUpdateListener(TransformDraweeView endView, ScalingUtils.ScaleType startScaleType, ScalingUtils.ScaleType endScaleType) {
            _endView = endView;
            _startScaleType = startScaleType;
            _endScaleType = endScaleType;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            int viewWidth = _endView.getWidth();
            int viewHeight = _endView.getHeight();
            // Bounds are re-read every frame because the hierarchy can lay the image out again
            // while the view resizes.
            _endView.getHierarchy().getActualImageBounds(_bounds);
            int imgWidth = (int) (_bounds.right - _bounds.left);
            int imgHeight = (int) (_bounds.bottom - _bounds.top);
            float imageFraction = animation.getAnimatedFraction();

            updateTransformMatrix(_startScaleType, _endScaleType, _transform,
                    viewWidth, viewHeight, imgWidth, imgHeight, imageFraction);

            // Pre-translating by the bounds origin moves the image to the view origin before
            // scaling and centring, which makes the matrix independent of where the hierarchy
            // placed it.
            _transform.preTranslate(-_bounds.left, -_bounds.top);

            _endView.setCustomTransform(_transform);
        }

        @Override
        public void onScaleTypeUpdate(ScalingUtils.ScaleType actualScale) {
            // Later frames blend toward this new type; earlier frames are not redone.
            _endScaleType = actualScale;
        }
    }
}
