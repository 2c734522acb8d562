/*
 * Callback signalling that a notification subscription call has finished, carrying its error.
 */
package com.ralvavan.dp.connection.listener.notification;

import com.ralvavan.utils.service.error.ConnectionError;

public interface OnNotificationSubscribedListener {
    void onNotificationSubscribed(ConnectionError error);
}
