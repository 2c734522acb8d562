/*
 * Callback that hands over a list of products together with any connection error in a single call.
 */
package com.ralvavan.dp.kioskkit.listener.subscription;

import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * Callback to a products list.
 */
public interface AllUserSubscriptionsListener {
	void callback(List<Product> products, ConnectionError error);
}
