package com.ralvavan.stitch.presentation.view.itemdecoration.sticky;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Special layout that will layout matching the 'headers' with special position to create the sticky effect.
 */
public class StickyHeaderContainer extends ViewGroup implements StickyHeaderDecoration.OnHeaderViewDisplayer {


    public StickyHeaderContainer(Context context) {
        super(context);
    }

    public StickyHeaderContainer(Context context,
                                 AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyHeaderContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StickyHeaderContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Places each margin-params child at its top-left margin inside the padding; right and bottom
     * margins and gravity are ignored, since margins carry the header position.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();

        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            if (child.getVisibility() != GONE && checkLayoutParams(child.getLayoutParams())) {

                ViewGroup.LayoutParams lp = child.getLayoutParams();
                int left;
                int top;

                if (lp instanceof MarginLayoutParams) {
                    MarginLayoutParams mlp = (MarginLayoutParams) lp;
                    top = paddingTop + mlp.topMargin; // Forget the vertical margin alignment
                    left = paddingLeft + mlp.leftMargin; // Forget right and center margins
                } else {
                    left = paddingLeft;
                    top = paddingTop;
                }

                int width = child.getMeasuredWidth();
                int height = child.getMeasuredHeight();

                // Re-measures at the existing measured size so the child is laid out exactly at
                // that size.
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                child.layout(left, top, left + width, top + height);
            }
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected MarginLayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    /**
     * Default params for a header added at (x, y): full width, wrap height, with the position held
     * in the margins.
     */
    protected LayoutParams generateLayoutParams(int left, int top) {
        MarginLayoutParams layoutParams = new MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(left, top, 0, 0);
        return layoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    /**
     * Remove all header.
     */
    @Override
    public void onRemoveAllHeaders() {
        // The InLayout variant removes without requesting a new layout pass.
        removeAllViewsInLayout();
    }

    /**
     * Add the header view if it has no parent yet, otherwise update its position if it is one of
     * this container's children.
     *
     * @param view Header view
     * @param x    X-Coordinate
     * @param y    Y-Coordinate
     */
    @Override
    public void onDisplayHeaderAtPosition(View view, int x, int y) {
        // A view that already belongs to another parent is neither added nor moved.
        if (view != null && view.getParent() == null) {
            addHeaderView(view, x, y);
        } else if (view != null && containsView(view) >= 0) {
            refreshDisplayedView(view, x, y, false);
        }
    }

    /**
     * Determines whether this ViewGroup contains a header view with a given view or not.
     *
     * @param child The child to lookup.
     * @return The index of the child, {@code -1} otherwise.
     */
    public int containsView(View child) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View item = getChildAt(i);
            if (item == child) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Add a new header view provided by the ViewHolder.itemView to this container at the following
     * position.
     *
     * @param view Header view
     * @param x    X-Coordinate
     * @param y    Y-Coordinate
     */
    public void addHeaderView(View view, int x, int y) {
        // create a default layout params, if the given layout params are not correct.
        if (!checkLayoutParams(view.getLayoutParams())) {
            view.setLayoutParams(generateLayoutParams(x, y));
        }
        // Added without requesting layout; the forced refresh on the next line requests it once.
        addViewInLayout(view, -1, view.getLayoutParams(), true);
        refreshDisplayedView(view, x, y, true);
    }

    /**
     * Update margin for the header view if the layout param is ok.
     * @param view header View to update
     * @param x new left margin
     * @param y new top margin
     * @param refreshParams force the margin update even if unchanged
     */
    public void refreshDisplayedView(View view, int x, int y, boolean refreshParams) {
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        boolean paramCanBeUpdated = (lp instanceof MarginLayoutParams);
        if (paramCanBeUpdated) {
            MarginLayoutParams layoutParams = ((MarginLayoutParams) lp);
            if (x != layoutParams.leftMargin || y != layoutParams.topMargin || refreshParams ) {
                layoutParams.setMargins(x, y, 0, 0);
                requestLayout(); // force layout for view refresh.
            }
        }
    }

    /**
     * Remove a header view from the container.
     *
     * @param headerView The header view to remove.
     */
    @Override
    public void onRemoveHeaderView(View headerView) {
        this.removeView(headerView);
    }

    /**
     * Remove the children that are not in the given list of header views still in use.
     * @param headers the header views to keep
     */
    @Override
    public void onRefreshHeaderViews(List<View> headers) {
        int childCount = this.getChildCount();
        // Iterates backwards so removing a child does not shift the indexes still to visit.
        for (int i = childCount - 1; i >= 0; i--) {
            View currentChild = this.getChildAt(i);
            if (currentChild != null && !headers.contains(currentChild)) {
                this.removeViewAt(i);
            }
        }
    }

    /**
     * This method is call when this view is detached from the parent (or not displayed).
     * Clears the children of each child, then removes all children.
     */
    @Override
    protected void onDetachedFromWindow() {
        // Empties each header's own hierarchy before removing the headers themselves.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ViewGroup) {
                ((ViewGroup) child).removeAllViews();
            }
        }
        this.removeAllViews();
        super.onDetachedFromWindow();
    }
}
