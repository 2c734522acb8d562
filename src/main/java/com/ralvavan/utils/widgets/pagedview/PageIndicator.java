/*
 * Measures and draws a line of page dots. The setters store count, drawable, spacing, orientation
 * and gravity, then ask for a new layout or a redraw. onMeasure sizes the view from contentWidth
 * and contentHeight plus padding. onDraw places that same block in the padded frame by gravity,
 * then steps dot by dot along the chosen axis.
 */
package com.ralvavan.utils.widgets.pagedview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Row of dots, one per page, the active page's dot drawn in the selected state. Without a dot
 * drawable, the dots are white circles, the inactive ones half transparent.
 */
public class PageIndicator extends View {

    /**
     * Setting the selected state on the one shared drawable makes the active dot look different;
     * the empty array clears every state for the other dots.
     */
    private static final int[] STATE_ACTIVE = new int[] { android.R.attr.state_selected };
    private static final int[] STATE_INACTIVE = new int[] {};

    private int _dotCount = 0;
    private int _activeDot = 0;
    private int _dotSpacing;
    private int _defaultDotSize;
    private Drawable _dotDrawable;
    private int _orientation = LinearLayout.HORIZONTAL;
    private int _gravity = Gravity.CENTER;
    private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PageIndicator(Context context) {
        this(context, null);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        // Both defaults are 6 density-independent pixels, truncated to int; on density 2 that is
        // 12 pixels.
        _dotSpacing = (int) (6 * density);
        _defaultDotSize = (int) (6 * density);
    }

    public void setDotCount(int count) {
        _dotCount = Math.max(0, count);
        // Keeps the active index inside the new range. Shrinking from 5 dots to 3 while dot 4 is
        // active moves it to 2. With 0 dots it becomes 0.
        if (_activeDot >= _dotCount) {
            _activeDot = Math.max(0, _dotCount - 1);
        }
        requestLayout();
        invalidate();
    }

    public int getDotCount() {
        return _dotCount;
    }

    /**
     * Marks the dot of the page as active; an index out of the dots is ignored.
     */
    public void setActiveDot(int index) {
        // Setting the dot that is already active skips the redraw.
        if (index >= 0 && index < _dotCount && index != _activeDot) {
            _activeDot = index;
            invalidate();
        }
    }

    /**
     * Drawable of a dot, drawn in the selected state for the active dot.
     */
    public void setDotDrawable(Drawable drawable) {
        _dotDrawable = drawable;
        requestLayout();
        invalidate();
    }

    public void setDotSpacing(int spacing) {
        _dotSpacing = spacing;
        requestLayout();
        invalidate();
    }

    /**
     * {@link LinearLayout#HORIZONTAL} puts the dots in a row, {@link LinearLayout#VERTICAL} in a column.
     */
    public void setOrientation(int orientation) {
        _orientation = orientation;
        requestLayout();
        invalidate();
    }

    /**
     * Where the dots sit in the view, as {@link Gravity} flags; centred by default.
     */
    public void setGravity(int gravity) {
        // Gravity moves the dots but doesn't change the measured size, so a redraw is enough here.
        _gravity = gravity;
        invalidate();
    }

    private boolean isVertical() {
        return _orientation == LinearLayout.VERTICAL;
    }

    private int dotWidth() {
        // A drawable with no intrinsic size, such as a plain colour, falls back on the default
        // size, as does having no drawable.
        return _dotDrawable != null && _dotDrawable.getIntrinsicWidth() > 0 ? _dotDrawable.getIntrinsicWidth() : _defaultDotSize;
    }

    private int dotHeight() {
        return _dotDrawable != null && _dotDrawable.getIntrinsicHeight() > 0 ? _dotDrawable.getIntrinsicHeight() : _defaultDotSize;
    }

    private int contentWidth() {
        if (isVertical()) {
            return dotWidth();
        }
        // With 4 horizontal dots of 12 px and spacing 12, the width is 4*12 + 3*12 = 84 px; zero
        // dots take no room.
        return _dotCount == 0 ? 0 : _dotCount * dotWidth() + (_dotCount - 1) * _dotSpacing;
    }

    private int contentHeight() {
        if (!isVertical()) {
            return dotHeight();
        }
        return _dotCount == 0 ? 0 : _dotCount * dotHeight() + (_dotCount - 1) * _dotSpacing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps the wanted size unless the parent's spec is exact or caps it lower.
        int width = resolveSize(contentWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(contentHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A single page shows no dot, though onMeasure still leaves room for one.
        if (_dotCount <= 1) {
            return;
        }
        int dotWidth = dotWidth();
        int dotHeight = dotHeight();
        Rect content = new Rect();
        Rect frame = new Rect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        // Gravity.apply writes into content a block of the dots' size, placed inside the padded
        // frame as _gravity asks.
        Gravity.apply(_gravity, contentWidth(), contentHeight(), frame, content);
        int left = content.left;
        int top = content.top;
        for (int i = 0; i < _dotCount; i++) {
            // Each dot moves by its size plus the spacing along the main axis only; the other
            // coordinate stays at the block's edge.
            int x = isVertical() ? left : left + i * (dotWidth + _dotSpacing);
            int y = isVertical() ? top + i * (dotHeight + _dotSpacing) : top;
            boolean active = i == _activeDot;
            if (_dotDrawable != null) {
                _dotDrawable.setState(active ? STATE_ACTIVE : STATE_INACTIVE);
                _dotDrawable.setBounds(x, y, x + dotWidth, y + dotHeight);
                _dotDrawable.draw(canvas);
            } else {
                // Opaque white marks the active dot, and white at alpha 128 marks the rest. The
                // circle fits the smaller side of the dot box.
                _paint.setColor(active ? Color.WHITE : Color.argb(128, 255, 255, 255));
                canvas.drawCircle(x + dotWidth / 2f, y + dotHeight / 2f, Math.min(dotWidth, dotHeight) / 2f, _paint);
            }
        }
    }
}
