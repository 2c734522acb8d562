/*
 * A single callback for a purchase outcome; the type is marked non-null, but product and sku are
 * nullable, so a listener must check both before using them.
 */
package com.ralvavan.dp.kioskkit.listener.product;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.kioskkit.listener.subscription.PurchaseCallbackType;
import com.ralvavan.dp.kioskkit.model.Product;

/**
 * Told of the result of a subscription purchase.
 */
public interface SubscriptionListener {
	void callback(@Nullable Product product, @Nullable String sku, @NonNull PurchaseCallbackType purchaseCallbackType);
}
