/*
 * The seven outcomes a purchase can end in, from success to a missing product.
 */
package com.ralvavan.dp.kioskkit.listener.subscription;

/**
 * The outcome of a purchase.
 */
public enum PurchaseCallbackType {
	SUCCESS,
	ERROR,
	CONNECTIVITY_ERROR,
	ALREADY_BOUGHT,
	USER_CANCEL,
	NO_TITLE,
	NO_PRODUCT
}
