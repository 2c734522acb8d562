/*
 * Lays out visible children in a grid with a fixed number of columns, filling each row left to
 * right. onMeasure gives every child an exact column width and a capped share of the height, then
 * stores the row height in _measuredRowSize. onLayout reads that stored value to place each child
 * in its cell, so a measure pass must come first. Margins are subtracted inside each cell.
 */
package com.ralvavan.framework.utils.widgets.columnedflow;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.framework.R;

public class ColumnedFlowLayout extends ViewGroup {

    /**
     * Row height in pixels from the last measure pass; it stays -1 until one sets it, and onLayout
     * bails out while it is negative.
     */
    int _measuredRowSize = -1;
    /**
     * Used as a divisor in both onMeasure and onLayout, so it must be positive.
     */
    int _columnCount = 3;

    public ColumnedFlowLayout(Context context) {
        this(context, null);
    }

    public ColumnedFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColumnedFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ColumnedFlowLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Without attrs the default of 3 columns stays; with them, colCount is read with 3 as
     * fallback, and the TypedArray is recycled even if reading throws.
     */
    public void initAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs, R.styleable.ColumnedFlowLayout, defStyleAttr, defStyleRes);
            try {
                _columnCount = a.getInteger(R.styleable.ColumnedFlowLayout_colCount, 3);
            } finally {
                a.recycle();
            }
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width of every column is derived from the parent's width spec, and a width other
        // than match_parent is rejected.
        if (getLayoutParams().width != ViewGroup.LayoutParams.MATCH_PARENT)
            throw new UnsupportedOperationException("ColumnedFlowLayout width must be match_parent");
        int count = getChildCount();

        int numVisibleChildren = 0;
        // The first visible child's index is kept for the wrap_content case, where that child's
        // height sets the row height.
        int firstVisibleChildIndex = -1;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                numVisibleChildren++;
                if (firstVisibleChildIndex < 0) //store index of first visible child
                    firstVisibleChildIndex = i;
            }
        }
        // With nothing visible the default ViewGroup measure runs and _measuredRowSize is left as
        // it was.
        if (numVisibleChildren == 0){
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Ceiling division: 7 visible children in 3 columns give 7 / 3 = 2, plus 1 for the
        // remainder, so 3 rows.
        int rowsCount = numVisibleChildren / _columnCount + (numVisibleChildren % _columnCount == 0 ? 0 : 1);

        //Measure the height for rows
        int availableRowHeight = (View.MeasureSpec.getSize(heightMeasureSpec) - getPaddingBottom() - getPaddingTop()) / rowsCount;


        // Example: a width of 330 px with 15 px padding on each side and 3 columns gives (330 -
        // 30) / 3 = 100 px per column.
        int availableChildWidth = (View.MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight()) / _columnCount;
        // Every child is measured, including GONE ones. The width is exact minus horizontal
        // margins, and the height is at most the row share minus vertical margins, or the parent's
        // own height spec when the share is not positive.
        for (int i = 0; i < count; ++i) {
            ViewGroup.MarginLayoutParams layoutParams;
            View child = getChildAt(i);
            layoutParams = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            child.measure(MeasureSpec.makeMeasureSpec(availableChildWidth - layoutParams.leftMargin - layoutParams.rightMargin, MeasureSpec.EXACTLY),
                    availableRowHeight > 0 ? MeasureSpec.makeMeasureSpec(availableRowHeight - layoutParams.topMargin - layoutParams.bottomMargin, MeasureSpec.AT_MOST)
                            : heightMeasureSpec);

        }

        // A match_parent or fixed height uses the even split as the row height. A zero split or
        // wrap_content instead uses the first visible child's measured height plus its vertical
        // margins. In any other case, the value from the last measure pass, or -1, is kept.
        if ((availableRowHeight > 0) && (getLayoutParams().height != ViewGroup.LayoutParams.WRAP_CONTENT)){
            _measuredRowSize = availableRowHeight;
        }else if ((availableRowHeight == 0) || (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT)){
            View child = getChildAt(firstVisibleChildIndex);
            ColumnedFlowLayout.LayoutParams layoutParams = (ColumnedFlowLayout.LayoutParams) child.getLayoutParams();

            //We register the real pixel height of a row of elements (with margins)
            _measuredRowSize = MeasureSpec.getSize(child.getMeasuredHeight()) + layoutParams.topMargin + layoutParams.bottomMargin;
        }

        // Example: 3 rows of 100 px plus 10 px top and bottom padding give 320; View's default
        // measuring takes the size of an AT_MOST spec as the measured height.
        int totalHeight = rowsCount * _measuredRowSize + getPaddingTop() + getPaddingBottom();
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(totalHeight, MeasureSpec.AT_MOST));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 0)
            return;
        if (_measuredRowSize < 0) {
            Log.e("ColumnedFlowLayout", "ColumnedFlowLayout onLayout called, without prior onMeasure");
            return;
        }
        int col = 0;
        int columnWidth = (r - l - getPaddingLeft() - getPaddingRight()) / _columnCount;
        int rowHeight = _measuredRowSize;
        int row = 0;
        int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            View child = getChildAt(i);
            // GONE children take no cell, matching how rows were counted in onMeasure.
            if (child.getVisibility() == GONE)
                continue;
            ColumnedFlowLayout.LayoutParams lp = (ColumnedFlowLayout.LayoutParams) child.getLayoutParams();

            // Example: column 1, column width 100, left padding 15 and 4 px side margins give left
            // 100 + 4 + 15 = 119 and right 200 - 4 + 15 = 211.
            int takenLeft = col * columnWidth + lp.leftMargin + getPaddingLeft();
            int takenTop = row * rowHeight + lp.topMargin + getPaddingTop();
            int takenRight = (col + 1) * columnWidth - lp.rightMargin + getPaddingLeft();
            int takenBottom = (row + 1) * rowHeight - lp.bottomMargin + getPaddingTop();
            child.layout(takenLeft, takenTop, takenRight, takenBottom);
            col++;
            // After the last column, placement wraps to the first column of the next row.
            if (col == _columnCount) {
                col = 0;
                row++;
            }
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ColumnedFlowLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new ColumnedFlowLayout.LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Returning false for other param types makes ViewGroup convert them through
        // generateLayoutParams(ViewGroup.LayoutParams).
        return p instanceof ColumnedFlowLayout.LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Params of another type are converted, keeping their margins when they have some.
        if (p instanceof ViewGroup.MarginLayoutParams) {
            return new ColumnedFlowLayout.LayoutParams((ViewGroup.MarginLayoutParams) p);
        }
        return new ColumnedFlowLayout.LayoutParams(p);
    }

    /**
     * Adds no fields to MarginLayoutParams; the type alone is what checkLayoutParams tests for.
     */
    static public class LayoutParams extends ViewGroup.MarginLayoutParams {

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ColumnedFlowLayout.LayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

    }
}
