package com.ralvavan.framework.utils.graphics.drawable;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v4.graphics.drawable.DrawableCompat;

/**
 * {@link android.graphics.drawable.Drawable} utilities
 */
public final class DrawableUtils {
    private DrawableUtils() {
    }

    /**
     * Change drawable's tint.
     *
     * @param drawable the drawable to apply mask
     * @param tint     tint to apply
     * @return the updated drawable, or null if drawable is null
     */
    public static Drawable changeTint(Drawable drawable, @ColorInt int tint) {
        // A null drawable is returned as null with no tint applied.
        if (drawable != null) {
            // Tinting goes through the wrapped drawable, so callers must use the returned
            // instance.
            drawable = DrawableCompat.wrap(drawable);
            // SRC_ATOP paints the tint only where the drawable has pixels.
            DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_ATOP);
            DrawableCompat.setTint(drawable, tint);
            return drawable;
        }
        return null;
    }
}
