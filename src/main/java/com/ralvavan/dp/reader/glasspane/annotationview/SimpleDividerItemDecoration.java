/*
 * Draws a divider drawable across the padded width of a RecyclerView just below each visible
 * child.
 */
package com.ralvavan.dp.reader.glasspane.annotationview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralvavan.dp.reader.R;

public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration{

    private Drawable mDivider;

    public SimpleDividerItemDecoration(Context context) {
        // Uses the line_divider drawable; the second constructor takes any drawable and ignores
        // the context.
        mDivider = context.getResources().getDrawable(R.drawable.line_divider);
    }

    public SimpleDividerItemDecoration(Context context, Drawable drawable) {
        mDivider = drawable;
    }

    /**
     * Runs after the children are drawn, so each line sits on top of them; for a child with bottom
     * 200, bottom margin 8 and a 2 px drawable the bounds are top 208, bottom 210.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
