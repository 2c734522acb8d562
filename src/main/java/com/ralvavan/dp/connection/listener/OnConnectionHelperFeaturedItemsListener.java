/*
 * Deprecated callback that hands back FeaturedItem models and the request's ConnectionError.
 */
package com.ralvavan.dp.connection.listener;

import com.ralvavan.dp.connection.model.FeaturedItem;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

@Deprecated
public interface OnConnectionHelperFeaturedItemsListener {

    void onGetFeaturedItems(List<FeaturedItem> featuredItemList, ConnectionError connectionError);
}
