/*
 * Single callback delivering the loaded featured items together with the ConnectionError from that
 * load.
 */
package com.ralvavan.storekit.listener;

import com.ralvavan.dp.kioskkit.model.FeaturedItem;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

public interface StoreKitFeaturedItemControllerListener {
    void featuredItemsLoaded(List<FeaturedItem> featuredItems, ConnectionError error);
}
