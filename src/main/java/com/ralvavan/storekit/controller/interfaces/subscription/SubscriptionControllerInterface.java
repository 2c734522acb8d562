/*
 * Declares lookups of subscription products: those a title offers, those the user holds for a
 * title, all of the user's subscriptions and products by SKU, each answered through
 * SubscriptionsListener, plus titles by id through TitlesSubscriptionListener. Every listener also
 * carries the shared error callback.
 */
package com.ralvavan.storekit.controller.interfaces.subscription;

import com.ralvavan.storekit.controller.listener.subscription.SubscriptionsListener;
import com.ralvavan.storekit.controller.listener.subscription.TitlesSubscriptionListener;

import java.util.List;

/**
 * Lists the subscription products of titles and of the user.
 */
public interface SubscriptionControllerInterface {

    void retrieveProductsFromTitleID(String titleID, SubscriptionsListener listener);

    void retrieveUserProductsFromTitleID(String titleID, SubscriptionsListener listener);

    void retrieveAllUserSubscriptions(SubscriptionsListener listener);

    void retrieveSubscriptionsBySku(List<String> skus, SubscriptionsListener listener);

    void retrieveTitlesByIDs(List<String> titleIDs, TitlesSubscriptionListener listener);
}
