package com.ralvavan.storekit.controller.listener;

import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * Listener for subscription view events
 *
 *
 */
public interface SubscriptionViewListener {

    /**
     * Called when a purchase has been completed
     *
     * @param productId         The purchased product id
     * @param transactionId     The corresponding transaction id
     * @param alreadyOwnedItems A list of items that where yet purchased
     */
    public void onPurchaseCompleted(String productId, String transactionId, List<String> alreadyOwnedItems);

    /**
     * Called when a purchase failed
     *
     * @param r             The error of the failed purchase
     * @param transactionId The corresponding transaction id
     * @param productId     The purchased product id
     */
    public void onPurchaseFailed(String productId, String transactionId, ConnectionError r);

    /**
     * Called when the isSubscribedToTitle method of the controller is called. It tells if the use is
     * already subscribed to the {@link Title}
     *
     * @param titleId       The title if we check the subscription from
     * @param product       The possibly user's subscription. If null, it means the user is not subscribed
     * @param isSubscribed  {@code true} if the user is already subscribed to the title
     */
    public void isAlreadySubscribedToTitle(final String titleId, Product product, boolean isSubscribed);

    /**
     * Called to know if different components need to be shown or not
     *
     * @param display {@code true} if components needs to be shown
     * @param titleId The title id
     */
    public void displaySubscriptionView(boolean display, final String titleId);

    /**
     * Called when the titleSubscriptionsOnGot is called on the connector
     *
     * @param titleId  The title id which will be used for the demand
     * @param title    The title itself, parsed
     * @param products The subscriptions list, parsed
     * @param error    The error that occurred during the request. Null otherwise
     */
    public void titleSubscriptionsOnGot(final String titleId, final Title title, final List<Product> products, final ConnectionError error);


}
