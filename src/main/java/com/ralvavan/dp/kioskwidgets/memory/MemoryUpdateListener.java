/*
 * A single callback with no data, so a listener must read the kept issues again itself.
 */
package com.ralvavan.dp.kioskwidgets.memory;

/**
 * Told when the memory controller has changed the issues kept on the device.
 */
public interface MemoryUpdateListener {

    void onMemoryUpdateIssue();
}
