/*
 * Reports a purchase outcome by product id; only the failure callback carries a ConnectionError
 * and an already-owned flag.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.utils.service.error.ConnectionError;

public interface KioskKitPurchaseListener {

    void onPurchaseCompleted(String productId, String transactionId);

    void onPurchaseFailed(String productId, ConnectionError connectionError, boolean isAlreadyOwned);
}
