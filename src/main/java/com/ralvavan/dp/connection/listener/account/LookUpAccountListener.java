/*
 * Callback signalling that an account lookup finished, with its error.
 */
package com.ralvavan.dp.connection.listener.account;

import com.ralvavan.utils.service.error.ConnectionError;

public interface LookUpAccountListener {
    void onLookUpAccountFinished(ConnectionError error);
}
