/*
 * Animates the overlay alpha of a GradientOverlayDraweeView when a scene changes. Start and end
 * alpha are recorded under one key, and an int ValueAnimator moving from start to end is built
 * that applies each frame to the end view using the transition's interpolator. No animator is made
 * when either side is missing, lacks the key or is another view type, or when the two alphas are
 * equal.
 */
package com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.transition;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.GradientOverlayDraweeView;

@TargetApi(21)
public class ChangeOverlay extends Transition {

    /**
     * Namespaced so it cannot clash with other transitions' entries in the shared values map.
     */
    private static final String PROPNAME_OVERLAY_ALPHA = "com.quafadas.dp.kioskwidgets:changeoverlay:overlayAlpha";

    public ChangeOverlay() {
    }

    public ChangeOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only gradient views get an entry; for other views createAnimator finds no key and returns
     * null.
     */
    private void captureValues(TransitionValues transitionValues) {
        if (transitionValues.view instanceof GradientOverlayDraweeView) {
            GradientOverlayDraweeView imageView = (GradientOverlayDraweeView) transitionValues.view;
            transitionValues.values.put(PROPNAME_OVERLAY_ALPHA, imageView.getOverlayAlpha());
        }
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
    public Animator createAnimator(ViewGroup sceneRoot,
                                   TransitionValues startValues,
                                   TransitionValues endValues) {
        if (startValues == null || endValues == null) {
            return null;
        }

        if (!startValues.values.containsKey(PROPNAME_OVERLAY_ALPHA)
                || !endValues.values.containsKey(PROPNAME_OVERLAY_ALPHA)) {
            return null;
        }

        final int startAlpha = (Integer) startValues.values.get(PROPNAME_OVERLAY_ALPHA);
        final int endAlpha = (Integer) endValues.values.get(PROPNAME_OVERLAY_ALPHA);

        if (!(startValues.view instanceof GradientOverlayDraweeView)
                || !(endValues.view instanceof GradientOverlayDraweeView)) {
            return null;
        }

        // Only the end view is driven, since it is the one on screen after the change.
        final GradientOverlayDraweeView endView = (GradientOverlayDraweeView) endValues.view;

        if (startAlpha != endAlpha) {
            // For example 0 to 255 steps the overlay from transparent to the end value over the
            // transition's duration.
            ValueAnimator animator = ValueAnimator.ofInt(startAlpha, endAlpha);

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    Object alphaValue = animator.getAnimatedValue();
                    if (alphaValue != null) {
                        endView.setOverlayAlpha((int) alphaValue);
                    }
                }
            });

            // Uses the same interpolator as the rest of the transition.
            animator.setInterpolator(getInterpolator());

            return animator;
        } else {
            return null;
        }
    }
}
