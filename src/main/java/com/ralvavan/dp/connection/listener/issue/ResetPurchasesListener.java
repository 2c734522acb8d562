package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.utils.service.error.ConnectionError;

/**
 * Listener for the service resetting purchases.
 *
 */
public interface ResetPurchasesListener {
    /**
     * Called when resetting purchases ends; the error argument carries any connection failure.
     */
    void onResetPurchasesWithError(ConnectionError error);
}
