/*
 * Callback invoked when a password reset request ends, with its error.
 */
package com.ralvavan.dp.connection.listener.account;

import com.ralvavan.utils.service.error.ConnectionError;

public interface OnResetPasswordListener {
    void onResetPassword(ConnectionError error);
}
