/*
 * Callback giving account metadata as a string, after the error argument.
 */
package com.ralvavan.dp.connection.listener.account;

import com.ralvavan.utils.service.error.ConnectionError;

public interface AccountMetadatasListener {
    void onAccountMetadatasRetrieved(ConnectionError error, String metadata);
}
