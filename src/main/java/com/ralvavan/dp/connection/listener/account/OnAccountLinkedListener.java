/*
 * Callback invoked after an account link attempt, with its error.
 */
package com.ralvavan.dp.connection.listener.account;

import com.ralvavan.utils.service.error.ConnectionError;

public interface OnAccountLinkedListener {
    void onAccountLinked(ConnectionError error);
}
