/*
 * Callback fired when a connection attempt ends, reporting its ConnectionError.
 */
package com.ralvavan.dp.connection.listener;

import com.ralvavan.utils.service.error.ConnectionError;

public interface OnConnectionEstablishedListener {
    public void onConnectionEtablished(ConnectionError connectionError);
}
