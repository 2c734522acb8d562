/*
 * Declares the action that disconnects the user, with the outcome reported asynchronously as a
 * ConnectionError to a DisconnectUserListener.
 */
package com.ralvavan.storekit.controller.interfaces;

import com.ralvavan.utils.service.error.ConnectionError;

/**
 * An interface for basics Store Kit actions
 */
public interface StoreKitGenericControllerInterface {

    public void disconnectUser(final DisconnectUserListener listener);

    public interface DisconnectUserListener {
        public void onUserDisconnected(final ConnectionError error);
    }
}
