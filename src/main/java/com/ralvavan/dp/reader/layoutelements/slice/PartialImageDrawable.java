package com.ralvavan.dp.reader.layoutelements.slice;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;

/**
 * A {@link Drawable} used to display only a part of a {@link Drawable}.
 */
public class PartialImageDrawable extends Drawable implements Drawable.Callback {

    /**
     * The original drawable.
     */
    private final Drawable _fullImage;

    /**
     * The offset to use to draw the drawable (should be in [0.0f ; 1.0f[.
     */
    private float _startOffset;

    /**
     * The size to use to draw the drawable (should be in ]0.0f ; 1.0f].
     */
    private float _finalSize;

    /**
     * The orientation to use (true for vertical).
     */
    private boolean _verticalOrientation;

    /**
     * Create the drawable.
     * 
     * @param source
     *            the source {@link Drawable} to display.
     * @param startOffset
     *            an offset between 0 and 1.
     * @param finalSize
     *            the size of the image to take (will be between startOffset and 1).
     * @param verticalOrientation
     *            the orientation of the image to take (vertical or horizontal).
     */
    PartialImageDrawable(Drawable source, float startOffset, float finalSize, boolean verticalOrientation) {
        if (source != null) {
            source.setCallback(this);
        }

        this._fullImage = source;
        this._startOffset = startOffset;
        this._finalSize = finalSize;
        this._verticalOrientation = verticalOrientation;
    }

    /**
     * Draws only a strip of the image, shifted so the strip starts at the canvas origin. For
     * example, with width 200, offset 0.25 and size 0.5 vertical, the clip runs from x 50 to 150,
     * translated by -50.
     */
    @Override
    public void draw(Canvas canvas) {

        Rect bounds = getBounds();

        int startX;
        int startY;
        int endX;
        int endY;

        int actualWidth = bounds.width();
        int actualHeight = bounds.height();

        if (this._verticalOrientation) {
            startX = (int) Math.floor((this._startOffset) * actualWidth);
            // floor on the start and ceil on the end round the strip outward so no pixel column or
            // row is lost to rounding.
            endX = (int) Math.ceil((_startOffset + _finalSize) * actualWidth);
            startY = 0;
            endY = actualHeight;
        }
        else {
            startX = 0;
            endX = actualWidth;
            startY = (int) Math.floor((this._startOffset) * actualHeight);
            endY = (int) Math.ceil((_startOffset + _finalSize) * actualHeight);
        }

        int saveCount = canvas.save();
        canvas.translate(startX * -1, startY * -1);
        canvas.clipRect(startX, startY, endX, endY);

        if (_fullImage != null) {
            _fullImage.draw(canvas);
        }
        else {
            Log.e("PID", "Full image is null");
        }
        canvas.restoreToCount(saveCount);
    }

    @Override
    public int getOpacity() {
        // Reports opaque whatever the wrapped image actually contains.
        return PixelFormat.OPAQUE;
    }

    @Override
    public void setAlpha(int alpha) {
        if (_fullImage != null) {
            _fullImage.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (_fullImage != null) {
            _fullImage.setColorFilter(cf);
        }
    }

    @Override
    public int getIntrinsicHeight() {
        if (_fullImage != null) {
            return _fullImage.getIntrinsicHeight();
        }
        return super.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        if (_fullImage != null) {
            return _fullImage.getIntrinsicWidth();
        }
        return super.getIntrinsicWidth();
    }

    @Override
    public void setBounds(Rect bounds) {
        // Bounds go to the wrapped image, when one exists, and to this drawable.
        if (_fullImage != null) {
            _fullImage.setBounds(bounds);
        }
        super.setBounds(bounds);
    }

    /**
     * Forwards the wrapped image's redraw and scheduling requests to this drawable's own callback.
     */
    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (_fullImage != null) {
            _fullImage.setBounds(bounds);
        }
        super.onBoundsChange(bounds);
    }

    /**
     * Set the offset of the drawable.
     * 
     * @param offset
     *            the offset in range [0 ; 1] (0 is the top element and 1 is the bottom element/right element).
     */
    public void setOffset(float offset) {
        this._startOffset = offset;
        invalidateSelf();
    }

    /**
     * Set the final size of the drawable.
     * 
     * @param size
     *            the final size in range ]0 ; 1].
     */
    public void setFinalSize(float size) {
        this._finalSize = size;
        invalidateSelf();
    }

    /**
     * Set the orientation of the drawable.
     * 
     * @param verticalOrientation
     *            true if you want to use vertical orientation, false for horizontal orientation.
     */
    public void setOrientation(boolean verticalOrientation) {
        this._verticalOrientation = verticalOrientation;
        invalidateSelf();
    }
}
