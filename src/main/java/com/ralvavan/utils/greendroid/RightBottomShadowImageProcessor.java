/*
 * Keeps the inherited shadow size and color, but passes them to BitmapUtils.addShadow rather than
 * the all-around variant.
 */
package com.ralvavan.utils.greendroid;

import android.graphics.Bitmap;

import com.ralvavan.utils.BitmapUtils;

/**
 * Adds a shadow below and right of the image.
 */
public class RightBottomShadowImageProcessor extends ShadowImageProcessor {

    @Override
    public Bitmap processImage(Bitmap bitmap) {
        return BitmapUtils.addShadow(bitmap, _shadowSize, _shadowColor);
    }
}
