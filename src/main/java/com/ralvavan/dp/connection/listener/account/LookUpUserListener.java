/*
 * Callback telling whether the looked-up user exists, plus the error.
 */
package com.ralvavan.dp.connection.listener.account;

import com.ralvavan.utils.service.error.ConnectionError;

public interface LookUpUserListener {
    void onLookUpUserFinished(boolean userExists, ConnectionError error);
}
