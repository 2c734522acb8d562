/*
 * A single callback that passes the KioskKitController, so the listener can read the updated
 * titles from it.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.kioskkit.KioskKitController;

/**
 * Told when the titles kept by the KioskKitController have been updated.
 */
public interface KioskKitTitlesListener {
    void onTitlesUpdated(KioskKitController kkController);
}
