/*
 * Single-method callback for the demo mode check of the connection layer.
 */
package com.ralvavan.dp.connection.listener;

public interface DemoListener {
    /**
     * Called each time the demo checker fires because no licence of the certificate is a full one.
     */
    void onDemoEnabled();
}
