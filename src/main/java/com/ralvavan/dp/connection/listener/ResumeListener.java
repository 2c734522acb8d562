/*
 * Single-method callback for losing the account link on the server side.
 */
package com.ralvavan.dp.connection.listener;

public interface ResumeListener {
    /**
     * Called when the server no longer knows the linked account of this device.
     */
    void onAccountRemotelyDisconnected();
}
