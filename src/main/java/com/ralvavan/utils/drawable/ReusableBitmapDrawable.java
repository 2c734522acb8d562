/*
 * Draws the bitmap it currently holds into its bounds, stretched when gravity is FILL and placed
 * by Gravity.apply otherwise, and draws nothing while the bitmap is null or recycled. changeBitmap
 * records the new bitmap's size in the last width and height fields, and removeBitmap keeps them.
 * Those fields and the scale are plain values that callers read and write when sizing the next
 * decode. Nothing here recycles a bitmap.
 */
package com.ralvavan.utils.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

/**
 * Drawable of a bitmap, which bitmap can be changed or removed, remembering the size and sample scale
 * of the last bitmap it held so a new one can be decoded to match.
 */
public class ReusableBitmapDrawable extends Drawable {

    private Bitmap _bitmap;
    private int _gravity = Gravity.FILL;
    private final Paint _paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private final Rect _dst = new Rect();
    private int _lastBmpWidth;
    private int _lastBmpHeight;
    /**
     * Starts at 1, meaning no subsampling; only setLastBitmapScale changes it, and changeBitmap
     * leaves it alone.
     */
    private int _lastBmpScale = 1;

    public ReusableBitmapDrawable(Resources res, Bitmap bitmap) {
        changeBitmap(bitmap);
    }

    public void changeBitmap(Bitmap bitmap) {
        _bitmap = bitmap;
        // A null bitmap leaves the recorded size unchanged, as removeBitmap does.
        if (bitmap != null) {
            _lastBmpWidth = bitmap.getWidth();
            _lastBmpHeight = bitmap.getHeight();
        }
        invalidateSelf();
    }

    /**
     * Lets go of the bitmap, keeping its size as the last one.
     */
    public void removeBitmap() {
        _bitmap = null;
        invalidateSelf();
    }

    public Bitmap getBitmap() {
        return _bitmap;
    }

    public void setGravity(int gravity) {
        _gravity = gravity;
        invalidateSelf();
    }

    public int getLastBmpWidth() {
        return _lastBmpWidth;
    }

    public void setLastBitmapWidth(int width) {
        _lastBmpWidth = width;
    }

    public int getLastBmpHeight() {
        return _lastBmpHeight;
    }

    public void setLastBitmapHeight(int height) {
        _lastBmpHeight = height;
    }

    /**
     * Sample size the last bitmap was decoded with.
     */
    public int getLastBmpScale() {
        return _lastBmpScale;
    }

    public void setLastBitmapScale(int scale) {
        _lastBmpScale = scale;
    }

    @Override
    public void draw(Canvas canvas) {
        Bitmap bitmap = _bitmap;
        // The isRecycled check lets a bitmap still held here be recycled elsewhere without the
        // draw failing.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // _dst is computed on every draw but is used only when gravity is not FILL. With CENTER, a
        // 100x50 bitmap in 300x300 bounds lands at 100,125 to 200,175.
        Gravity.apply(_gravity, bitmap.getWidth(), bitmap.getHeight(), getBounds(), _dst);
        canvas.drawBitmap(bitmap, null, _gravity == Gravity.FILL ? getBounds() : _dst, _paint);
    }

    @Override
    public int getIntrinsicWidth() {
        // Returns -1 while there is no bitmap, meaning no intrinsic size; otherwise it returns the
        // bitmap's pixel width with no density scaling.
        return _bitmap == null ? -1 : _bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return _bitmap == null ? -1 : _bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        _paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        _paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Always reports translucent, since the bitmap may have alpha or may not cover the bounds.
        return PixelFormat.TRANSLUCENT;
    }
}
