/*
 * Holds a shadow size and color, changeable through setters, and hands them to BitmapUtils when
 * the image loader calls processImage.
 */
package com.ralvavan.utils.greendroid;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.ralvavan.utils.BitmapUtils;

/**
 * Frames the image with a shadow on all sides.
 */
public class ShadowImageProcessor implements ImageProcessor {

    protected int _shadowSize = 4;
    /**
     * Black at alpha 120 of 255.
     */
    protected int _shadowColor = Color.argb(120, 0, 0, 0);

    public void setShadowSize(int shadowSize) {
        _shadowSize = shadowSize;
    }

    public void setShadowColor(int shadowColor) {
        _shadowColor = shadowColor;
    }

    @Override
    public Bitmap processImage(Bitmap bitmap) {
        // The same size goes into all four values of the Rect.
        return BitmapUtils.addAllAroundShadow(bitmap, new Rect(_shadowSize, _shadowSize, _shadowSize, _shadowSize), _shadowColor);
    }
}
