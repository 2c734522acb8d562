/*
 * Adds a horizontal gradient that is painted over the whole view after the image and its borders.
 * The gradient is built once across a fixed base width and stretched to the view width by a scale
 * in the shader's local matrix, which is refreshed on measure and on size change. Changing the
 * colors builds a new shader, and the overlay paint's alpha scales the strength of the overlay.
 */
package com.ralvavan.dp.kioskwidgets.view.fresco.draweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;

/**
 * DraweeView drawing borders and a horizontal gradient overlay
 */
public class GradientOverlayDraweeView extends BorderRoundedDraweeView
{

    /**
     * Base width of the gradient; a 300-pixel-wide view gets a scale of 300 / 50 = 6.
     */
    private static final int SHADER_BASE_WIDTH = 50;
    /**
     * Runs from transparent at the left to white at the right.
     */
    private static final int[] DEFAULT_GRADIENT_COLORS = { Color.TRANSPARENT, Color.WHITE };
    private Paint _overlayPaint;

    protected LinearGradient _shader;
    protected Matrix _localMatrix;

    public GradientOverlayDraweeView(Context context, GenericDraweeHierarchy hierarchy)
    {
        super(context, hierarchy);
    }

    public GradientOverlayDraweeView(Context context)
    {
        super(context);
    }

    public GradientOverlayDraweeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public GradientOverlayDraweeView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void init()
    {
        // Runs from the parent constructor, before this class's own field initializers; these
        // fields declare no initial value, so the assignments made here are kept.
        super.init();

        _localMatrix = new Matrix();

        _overlayPaint = new Paint();

        setGradientColors(DEFAULT_GRADIENT_COLORS);
        _overlayPaint.setShader(_shader);
    }

    public void setGradientColors(int[] newColors)
    {
        updateShader(newColors, null);
        postInvalidate();
    }

    /**
     * With null positions the colors are spaced evenly; otherwise positions needs one entry per
     * color.
     */
    public void setGradientColors(int[] newColors, float positions[])
    {
        updateShader(newColors, positions);
        postInvalidate();
    }

    public int getOverlayAlpha() { return _overlayPaint.getAlpha(); }

    /**
     * Alpha ranges from 0 to 255 and applies on the next draw, since nothing is invalidated here.
     */
    public void setOverlayAlpha(int alpha) { _overlayPaint.setAlpha(alpha); }

    private void updateShader(int[] colors, float positions[])
    {
        // Spans x from 0 to 50, and CLAMP extends the last color past that until the local matrix
        // stretches it.
        _shader = new LinearGradient(0, 0, SHADER_BASE_WIDTH, 0, colors, positions, Shader.TileMode.CLAMP);
        _overlayPaint.setShader(_shader);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (_overlayPaint != null)
        {
            // drawPaint fills the whole clip, covering the image and its borders.
            canvas.drawPaint(_overlayPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // Float division, so the gradient spans the full view width at any size.
        _localMatrix.setScale((float) w / SHADER_BASE_WIDTH, 1);
        _shader.setLocalMatrix(_localMatrix);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Applies the same width scale at measure time, so the gradient fits the measured width
        // before any size change is reported.
        _localMatrix.setScale((float) getMeasuredWidth() / SHADER_BASE_WIDTH, 1);
        _shader.setLocalMatrix(_localMatrix);

    }
}
