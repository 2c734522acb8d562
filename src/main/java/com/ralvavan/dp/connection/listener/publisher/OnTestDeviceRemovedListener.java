package com.ralvavan.dp.connection.listener.publisher;

import com.ralvavan.utils.service.error.ConnectionError;

/**
 * Listener for the service to remove a test device.
 *
 */
public interface OnTestDeviceRemovedListener {
    /**
     * Called when a test device removed on the backend.
     */
    void onTestDeviceRemoved(ConnectionError connectionError);
}
