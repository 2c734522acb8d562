/*
 * Turns a horizontal panning offset into a normalized Fresco focus point for a parallax effect,
 * keeping y at 0.5.
 */
package com.ralvavan.stitch.presentation.view.fresco;

import android.graphics.PointF;

public abstract class FrescoParallax {
    public static PointF calculateNewFocusPoint(float realWidth, int width, float panningOffsetX, float viewScaleFactor) {
        float parentCenter = (width + realWidth) / 2;

        float inset = realWidth / 2.0f / viewScaleFactor;

        // Fraction of the pan around the midpoint of the two widths; when panningOffsetX +
        // realWidth equals parentCenter this is 0.5, so focusX becomes exactly 0.5, centred
        // between the two insets.
        float percentagePanningOffset = (0.5f + (panningOffsetX + realWidth - parentCenter) / parentCenter / 2);
        float focusX = inset + (1.0f - inset - inset) * percentagePanningOffset;
        //Only the x coordinate moves
        return new PointF(focusX, 0.5f);
    }
}
