/*
 * Home screen controller contract: it starts subscription purchases, sets the push options, and
 * reports which first-run and login options are already set.
 */
package com.ralvavan.afdptemplatemodule.controller;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.kioskkit.listener.subscription.PurchaseCallbackType;
import com.ralvavan.dp.kioskwidgets.push.PushController;

/**
 * Home screen controller: subscriptions from deep links, the first-run push question and the
 * analytics and SAML options.
 */
public interface HomeKioskControllerInterface {

    /**
     * The outcome arrives on subscriptionListener, and a failure carries a PurchaseCallbackType
     * that gives its kind.
     */
    void subscribe(String productReferenceID, String applicationUserName, SubscriptionListener subscriptionListener);

    void activateTextualPush(boolean active);

    /**
     * The listener may be null, so a caller can subscribe without waiting for a result.
     */
    void subscribeToAllTitlesNotification(@Nullable PushController.PushControllerTitleListener listener);

    boolean isPushSet();

    boolean isAnalyticsOptionInitialized();

    boolean isSamlLoginEnable();

    interface SubscriptionListener {
        void subscriptionFailed(@NonNull PurchaseCallbackType type);

        void subscriptionSucceeded();
    }
}
