/*
 * Callback signalling that a notification update call has finished, carrying its error.
 */
package com.ralvavan.dp.connection.listener.notification;

import com.ralvavan.utils.service.error.ConnectionError;

public interface OnNotificationUpdateListener {
    void onNotificationUpdate(ConnectionError error);
}
