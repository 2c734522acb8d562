package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.utils.service.error.ConnectionError;

/**
 * Listener that will be called when push notification unregistration service received an answer.
 */
public interface KioskKitPushNotificationsUnsubscriptionListener {

    /**
     * Fires when the push notifications subscription has correctly been unset.
     */
    void onPushNotificationsUnsubscriptionCompleted();

    /**
     * Fires when an error occur while unsetting the push notifications subscription.
     * @param connectionError the error
     */
    void onPushNotificationsUnsubscriptionFailed(ConnectionError connectionError);

}
