/*
 * A single callback whose flag tells whether initialisation succeeded.
 */
package com.ralvavan.dp.kioskkit.listener;

/**
 * Told when the KioskKitController has finished its initialisation.
 */
public interface OnKioskKitInitializedListener {
    void onKioskKitInitialized(boolean initialized);
}
