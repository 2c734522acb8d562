/*
 * Callback signalling that account creation finished; the error carries the outcome.
 */
package com.ralvavan.dp.connection.listener.account;

import com.ralvavan.utils.service.error.ConnectionError;

public interface OnAccountCreationListener {
    void onAccountCreationFinished(ConnectionError error);
}
