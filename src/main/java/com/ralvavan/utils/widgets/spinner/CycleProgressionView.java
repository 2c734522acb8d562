/*
 * Draws a determinate circular progress indicator: an outer stroked ring, a filled inner disc, and
 * a filled pie wedge from the top whose sweep is progress over max of a full turn. Only
 * setProgress recomputes the sweep and requests a redraw; the other setters just store a value
 * that the next draw uses. Call setMax before setProgress, because the sweep is computed from
 * whatever max is stored at that moment.
 */
package com.ralvavan.utils.widgets.spinner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.ralvavan.framework.utils.view.Pixels;

public class CycleProgressionView extends View {
    /**
     * Default diameter in dips, converted to pixels in init; setProgressDiameter stores its value
     * as given, without conversion.
     */
    public final static int PROGRESS_DIAMETER = 45;
    /**
     * Android arc angles start at three o'clock and run clockwise, so -90 starts the wedge at
     * twelve o'clock.
     */
    private final static int START_DEGREE = -90;
    private final static int DEGREES_IN_CIRCLE = 360;
    private float _width;
    private float _height;
    private Paint _paint;
    private RectF _progressButtonSize;
    private float _downloadSize;
    private float _downloadProgress;
    private float _arcDegree;
    private float _ringWidth;
    private int _progressColor;
    private int _ringColor;
    private int _backgroundColor;

    public CycleProgressionView(Context context) {
        super(context);
        init();
    }

    private void init() {
        _arcDegree = 0;
        _width = Pixels.convertDipsToPixels(PROGRESS_DIAMETER);
        _height = Pixels.convertDipsToPixels(PROGRESS_DIAMETER);
        _ringWidth = 3;
        _progressColor = Color.argb(222, 255, 255, 255);
        _ringColor = Color.WHITE;
        _backgroundColor = Color.argb(50, 55, 55, 55);
        _paint = new Paint();
        _paint.setStyle(Paint.Style.FILL);
        _paint.setAntiAlias(true);

        _progressButtonSize = new RectF(0, 0, _width, _height);
    }

    public void setMax(final int max) {
        _downloadSize = max;
    }

    public void setProgress(final int progress) {
        _downloadProgress = progress;
        calculateArcDegree();
        postInvalidate();
    }

    private void calculateArcDegree() {
        // Example: progress 25 of max 100 gives 25 / 100 * 360 = 90 degrees, a quarter wedge; the
        // float fields keep this from truncating to zero.
        _arcDegree = _downloadProgress / _downloadSize * DEGREES_IN_CIRCLE;// progress indication
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // draw the outer ring
        _paint.setStyle(Paint.Style.STROKE);
        _paint.setAntiAlias(true);
        _paint.setColor(_ringColor);
        _paint.setStrokeWidth(_ringWidth);

        // Uses the width for both centre coordinates, so the drawing assumes a square; half the
        // stroke is subtracted so the ring stays inside the bounds.
        canvas.drawCircle(
                _width / 2,
                _width / 2,
                _width / 2 - _ringWidth / 2,
                _paint);

        _paint.setStyle(Paint.Style.FILL);
        _paint.setColor(_backgroundColor);
        canvas.drawCircle(_width / 2, _width / 2, _width / 2 - _ringWidth, _paint);

        _paint.setStyle(Paint.Style.FILL);
        _paint.setColor(_progressColor);
        // A sweep of 0 draws nothing; useCenter true makes a pie slice spanning the whole
        // rectangle, so it also covers the ring.
        canvas.drawArc(_progressButtonSize, START_DEGREE, _arcDegree, true, _paint);
    }

    public void setProgressColor(int value) {
        _progressColor = value;
    }

    public void setProgressBackgroundColor(int value) {
        _backgroundColor = value;
    }

    public void setProgressRingColor(int value) {
        _ringColor = value;
    }

    public void setProgressDiameter(int value) {
        _width = value;
        _height = value;
        _progressButtonSize = new RectF(0, 0, _width, _height);
    }

    public void setProgressRingWidth(float value) {
        _ringWidth = value;
    }
}
