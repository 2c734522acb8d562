/*
 * Grid variant of the list header view. It replaces the layout manager with a GridLayoutManager
 * whose column count comes from an integer resource, and lets the RecyclerView take its content
 * height. The column count can be changed later at runtime.
 */
package com.ralvavan.storekit.view.listview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.ralvavan.kiosk.R;

public class WidgetGridHeaderView extends WidgetListHeaderView {
    public WidgetGridHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode()) {
            return;
        }

        // Wrap content so every grid row is laid out at full height instead of scrolling inside a
        // fixed height. Like the parent setup, this is skipped in edit mode.
        _builder.getRecyclerView().getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public RecyclerView.LayoutManager buildLayoutManager() {
        return new GridLayoutManager(getContext(), getContext().getResources().getInteger(R.integer.storekit_detailview_category_grid_span));
    }

    /**
     * Expects the builder to hold the GridLayoutManager created by buildLayoutManager; any other
     * layout manager makes this cast throw ClassCastException.
     */
    public void updateSpanCount(int spanCount) {
        ((GridLayoutManager) _builder.getLayoutManager()).setSpanCount(spanCount);
    }
}
