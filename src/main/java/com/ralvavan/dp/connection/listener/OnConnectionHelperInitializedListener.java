/*
 * Single-method callback for the end of the connection helper's start-up.
 */
package com.ralvavan.dp.connection.listener;

public interface OnConnectionHelperInitializedListener {
    /**
     * Called once the certificate is loaded, with false when it could not be read.
     */
    void onConnectionHelperInitialized(boolean success);
}
