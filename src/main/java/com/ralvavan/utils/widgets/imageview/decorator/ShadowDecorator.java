/*
 * Draws the input image onto a buffer over a blurred black drop shadow, then paints that buffer
 * onto the caller's canvas. setup sizes the buffer and two rectangles, and processBitmap relies on
 * them, so setup must run first.
 */
package com.ralvavan.utils.widgets.imageview.decorator;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Shadow underlying {@link ImageDecorator}
 */
public class ShadowDecorator extends BufferBitmapDecorator
{
    private static final int BLUR_C = 7;

    private final Paint _shadowPaint = new Paint();
    private final float _size;
    private final float _blur;

    private Rect _src = new Rect(), _dst = new Rect();

    public ShadowDecorator(final Resources resources, final int size) {
        // The default blur radius is BLUR_C times the unscaled size.
        this(resources, size, size * BLUR_C);
    }

    public ShadowDecorator(final Resources resources, final int size, final float blur) {
        // The offset is in pixels: size 4 at density 2 gives 8.
        _size = size * resources.getDisplayMetrics().density;
        _blur = blur;
        _shadowPaint.setColor(Color.BLACK);
    }

    @Override
    protected Bitmap processBitmap(final Bitmap bitmap, final Canvas dst) {

        final Bitmap buffer = _bitmap;
        final Canvas canvas = _bitmapCanvas;
        final Paint paint = _shadowPaint;

        //clean buffer
        buffer.eraseColor(0);

        //draw shadow
        paint.setShadowLayer(_blur, _size, _size, Color.BLACK);
        canvas.drawRect(_dst, paint);
        canvas.drawBitmap(bitmap, _src, _dst, null);

        //paint in alpha mode the wrapped bitmap
        bitmap.eraseColor(0);
        // The composite reaches the caller only through dst; the returned input bitmap has just
        // been cleared to transparent.
        dst.drawBitmap(buffer, 0, 0, null);

        return bitmap;
    }

    @Override
    public void setup(final int width, final int height, final int[] texture, final int textureWidth, final int maxLevel, final int effectiveTextureSize) {
        super.setup(width, height, texture, textureWidth, maxLevel, effectiveTextureSize);

        final int bw = Math.min(width, maxLevel);
        final int bh = Math.min(height, effectiveTextureSize);
        _src.set(0, 0, bw, bh);
        // The destination shrinks by the offset so the shadow fits: 512x600 with an offset of 8
        // gives 504x592.
        _dst.set(0, 0, (int) (bw - _size), (int) (bh - _size));
    }
}
