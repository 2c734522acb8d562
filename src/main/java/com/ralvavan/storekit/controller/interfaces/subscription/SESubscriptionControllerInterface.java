/*
 * Declares three subscription checks answered through listeners: whether the user holds
 * subscriptions for given title bundle ids, which subscriptions match given SKUs, and whether one
 * of given products is already held. Both checks report through CheckSubscriptionListener, whose
 * inherited error callback carries failures.
 */
package com.ralvavan.storekit.controller.interfaces.subscription;

import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.storekit.controller.listener.subscription.CheckSubscriptionListener;
import com.ralvavan.storekit.controller.listener.subscription.SubscriptionsListener;

import java.util.List;

/**
 * Subscription checks of the store model subscription widgets.
 */
public interface SESubscriptionControllerInterface {

    void isSubscribedToTitles(List<String> titleBundleIDs, boolean isAtLeastOneSubscription, CheckSubscriptionListener listener);

    void retrieveSubscriptionsBySku(List<String> subscriptionSKUs, SubscriptionsListener listener);

    void isAlreadySubscribed(List<Product> specificSubscriptions, CheckSubscriptionListener listener);
}
