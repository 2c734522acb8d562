/*
 * Callback that delivers a publication string with its list of products and any connection error
 * in one call.
 */
package com.ralvavan.dp.kioskkit.listener.subscription;

import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * Callback to a products list.
 */
public interface TitleSubscriptionsListener {
	void callback(String publication, List<Product> products, ConnectionError error);
}
