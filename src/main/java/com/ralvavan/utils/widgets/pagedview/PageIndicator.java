package com.ralvavan.utils.widgets.pagedview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots, one per page, the active page's dot drawn in the selected state. Without a dot
 * drawable, the dots are white circles, the inactive ones half transparent.
 */
public class PageIndicator extends View {

    private static final int[] STATE_ACTIVE = new int[] { android.R.attr.state_selected };
    private static final int[] STATE_INACTIVE = new int[] {};

    private int _dotCount = 0;
    private int _activeDot = 0;
    private int _dotSpacing;
    private int _defaultDotSize;
    private Drawable _dotDrawable;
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
        _dotSpacing = (int) (6 * density);
        _defaultDotSize = (int) (6 * density);
    }

    public void setDotCount(int count) {
        _dotCount = Math.max(0, count);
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
        if (index >= 0 && index < _dotCount && index != _activeDot) {
            _activeDot = index;
            invalidate();
        }
    }

    public int getActiveDot() {
        return _activeDot;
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

    private int dotWidth() {
        return _dotDrawable != null && _dotDrawable.getIntrinsicWidth() > 0 ? _dotDrawable.getIntrinsicWidth() : _defaultDotSize;
    }

    private int dotHeight() {
        return _dotDrawable != null && _dotDrawable.getIntrinsicHeight() > 0 ? _dotDrawable.getIntrinsicHeight() : _defaultDotSize;
    }

    private int contentWidth() {
        return _dotCount == 0 ? 0 : _dotCount * dotWidth() + (_dotCount - 1) * _dotSpacing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(contentWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(dotHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (_dotCount <= 1) {
            return;
        }
        int dotWidth = dotWidth();
        int dotHeight = dotHeight();
        int left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - contentWidth()) / 2;
        int top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - dotHeight) / 2;
        for (int i = 0; i < _dotCount; i++) {
            int x = left + i * (dotWidth + _dotSpacing);
            boolean active = i == _activeDot;
            if (_dotDrawable != null) {
                _dotDrawable.setState(active ? STATE_ACTIVE : STATE_INACTIVE);
                _dotDrawable.setBounds(x, top, x + dotWidth, top + dotHeight);
                _dotDrawable.draw(canvas);
            } else {
                _paint.setColor(active ? Color.WHITE : Color.argb(128, 255, 255, 255));
                canvas.drawCircle(x + dotWidth / 2f, top + dotHeight / 2f, Math.min(dotWidth, dotHeight) / 2f, _paint);
            }
        }
    }
}
