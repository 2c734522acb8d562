/*
 * Six no-argument callbacks, one for each state, with separate calls before and after removal from
 * the container and one for preloading.
 */
package com.ralvavan.dp.kioskwidgets.view.featureditem.listener;

/**
 * The states a featured item cell goes through in its pager.
 */
public interface FeaturedItemCellViewStateListener {

    void cellViewDragging();

    void cellViewIdle();

    void cellViewOutOfScreen();

    void cellViewPostRemovedFromContainer();

    void cellViewPreRemovedFromContainer();

    void preloadCellView();
}
