/*
 * Callback passing the restore error and the restored transaction receipt string.
 */
package com.ralvavan.dp.connection.listener.account;

import com.ralvavan.utils.service.error.ConnectionError;

public interface OnTransactionRestoredListener {
    public void onTransactionRestored(ConnectionError connectionError, String receipt);
}
