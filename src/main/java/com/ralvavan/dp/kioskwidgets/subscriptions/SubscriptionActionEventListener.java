/*
 * One callback that hands over the Product the user picked to buy.
 */
package com.ralvavan.dp.kioskwidgets.subscriptions;

import com.ralvavan.dp.kioskkit.model.Product;

/**
 * Told when the user selects a subscription to buy.
 */
public interface SubscriptionActionEventListener
{
	void onSubscriptionSelected(Product product);
}
