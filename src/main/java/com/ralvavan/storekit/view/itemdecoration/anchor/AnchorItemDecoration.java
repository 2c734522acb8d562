/*
 * Draws section header views over a RecyclerView's items after they are drawn. Each drawing pass
 * walks the visible children, draws a header wherever the section changes between consecutive
 * adapter positions, and draws one sticky header near the top anchor. A header's view holder is
 * created, bound and measured through the adapter interface on first use, then cached by section
 * id and reused. Nothing is drawn while the RecyclerView is animating.
 */
package com.ralvavan.storekit.view.itemdecoration.anchor;

import android.graphics.Canvas;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * {@link android.support.v7.widget.RecyclerView.ItemDecoration} implementation that can be used
 * for adding anchors to an adapter.
 */
public class AnchorItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Keyed by section id and never cleared, so each header keeps the binding it got the first
     * time it was created.
     */
    private Map<String, RecyclerView.ViewHolder> _headerCache = new HashMap<>();
    private Map<View, Point> _headerCachePosition = new HashMap<>();
    /**
     * Supplies the sections, anchor offsets and header view holders; only the anchor-offset reads
     * check it for null.
     */
    private AnchorHeaderAdapterInterface _adapterInterface;

    public AnchorItemDecoration(AnchorHeaderAdapterInterface adapterInterface) {
        _adapterInterface = adapterInterface;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // Called after the base draw, so headers paint over item content.
        onLayoutHeaders(c, parent);
    }

    public void onLayoutHeaders(Canvas c, RecyclerView parent) {

        // Don't perform any layout calculations until we're finished animating
        if(parent.isAnimating()) {
            // Skipping the pass during animations avoids placing headers from child positions that
            // are still moving.
            return;
        }

        _headerCachePosition.clear();

        // Both anchors default to 0 when there is no adapter interface.
        int topAnchorPosition = 0;
        int leftAnchorPosition = 0;
        if (_adapterInterface != null) {
            topAnchorPosition = _adapterInterface.getTopAnchorPosition();
            leftAnchorPosition = _adapterInterface.getLeftAnchorPosition();
        }

        View topChild = null;

        // Makes sure only the first section boundary at or above the top anchor draws the sticky
        // header in a pass.
        boolean headerGoingToTop = true;

        final int widthChildCount = parent.getChildCount();

        for(int x = 0; x< widthChildCount; x++) {
            // May be -1 for a detached child; hasHeaderAbove rejects that, and the topChild check
            // needs a position of 0 or more.
            int adapterPosition = parent.getChildAdapterPosition(parent.getChildAt(x));

            View child = parent.getChildAt(x);
            if (hasHeaderAbove(adapterPosition)) {

                if (headerGoingToTop &&  child.getTop() <= topAnchorPosition) {
                    // The previous section's header is drawn with its top at the boundary child's
                    // top; the clamp keeps the position non-negative.
                    updateStickyAnchorOffset(c, parent, leftAnchorPosition, child.getTop(), Math.max(adapterPosition - 1, 0));
                    headerGoingToTop = false;
                }

                // Each boundary child also gets its own section header, drawn at its bottom plus
                // the top anchor.
                drawHeaders(c, getAnchor(parent, adapterPosition).itemView, leftAnchorPosition, child.getBottom() + topAnchorPosition);
            }
            // topChild is the first visible child that has a valid position and a section.
            if (topChild == null && adapterPosition >= 0 && _adapterInterface.getSection(adapterPosition) != null) {
                topChild = parent.getChildAt(x);
            }
        }

        if (headerGoingToTop && parent.getChildCount() > 0 && topChild != null) {
            // When no boundary reached the top, topChild's header is pinned at the larger of the
            // anchor and its top. For example, anchor 0 and child top -40 draw at 0.
            updateStickyAnchorOffset(c, parent, leftAnchorPosition, Math.max(topAnchorPosition, topChild.getTop()), parent.getChildAdapterPosition(topChild));
        }
    }

    /**
     * True only when both positions have sections and they differ. For sections A, A, B, position
     * 2 gives true, while positions 1 and 0 give false.
     */
    public boolean hasHeaderAbove (int position) {

        if(position <= 0) {

            return false;
        }

        // A position without a section has no header above it, like one after an unsectioned
        // position.
        return _adapterInterface.getSection(position - 1) != null && _adapterInterface.getSection(position) != null && !_adapterInterface.getSection(position).equals(_adapterInterface.getSection(position - 1));
    }

    private void updateStickyAnchorOffset(Canvas canvas, RecyclerView parent, int left, int top, int position) {
        drawHeaders(canvas, getAnchor(parent, position).itemView, left, top);
    }

    private RecyclerView.ViewHolder getAnchor(RecyclerView parent, int childAdapterPosition) {
        String headerId = _adapterInterface.getSection(childAdapterPosition);
        // A null section id always misses the cache, so its header is rebuilt and re-measured on
        // every call.
        if (headerId != null && _headerCache.containsKey(headerId)) {
            return _headerCache.get(headerId);
        }
        RecyclerView.ViewHolder holder = _adapterInterface.onCreateAnchorViewHolder(parent, childAdapterPosition);
        View adapterAnchorView = holder.itemView;

        _adapterInterface.onBindAnchorViewHolder(holder, childAdapterPosition);

        // Width is exactly the parent width and height is unspecified. getChildMeasureSpec then
        // subtracts padding and applies the anchor view's layout params, which must be set.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

        int childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(),
                adapterAnchorView.getLayoutParams().width);
        int childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(),
                adapterAnchorView.getLayoutParams().height);

        adapterAnchorView.measure(childWidth, childHeight);

        // The holder is stored even under a null id, though lookups never read that entry.
        _headerCache.put(headerId, holder);
        return holder;
    }

    private void drawHeaders(Canvas c, View anchorView, int left , int top) {
        // right and bottom are left + measured width and top + measured height.
        // Drawing is offset by the translate below.
        anchorView.layout(left, top, left + anchorView.getMeasuredWidth(), top + anchorView.getMeasuredHeight());
        // Saving and restoring stops the translate from shifting later drawing on the shared
        // canvas.
        c.save();
        c.translate(left, top);
        anchorView.draw(c);
        c.restore();
    }
}
