/*
 * Crops the top-left corner of each incoming image into a buffer bitmap allocated by setup and
 * returns that buffer; setup fixes the destination rectangle that processBitmap fills.
 */
package com.ralvavan.utils.widgets.imageview.decorator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class CropStartDecorator extends BufferBitmapDecorator
{
    private final Rect _srcBounds = new Rect();
    private final Rect _dstBounds = new Rect();

    @Override
    public void setup(final int width, final int height, final int[] texture, final int textureWidth, final int maxLevel, final int effectiveTextureSize) {
        _bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        _bitmapCanvas = new Canvas(_bitmap);
        // Width is capped by maxLevel and height by effectiveTextureSize: 800x600 with 512 and
        // 1024 gives 512x600.
        _dstBounds.set(0, 0, Math.min(width, maxLevel), Math.min(height, effectiveTextureSize));
    }

    @Override
    protected Bitmap processBitmap(final Bitmap bitmap, final Canvas dst) {

        final Rect srcBounds = _srcBounds;
        final Rect dstBounds = _dstBounds;

        // With _fitSourcePolicy the source is clipped to the input, so a smaller input is
        // stretched over the whole destination.
        srcBounds.set(0, 0, _fitSourcePolicy ? Math.min(bitmap.getWidth(), dstBounds.right) : dstBounds.right,
                _fitSourcePolicy ? Math.min(bitmap.getHeight(), dstBounds.bottom) : dstBounds.bottom);

        _bitmapCanvas.drawBitmap(bitmap, srcBounds, dstBounds, null);

        return _bitmap;
    }
}
