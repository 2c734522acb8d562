/*
 * Callback returning the user's subscription products as ProductInfo entries, together with the
 * request's error.
 */
package com.ralvavan.dp.connection.listener;

import com.ralvavan.dp.connection.model.ProductInfo;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

public interface OnApplicationUserSubscriptionsFinishedListener {

    void onApplicationUserSubscriptionsFinished(List<ProductInfo> productInfoList, ConnectionError connectionError);
}
