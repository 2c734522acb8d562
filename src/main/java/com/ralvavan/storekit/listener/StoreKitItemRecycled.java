package com.ralvavan.storekit.listener;

/**
 * Listener used to signal when a widget is recycled
 */
public interface StoreKitItemRecycled {
    /**
     * Called once the widget has been recycled.
     */
    void widgetRecycled();
}
