/*
 * Receives the products found for a lookup, the isVolaPublication flag, and any connection error,
 * in one callback.
 */
package com.ralvavan.dp.kioskkit.listener.product;

import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * Callback to a products list.
 */
public interface ProductsBySku {
	void callback(List<Product> publication, boolean isVolaPublication, ConnectionError error);
}
