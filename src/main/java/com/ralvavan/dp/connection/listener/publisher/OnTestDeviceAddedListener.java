package com.ralvavan.dp.connection.listener.publisher;

import com.ralvavan.utils.service.error.ConnectionError;

/**
 * Listener for the service to add a test device.
 *
 */
public interface OnTestDeviceAddedListener {
    /**
     * Called when a test device added on the backend.
     */
    void onTestDeviceAdded(ConnectionError connectionError);
}
