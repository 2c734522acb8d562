package com.ralvavan.afdptemplatemodule.controller;

import com.ralvavan.utils.service.error.ConnectionError;

/**
 * {@link SamlConnectionControllerInterface} is responsible for SAML authentication and linking account to user ID
 */
public interface SamlConnectionControllerInterface {

    /**
     * Get the data to initiate the SAML connection
     * @param listener {@link SamlConnectionControllerListener}
     */
    void getDataToInitiateConnection(SamlConnectionControllerListener listener);

    /**
     * Connect account
     * @param samlResponse SAMLResponse
     * @param accountConnectionControllerListener {@link AccountConnectionControllerListener}
     */
    void connect(String samlResponse, AccountConnectionControllerListener accountConnectionControllerListener);

    /**
     * Disconnect account
     * @param accountDisconnectionControllerListener {@link AccountDisconnectionControllerListener}
     */
    void disconnect(AccountDisconnectionControllerListener accountDisconnectionControllerListener);

    /**
     * Tells if the user has to login with SSO's website.
     * @return <code>true</code> if it has to, <code>false</code> otherwise.
     */
    boolean isSamlLoginEnable();

    /**
     * Listener notified with the data for SAML authentication
     */
    interface SamlConnectionControllerListener {
        /**
         * Called when the controller retrieved data for SAML authentication
         * @param data {@link String}
         * @param connectionError {@link ConnectionError}
         */
        void onDataReceived(String data, ConnectionError connectionError);
    }

    /**
     * Listener notified of the result of an account connection
     */
    interface AccountConnectionControllerListener {
        /**
         * Called when the connection is succeeded
         */
        void onConnectionSucceeded(ConnectionError connectionError);
        /**
         * Called when the connection is failed
         */
        void onConnectionFailed(ConnectionError connectionError);
    }

    /**
     * Listener notified of the result of an account disconnection
     */
    interface AccountDisconnectionControllerListener {
        /**
         * Called when the disconnection is succeeded
         */
        void onDisconnectionSucceeded();
        /**
         * Called when the disconnection is failed
         */
        void onDisconnectionFailed();
    }
}
