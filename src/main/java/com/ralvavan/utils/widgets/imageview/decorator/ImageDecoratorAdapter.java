/*
 * Gives decorators a common base. decorateBitmap returns a null or recycled bitmap unchanged and
 * passes any other to the subclass's processBitmap. setup does nothing, and state dependence is
 * false unless overridden.
 */
package com.ralvavan.utils.widgets.imageview.decorator;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Base of the decorators: {@link #decorateBitmap(Bitmap, Canvas)} hands on to
 * {@link #processBitmap(Bitmap, Canvas)}.
 */
public abstract class ImageDecoratorAdapter implements ImageDecorator {

    /**
     * When true, the source read from the bitmap given is clipped to its size.
     */
    protected boolean _fitSourcePolicy = false;

    protected abstract Bitmap processBitmap(Bitmap bitmap, Canvas canvas);

    @Override
    public Bitmap decorateBitmap(Bitmap bitmap, Canvas canvas) {
        // A recycled bitmap can no longer be drawn, so processing is skipped and the same
        // reference goes back.
        if (bitmap == null || bitmap.isRecycled()) {
            return bitmap;
        }
        return processBitmap(bitmap, canvas);
    }

    @Override
    public void setup(int width, int height, int[] texture, int textureWidth, int maxLevel, int effectiveTextureSize) {
    }

    @Override
    public boolean dependsOnDrawableState() {
        return false;
    }
}
