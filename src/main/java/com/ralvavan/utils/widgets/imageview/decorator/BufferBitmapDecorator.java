package com.ralvavan.utils.widgets.imageview.decorator;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Base component {@link ImageDecorator} to be able to work in real time with images. It uses a buffer bitmap
 * {@link #_bitmap} to store intermediate transformation and memory. Each actual {@link #processBitmap(Bitmap, Canvas)}
 * method result should be returned by the {@link #getBitmap()} buffer.
 */
public abstract class BufferBitmapDecorator extends ImageDecoratorAdapter {

    protected Bitmap _bitmap;

    Canvas _bitmapCanvas;

    /**
     * Recycles any previous buffer before allocating a new ARGB_8888 one, so a bitmap returned
     * earlier by getBitmap() must not be used after this call.
     */
    protected void reset(final int width, final int height) {

        if(_bitmap != null) {

            _bitmap.recycle();
        }

        _bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        _bitmapCanvas = new Canvas(_bitmap);
    }

    @Override
    public void setup(final int width, final int height, final int[] texture, final int textureWidth, final int maxLevel, final int effectiveTextureSize) {

        if(width > 0 && height > 0) {
            // Reallocates only when the size changes, so repeated setup calls with the same
            // dimensions keep the same buffer and its content.
            if(_bitmap == null || _bitmap.getWidth() != width || _bitmap.getHeight() != height) {

                reset(width, height);
            }
        }
        //no image content: free the buffer.
        else {

            // The canvas is left pointing at the old bitmap and that bitmap is not recycled here;
            // getBitmap() returns null until a later setup with a positive size.
            _bitmap = null;
        }
    }

    /**
     * @return the buffer bitmap that will host image during transformation. The actual {@link #processBitmap(Bitmap, Canvas)}
     * should use this internal buffer and return it as a result.
     */
    protected Bitmap getBitmap() {

        return _bitmap;
    }

    /**
     * @return the {@link Canvas} which has the {@link #getBitmap()} internal buffer bitmap as a surface to work with.
     * This helper provides a way to easily get the canvas back.
     */
    protected Canvas getBitmapCanvas() {

        return _bitmapCanvas;
    }
}
