/*
 * A single callback with no data, so a listener must read the updated subscriptions itself.
 */
package com.ralvavan.dp.kioskkit.listener;

/**
 * Told when the user's subscriptions kept by the KioskKitController have been updated.
 */
public interface KioskKitSubscriptionsListener {
    void onSubscriptionsUpdated();
}
