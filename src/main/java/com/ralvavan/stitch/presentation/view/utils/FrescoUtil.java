/*
 * Turns a Fresco image reference into a standalone mutable Bitmap copy, or wraps that copy in a
 * BitmapDrawable. The reference is never closed here, so the caller keeps owning it and must close
 * it.
 */
package com.ralvavan.stitch.presentation.view.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.facebook.common.internal.Preconditions;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;

public abstract class FrescoUtil {

    public static Bitmap getBitmap(final CloseableReference<? extends CloseableImage> closeableReference) {

        // Throws IllegalStateException when the reference is null or already closed, before get()
        // is reached.
        Preconditions.checkState(CloseableReference.isValid(closeableReference));
        CloseableImage closeableImage = closeableReference.get();
        if (closeableImage instanceof CloseableStaticBitmap) {

            CloseableStaticBitmap closeableStaticBitmap = (CloseableStaticBitmap) closeableImage;

            Bitmap bitmap = closeableStaticBitmap.getUnderlyingBitmap();

            // Copying with the source config and mutable set to true gives a Bitmap the caller can
            // draw into, and it stays usable after the reference is closed.
            return bitmap.copy(bitmap.getConfig(), true);

        } else {
            // Anything that is not a static bitmap, such as an animated image, ends up here.
            throw new UnsupportedOperationException("Unrecognized image class: " + closeableImage);
        }
    }

    public static BitmapDrawable createDrawable(Resources resources, CloseableReference<CloseableImage> closeableReference) {
        // Inherits getBitmap's preconditions and exceptions, and the drawable holds the copy
        // rather than the referenced bitmap.
        return new BitmapDrawable(resources, getBitmap(closeableReference));
    }
}
