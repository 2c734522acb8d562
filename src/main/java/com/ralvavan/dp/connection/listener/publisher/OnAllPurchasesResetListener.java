/*
 * Callback signalling that a reset of all purchases has finished, carrying its error.
 */
package com.ralvavan.dp.connection.listener.publisher;

import com.ralvavan.utils.service.error.ConnectionError;

public interface OnAllPurchasesResetListener {
    public void onAllPurchasesReset (ConnectionError error);
}
