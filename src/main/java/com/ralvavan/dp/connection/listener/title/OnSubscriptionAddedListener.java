package com.ralvavan.dp.connection.listener.title;

import com.ralvavan.utils.service.error.ConnectionError;

/**
 * Receives the result of adding a subscription; the subscription id is passed along with the
 * identifiers used.
 */
public interface OnSubscriptionAddedListener {

    /**
     * Callback invoked when the connection with backoffice has been succesfully used to add a subscription for a new
     * user
     * @param appStoreIdentifier appStore identifier
     * @param titleIdentifier title identifier
     * @param error ConnectionError if it occured
     * @param subscriptionId subscription identifier created
     */
    void onSubscriptionAdded(String appStoreIdentifier, String titleIdentifier, ConnectionError error, String subscriptionId);
}
