/*
 * Drawer list that measures to the full height of its rows.
 */
package com.ralvavan.afdptemplatemodule.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The drawer's list, laid out in the NavigationView's header, which measures it with no height bound: a ListView
 * so measured is one row tall. This one is as tall as all its rows.
 */
public class DrawerListView extends ListView {

    public DrawerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is ignored. An AT_MOST bound of Integer.MAX_VALUE >> 2
        // (536870911, the largest size that fits beside the two mode bits) makes ListView measure
        // every row and add up their heights.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
