/*
 * Draws straight border lines over the drawee image after the parent has drawn it. In relative
 * mode the lines follow the actual image bounds reported by the hierarchy, shifted by the padding
 * into view coordinates; otherwise they follow the view edges. The bitmask in _onBorders decides
 * which of the four sides are drawn. Since DEBUG is false, drawing always goes through
 * canvas.drawLine rather than the path variant.
 */
package com.ralvavan.dp.kioskwidgets.view.fresco.draweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.presentation.view.fresco.draweeview.CacheSimpleDraweeView;
import com.facebook.drawee.generic.GenericDraweeHierarchy;

public class BorderRoundedDraweeView extends CacheSimpleDraweeView
{
    /**
     * Bit flags for setOnBorders, combined with |; for example BORDER_LEFT | BORDER_TOP is 5 and
     * draws only the left and top lines.
     */
    public static final int BORDER_LEFT = 1;
    public static final int BORDER_RIGHT = 2;
    public static final int BORDER_TOP = 4;
    public static final int BORDER_BOTTOM = 8;
    /**
     * All four bits set, which is 15.
     */
    public static final int BORDER_DEFAULT = BORDER_LEFT | BORDER_TOP | BORDER_RIGHT | BORDER_BOTTOM;

    protected Paint _borderLinePaint;
    /**
     * Reused on every relative draw so onDraw allocates nothing.
     */
    protected RectF _imageBounds = new RectF();
    protected Path _debugPath;

    /**
     * True makes the border hug the image bounds; false makes it hug the view edges.
     */
    protected boolean _relativeBorders = true;

    protected Rect _borderBounds = new Rect();

    protected int _onBorders = BORDER_DEFAULT;

    /**
     * Compile-time constant, so while it is false the path branches never run and _debugPath stays
     * null.
     */
    private static final boolean DEBUG = false;

    public BorderRoundedDraweeView(Context context, GenericDraweeHierarchy hierarchy)
    {
        super(context, hierarchy);
        init();
    }

    public BorderRoundedDraweeView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    public BorderRoundedDraweeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public BorderRoundedDraweeView(Context context)
    {
        super(context);
        init();
    }

