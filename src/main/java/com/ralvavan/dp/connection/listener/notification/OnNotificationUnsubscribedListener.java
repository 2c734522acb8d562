/*
 * Callback signalling that a notification unsubscription call has finished, carrying its
 * connection error.
 */
package com.ralvavan.dp.connection.listener.notification;

import com.ralvavan.utils.service.error.ConnectionError;

public interface OnNotificationUnsubscribedListener {

    void onNotificationUnsubscribed(ConnectionError error);
}
