/*
 * A single callback whose flag tells whether the rights were updated.
 */
package com.ralvavan.dp.kioskkit.listener;

/**
 * Told when the request to update the user rights has ended.
 */
public interface KioskKitUpdateUserRightsListener {
    void onUserRightsUpdated(boolean rightsUpdated);
}
