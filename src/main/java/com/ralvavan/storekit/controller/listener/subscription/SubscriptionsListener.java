/*
 * Result callback pairing a title id with its products; failures come through the inherited error
 * callback.
 */
package com.ralvavan.storekit.controller.listener.subscription;

import com.ralvavan.dp.kioskkit.model.Product;

import java.util.List;

/**
 * Receives the subscription products found for a title ("" when not asked for one title).
 */
public interface SubscriptionsListener extends SubscriptionErrorListener {

    void callback(String titleId, List<Product> products);
}
