/*
 * Each retrieve method returns nothing and sends products through a Callback, either by title id,
 * for all of the user's subscriptions, or by sku. Every call takes an int flags value, and
 * invalidateCaches clears everything cached at once.
 */
package com.ralvavan.dp.kioskkit.service.subscription.interfaces;

import android.support.annotation.NonNull;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.model.Product;
import java.util.List;

/**
 * Reads and requests the subscriptions and products, from the local database and from the server.
 */
public interface SubscriptionServiceInterface {

    /**
     * familiesOnly narrows this by-title lookup; the user-specific variant below has no such
     * option.
     */
    void retrieveSubscriptionsByTitleID(@NonNull String titleID, boolean familiesOnly, int flags, @NonNull Callback<List<Product>> callback);

    void retrieveUserSubscriptionsByTitleID(@NonNull String titleID, int flags, @NonNull Callback<List<Product>> callback);

    /**
     * Unlike the by-title methods, the callback parameters from here on are not marked non-null.
     */
    void retrieveAllUserSubscriptions(int flags, Callback<List<Product>> callback);

    void retrieveSubscriptionBySku(String sku, int flags, Callback<Product> callback);

    void retrieveSubscriptionsBySku(List<String> subscriptionSkuList, int flags, Callback<List<Product>> callback);

    void invalidateCaches();

}
