/*
 * initialize takes a Context, and setSubscriptionService sets the service. The retrieve methods
 * take an int sourceProduct and return products through a Callback. Purchases go through subscribe
 * and end in a SubscriptionListener that carries a PurchaseCallbackType. isDeviceLinked and
 * getAppStoreName let callers check the device link and read the store name.
 */
package com.ralvavan.dp.kioskwidgets.manager.subscription.interfaces;

import android.content.Context;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.listener.product.SubscriptionListener;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.service.subscription.interfaces.SubscriptionServiceInterface;
import java.util.List;

/**
 * Gives the subscriptions to the presentations and runs the subscription purchases.
 */
public interface SubscriptionManagerInterface {

    void initialize(Context context);

    void setSubscriptionService(SubscriptionServiceInterface subscriptionService);

    /**
     * Takes isCurrentUser where the service's by-title lookup takes familiesOnly, so the two flags
     * must not be treated as the same.
     */
    void retrieveSubscriptionsByTitleID(String titleID, boolean isCurrentUser, int sourceProduct, Callback<List<Product>> subscriptionsCallback);

    void retrieveUserSubscriptionsByTitleID(String titleID, int sourceProduct, Callback<List<Product>> subscriptionsCallback);

    void retrieveAllUserSubscriptions(int sourceProduct, Callback<List<Product>> subscriptionsCallback);

    void retrieveSubscriptionBySku(String sku, int sourceProduct, Callback<Product> productCallback);

    void retrieveSubscriptionsBySku(List<String> skus, int sourceProduct, Callback<List<Product>> productCallback);

    /**
     * subscribe starts either from a Product together with its title id, or from a sku alone.
     */
    void subscribe(Product product, String titleID, SubscriptionListener callback);

    void subscribe(String productSku, SubscriptionListener callback);

    void invalidateCaches();

    boolean isDeviceLinked();

    String getAppStoreName();

}
