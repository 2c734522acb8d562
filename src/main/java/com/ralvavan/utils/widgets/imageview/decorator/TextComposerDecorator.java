package com.ralvavan.utils.widgets.imageview.decorator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

/**
 * Text overlay {@link ComposerDecorator}. Draw text over the image.
 */
public class TextComposerDecorator extends ComposerDecorator {

    /**
     * Y-axis center adjustment.
     */
    private static final int Y_OFFSET = 5;

    /**
     * Centre alignment makes the x coordinate passed to drawText the middle of the text.
     */
    private Paint _paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String _drawText;

    public TextComposerDecorator(final Drawable overlay) {
        this(overlay, 48);
    }

    /**
     * The single-argument constructor uses a padding of 48.
     */
    public TextComposerDecorator(final Drawable overlay, final int padding) {
        super(overlay, padding);

        _paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public Bitmap processBitmap(final Bitmap bitmap, final Canvas canvas) {

        // The overlay is composed first so the text is drawn on top of it.
        final Bitmap result = super.processBitmap(bitmap, canvas);

        if(_drawText != null) {
            // Text is drawn directly on the given canvas, not into the returned bitmap; the y
            // position is the bounds centre used as baseline, pushed down by Y_OFFSET.
            canvas.drawText(_drawText, getBounds().centerX(), getBounds().centerY() + Y_OFFSET, _paint);
        }

        return result;
    }

    /**
     * Set text.
     * @param text the text to draw, or null for none.
     */
    public void setText(final String text) {

        _drawText = text;
    }

    /**
     * Set text size.
     * @param size the text size.
     */
    public void setTextSize(final float size) {

        _paint.setTextSize(size);
    }

    /**
     * Set text color.
     * @param color the text color.
     */
    public void setTextColor(final int color) {

        _paint.setColor(color);
    }

    /**
     * Set text typeface.
     * @param typeface the text typeface.
     */
    public void setTextTypeface(final Typeface typeface) {

        _paint.setTypeface(typeface);
    }
}
