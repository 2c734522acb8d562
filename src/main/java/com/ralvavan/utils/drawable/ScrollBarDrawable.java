/*
 * Draws a rounded thumb of _size pixels, 4 dp thick and 2 dp from the edge. Its offset along the
 * track is _value times the free length, which is maxBottom or maxRight minus the size. Visibility
 * is timed: showing the bar records the uptime, and draw asks currentAlpha for the alpha. The
 * alpha holds full for a second, fades over 300 ms, then resets to hidden. Each visible draw
 * invalidates itself so the fade keeps moving. Nothing draws until a positive size is set through
 * setSize, and the area should be set through setMaxRight and setMaxBottom.
 */
package com.ralvavan.utils.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * Scroll bar thumb drawn along the right edge (vertical) or the bottom edge (horizontal) of an area
 * of maxRight x maxBottom. It shows when its value changes and fades out after a while, unless
 * always visible.
 */
public class ScrollBarDrawable extends Drawable {

    /**
     * Style drawing nothing.
     */
    public static final int STYLE_NONE = 0;
    /**
     * Rounded thumb.
     */
    public static final int STYLE_DEFAULT = 1;

    /**
     * These durations are in milliseconds and are compared against SystemClock.uptimeMillis, so
     * changes to the wall clock do not affect the fade.
     */
    private static final long SHOW_DURATION = 1000;
    private static final long FADE_DURATION = 300;
    /**
     * Alpha out of 255; each visible draw puts it on the paint, replacing any alpha set there
     * before.
     */
    private static final int MAX_ALPHA = 160;

    private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF _rect = new RectF();
    private final float _thickness;
    private final float _margin;

    private boolean _vertical;
    private int _style = STYLE_DEFAULT;
    private int _maxRight;
    private int _maxBottom;
    /**
     * -1 means the size is not set yet: getSize reports it as 0, and draw skips while it is not
     * positive.
     */
    private int _size = -1;
    private float _value;
    private boolean _alwaysVisible = false;
    /**
     * -1 means hidden; otherwise it holds the uptime at which the bar was last shown.
     */
    private long _shownAt = -1;

    public ScrollBarDrawable(Context context, boolean vertical) {
        float density = context.getResources().getDisplayMetrics().density;
        _thickness = 4 * density;
        _margin = 2 * density;
        _vertical = vertical;
        // The thumb is black, and its alpha is replaced by currentAlpha on each draw.
        _paint.setColor(0xFF000000);
    }

    /**
     * Whether the bar shows, then fades, as soon as it is first drawn.
     */
    public void shownAtStart(boolean shown) {
        // The stamp is taken at this call, so the one-second hold counts from here rather than
        // from the first draw.
        _shownAt = shown ? SystemClock.uptimeMillis() : -1;
    }

    public void setVertical(boolean vertical) {
        _vertical = vertical;
        invalidateSelf();
    }

    public boolean isVertical() {
        return _vertical;
    }

    public void setStyle(int style) {
        _style = style;
        invalidateSelf();
    }

    public int getDrawStyle() {
        return _style;
    }

    public void setMaxRight(int maxRight) {
        _maxRight = maxRight;
    }

    public void setMaxBottom(int maxBottom) {
        _maxBottom = maxBottom;
    }

    /**
     * Length of the thumb, in pixels.
     */
    public void setSize(int size) {
        _size = size;
        invalidateSelf();
    }

    /**
     * Length of the thumb, 0 until set.
     */
    public int getSize() {
        return Math.max(0, _size);
    }

    public int getRequestedSize() {
        return _size;
    }

    public boolean isSizeReady() {
        return _size > 0;
    }

    public void setAlwaysVisible(boolean alwaysVisible) {
        _alwaysVisible = alwaysVisible;
        invalidateSelf();
    }

    public void setCurrentValue(float value) {
        setCurrentValue(value, false);
    }

    /**
     * Places the thumb at the fraction (0 to 1) of the scroll range.
     *
     * @param show also show the bar, which then fades out
     */
    public void setCurrentValue(float value, boolean show) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            value = 0;
        }
        // NaN and infinite values become 0, and other values are clamped; 1.4 gives 1 and -0.2
        // gives 0.
        _value = Math.max(0f, Math.min(1f, value));
        if (show) {
            _shownAt = SystemClock.uptimeMillis();
        }
        invalidateSelf();
    }

    /**
     * Hides the bar until its value next changes with show.
     */
    public void hide() {
        _shownAt = -1;
        invalidateSelf();
    }

    private int currentAlpha() {
        if (_alwaysVisible) {
            return MAX_ALPHA;
        }
        if (_shownAt < 0) {
            return 0;
        }
        long elapsed = SystemClock.uptimeMillis() - _shownAt;
        if (elapsed < SHOW_DURATION) {
            return MAX_ALPHA;
        }
        if (elapsed < SHOW_DURATION + FADE_DURATION) {
            // The fade is linear: at 1150 ms elapsed, 160 × (1 - 150 / 300) gives 80.
            return (int) (MAX_ALPHA * (1f - (elapsed - SHOW_DURATION) / (float) FADE_DURATION));
        }
        // Once the fade is over, the stamp resets, and draw then returns before invalidateSelf,
        // which ends the redraw loop.
        _shownAt = -1;
        return 0;
    }

    @Override
    public void draw(Canvas canvas) {
        if (_style == STYLE_NONE || _size <= 0) {
            return;
        }
        int alpha = currentAlpha();
        if (alpha <= 0) {
            return;
        }
        _paint.setAlpha(alpha);
        if (_vertical) {
            // With maxBottom 1000, size 200 and value 0.5, the top is 400 and the thumb spans 400
            // to 600. A size larger than the area makes the free length 0, so the thumb stays at
            // 0.
            float top = _value * Math.max(0, _maxBottom - _size);
            _rect.set(_maxRight - _margin - _thickness, top, _maxRight - _margin, top + _size);
        } else {
            float left = _value * Math.max(0, _maxRight - _size);
            _rect.set(left, _maxBottom - _margin - _thickness, left + _size, _maxBottom - _margin);
        }
        canvas.drawRoundRect(_rect, _thickness / 2, _thickness / 2, _paint);
        if (!_alwaysVisible) {
            // keeps the owner redrawing while the bar fades
            invalidateSelf();
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // This does not invalidate, and the next visible draw overwrites it with currentAlpha.
        _paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        _paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
