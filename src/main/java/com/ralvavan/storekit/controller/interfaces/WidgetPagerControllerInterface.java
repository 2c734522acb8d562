/*
 * Declares loading the featured items for a pager widget, with results delivered through a
 * StoreKitFeaturedItemControllerListener.
 */
package com.ralvavan.storekit.controller.interfaces;

import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetPagerInterface;
import com.ralvavan.storekit.listener.StoreKitFeaturedItemControllerListener;

public interface WidgetPagerControllerInterface {
    public void loadFeaturedItems(StitchWidgetPagerInterface pagerWidget, StoreKitFeaturedItemControllerListener listener);
}
