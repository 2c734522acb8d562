/*
 * Passes the pager, the index it settled on and the touch event well that goes with it.
 */
package com.ralvavan.dp.reader.engine.navigation;

import com.ralvavan.dp.reader.engine.ITouchEventWell;

/**
 * Told when a {@link Pager} has settled on an index.
 */
public interface OnPagerChangeListener {
    public void isAtIndex(Pager pager, int index, ITouchEventWell touchEventWell);
}
