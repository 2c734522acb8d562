/*
 * Single-method callback for the end of a user rights refresh.
 */
package com.ralvavan.dp.connection.listener;

public interface UpdateUserRightsListener {
    /**
     * Tells whether the user rights were refreshed from the server.
     */
    void onUserRightsUpdated(boolean success);
}
