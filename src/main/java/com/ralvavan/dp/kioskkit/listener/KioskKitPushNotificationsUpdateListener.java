package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.utils.service.error.ConnectionError;

/**
 * Listener that will be called when push notifications subscription update service received an answer.
 */
public interface KioskKitPushNotificationsUpdateListener {

    /**
     * Fires when the push notifications subscription has correctly been updated.
     */
    void onPushNotificationsUpdateCompleted();

    /**
     * Fires when an error occur while updating the push notifications subscription.
     * @param connectionError the error
     */
    void onPushNotificationsUpdateFailed(ConnectionError connectionError);

}