    protected void init()
    {
        // In the layout editor preview the paint is never created, which is why onDraw also
        // returns early in edit mode.
        if (isInEditMode()) return;

        _borderLinePaint = new Paint();
        int color = getContext().getResources().getColor(R.color.rounded_draweeview_color);
        _borderLinePaint.setColor(color);
        // Stroke style with the default stroke width of 0 draws hairlines.
        _borderLinePaint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderColor(int color)
    {
        _borderLinePaint.setColor(color);
    }

    public void setRelativeBorders(boolean relativeBorders)
    {
        this._relativeBorders = relativeBorders;
    }

    public boolean hasRelativeBorders()
    {
        return _relativeBorders;
    }

    /**
     * Takes an OR of the BORDER_* flags, where 0 draws no side; nothing is invalidated here, so
     * the change shows on the next draw.
     */
    public void setOnBorders(int onBorders)
    {
        this._onBorders = onBorders;
    }

    public boolean isLeftBorderOn()
    {
        return isBorderOn(_onBorders, BORDER_LEFT);
    }

    public boolean isRightBorderOn()
    {
        return isBorderOn(_onBorders, BORDER_RIGHT);
    }

    public boolean isTopBorderOn()
    {
        return isBorderOn(_onBorders, BORDER_TOP);
    }

    public boolean isBottomBorderOn()
    {
        return isBorderOn(_onBorders, BORDER_BOTTOM);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // The image is drawn first so the border lines land on top of it.
        super.onDraw(canvas);

        if (isInEditMode()) return;

        if (hasRelativeBorders())
            drawRelativeBorders(canvas);
        else
            drawNonRelativeBorders(canvas);

    }

    private void drawRelativeBorders(Canvas canvas)
    {
        // Get the image dimensions
        getHierarchy().getActualImageBounds(_imageBounds);
        // Rounds fractional image bounds up, so a left edge of 10.2 becomes 11.
        _borderBounds.set((int) Math.ceil(_imageBounds.left), (int) Math.ceil(_imageBounds.top),
                (int) Math.ceil(_imageBounds.right), (int) Math.ceil(_imageBounds.bottom));

        // Content size inside the padding
        int newWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int newHeight = getHeight() - getPaddingTop() - getPaddingBottom();

        // Image fills the whole content area
        if (_borderBounds.width() == newWidth && _borderBounds.height() == newHeight) return;

        // The hierarchy reports bounds relative to the content area, so they are shifted by the
        // padding into view coordinates.
        _borderBounds.offset(getPaddingLeft(), getPaddingTop());

        // Image is full width
        if (_borderBounds.width() == newWidth)
        {
            // A full-width image gets its top and bottom lines moved one pixel outward; a 100x60
            // image centred in 100x80 content moves top from 10 to 9 and bottom from 70 to 71.
            --_borderBounds.top;
            ++_borderBounds.bottom;
        }

        // Image is full height
        if (_borderBounds.height() == newHeight)
        {
            // Same outward shift on the left and right when the image spans the full content
            // height.
            --_borderBounds.left;
            ++_borderBounds.right;
        }

        // Keep the right and bottom lines inside the bounds
        --_borderBounds.right;
        // Right and bottom are exclusive edges, so pulling them in by one keeps the lines on the
        // last pixel; a right edge of 100 becomes 99.
        --_borderBounds.bottom;

        if (DEBUG)
        {
            if (_debugPath == null)
            {
                _debugPath = new Path();
            }
            drawBordersAsPath(_borderBounds, canvas);
        }
        else
        {
            drawBordersAsLines(_borderBounds, canvas);
        }
    }

    private void drawNonRelativeBorders(Canvas canvas)
    {
        // Uses inclusive last-pixel coordinates, so a 200-pixel-wide view draws its right line at
        // x=199.
        _borderBounds.set(0, 0, getWidth() - 1, getHeight() - 1);

        if (DEBUG)
        {
            if (_debugPath == null)
            {
                _debugPath = new Path();
            }
            drawBordersAsPath(_borderBounds, canvas);
        }
        else
        {
            drawBordersAsLines(_borderBounds, canvas);
        }
    }

    /**
     * Each enabled side is a separate one-segment path, reset before use; the callers create
     * _debugPath before calling this.
     */
    private void drawBordersAsPath(Rect borderBounds, Canvas canvas)
    {
        if (isLeftBorderOn())
        {
            _debugPath.reset();
            _debugPath.moveTo(borderBounds.left, borderBounds.top);
            _debugPath.lineTo(borderBounds.left, borderBounds.bottom);
            canvas.drawPath(_debugPath, _borderLinePaint);
        }

        if (isTopBorderOn())
        {
            _debugPath.reset();
            _debugPath.moveTo(borderBounds.left, borderBounds.top);
            _debugPath.lineTo(borderBounds.right, borderBounds.top);
            canvas.drawPath(_debugPath, _borderLinePaint);
        }

        if (isRightBorderOn())
        {
            _debugPath.reset();
            _debugPath.moveTo(borderBounds.right, borderBounds.top);
            _debugPath.lineTo(borderBounds.right, borderBounds.bottom);
            canvas.drawPath(_debugPath, _borderLinePaint);
        }

        if (isBottomBorderOn())
        {
            _debugPath.reset();
            _debugPath.moveTo(borderBounds.left, borderBounds.bottom);
            _debugPath.lineTo(borderBounds.right, borderBounds.bottom);
            canvas.drawPath(_debugPath, _borderLinePaint);
        }
    }

    /**
     * Sides run corner to corner, so adjacent sides share their corner pixel.
     */
    private void drawBordersAsLines(Rect borderBounds, Canvas canvas)
    {
        // Draw the border lines
        if (isLeftBorderOn())
            canvas.drawLine(borderBounds.left, borderBounds.top, borderBounds.left, borderBounds.bottom, _borderLinePaint);

        if (isTopBorderOn())
            canvas.drawLine(borderBounds.left, borderBounds.top, borderBounds.right, borderBounds.top, _borderLinePaint);

        if (isRightBorderOn())
            canvas.drawLine(borderBounds.right, borderBounds.top, borderBounds.right, borderBounds.bottom, _borderLinePaint);

        if (isBottomBorderOn())
            canvas.drawLine(borderBounds.left, borderBounds.bottom, borderBounds.right, borderBounds.bottom, _borderLinePaint);

    }

    /**
     * True only when every bit of border is set in onBorders.
     */
    private static boolean isBorderOn(int onBorders, int border)
    {
        return (onBorders & border) == border;
    }
}
