package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.utils.service.error.ConnectionError;

/**
 * Listener that will be called when push notification registration service received an answer.
 */
public interface KioskKitPushNotificationsSubscriptionListener {

    /**
     * Fires when the push notifications subscription has correctly been set.
     */
    void onPushNotificationsSubscriptionCompleted();

    /**
     * Fires when an error occur while setting the push notifications subscription.
     * @param connectionError the error
     */
    void onPushNotificationsSubscriptionFailed(ConnectionError connectionError);

}
