/*
 * Callback invoked after an account unlink attempt, with its error.
 */
package com.ralvavan.dp.connection.listener.account;

import com.ralvavan.utils.service.error.ConnectionError;

public interface OnAccountUnlinkedListener {
    void onAccountUnlinked(ConnectionError error);
}
