package com.ralvavan.utils.widgets.imageview.decorator;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Step transforming the bitmap of an image view before it is shown.
 */
public interface ImageDecorator {

    /**
     * Sizes the decorator for the view and its texture.
     *
     * @param width                width of the view
     * @param height               height of the view
     * @param texture              texture data, if any
     * @param textureWidth         width of the texture
     * @param maxLevel             largest width of the image drawn
     * @param effectiveTextureSize largest height of the image drawn
     */
    void setup(int width, int height, int[] texture, int textureWidth, int maxLevel, int effectiveTextureSize);

    /**
     * @return the bitmap to show: the one given, drawn on, or another one
     */
    Bitmap decorateBitmap(Bitmap bitmap, Canvas canvas);

    /**
     * True when the result changes with the drawable state (pressed, selected...).
     */
    boolean dependsOnDrawableState();
}
