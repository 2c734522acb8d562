/*
 * Turns an Animation into a static, position-driven transform. The gallery sets the distance from
 * the centre, then transform clears the Transformation and applies the animation at its end state.
 */
package com.ralvavan.utils.widgets.galleryview;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Transformation of a gallery item depending on its distance from the centre of the gallery
 * (-1 one item width to the left, 0 centred, 1 to the right).
 */
public abstract class AbsGalleryAnimation extends Animation {

    public abstract void setDistanceFromCenter(float distance);

    /**
     * Fills the transformation of the item for its current distance.
     */
    void transform(Transformation transformation) {
        transformation.clear();
        applyTransformation(1f, transformation);
    }
}
