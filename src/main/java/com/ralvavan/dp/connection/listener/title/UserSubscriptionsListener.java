/*
 * Callback contract reporting, for a given user id, the product info list of that user's
 * subscriptions or a ConnectionError.
 */
package com.ralvavan.dp.connection.listener.title;

import com.ralvavan.dp.connection.model.ProductInfo;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

public interface UserSubscriptionsListener {

    void onUserSubscriptionsFinished(String userId, List<ProductInfo> productIdentifiers, ConnectionError error);
}
