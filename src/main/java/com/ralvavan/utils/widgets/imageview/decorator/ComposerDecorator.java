/*
 * Paints a drawable over a bitmap, inset on every side by a fixed padding. setup fixes the inset
 * rectangle from the view size. processBitmap draws onto the canvas it is given and returns the
 * same bitmap.
 */
package com.ralvavan.utils.widgets.imageview.decorator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws an overlay drawable over the image, inset by a padding.
 */
public class ComposerDecorator extends ImageDecoratorAdapter {

    private final Drawable _overlay;
    private final int _padding;
    private final Rect _bounds = new Rect();

    public ComposerDecorator(Drawable overlay, int padding) {
        _overlay = overlay;
        _padding = padding;
    }

    @Override
    public void setup(int width, int height, int[] texture, int textureWidth, int maxLevel, int effectiveTextureSize) {
        // Math.max keeps right and bottom at least at the padding, so a small view gives an empty
        // rect, not an inverted one: width 10 with padding 8 gives left 8, right max(8, 2) = 8.
        _bounds.set(_padding, _padding, Math.max(_padding, width - _padding), Math.max(_padding, height - _padding));
    }

    /**
     * Area of the overlay.
     */
    protected Rect getBounds() {
        return _bounds;
    }

    @Override
    public Bitmap processBitmap(Bitmap bitmap, Canvas canvas) {
        if (_overlay != null) {
            // The rect is empty when setup never ran or the view was too small; the bitmap's own
            // size then gives the inset.
            if (_bounds.isEmpty()) {
                _bounds.set(_padding, _padding, Math.max(_padding, bitmap.getWidth() - _padding),
                        Math.max(_padding, bitmap.getHeight() - _padding));
            }
            _overlay.setBounds(_bounds);
            _overlay.draw(canvas);
        }
        return bitmap;
    }

    @Override
    public boolean dependsOnDrawableState() {
        // Only a stateful overlay can look different when pressed or selected, so only then must
        // the result be redrawn on state changes.
        return _overlay != null && _overlay.isStateful();
    }
}
