/*
 * Declares one subscribe call that takes a product, a plan id and an offer id, and reports through
 * a SubscriptionListener.
 */
package com.ralvavan.storekit.controller.interfaces.subscription;

import com.ralvavan.dp.kioskkit.listener.product.SubscriptionListener;
import com.ralvavan.dp.kioskkit.model.Product;

/**
 * Subscribes to one product of a subscription list.
 */
public interface ItemSubscriptionControllerInterface {

    void subscribe(Product product, String planId, String offerId, SubscriptionListener callback);
}
