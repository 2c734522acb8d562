/*
 * Each call carries the new and old scroll coordinates, both deltas and one combined delta.
 */
package com.ralvavan.dp.reader.engine.navigation;

/**
 * Told of each scroll of a {@link Pager}.
 */
public interface OnPagerScrollListener {
    public void onPagerScroll(Pager pager, int scrollX, int scrollY, int oldScrollX, int oldScrollY, int deltaX, int deltaY, int delta);
}
