/*
 * Gets the checked ids with one flag for the whole check; failures arrive through error() instead.
 */
package com.ralvavan.storekit.controller.listener.subscription;

import java.util.List;

/**
 * Receives whether the user already holds one of the checked subscriptions.
 */
public interface CheckSubscriptionListener extends SubscriptionErrorListener {

    void callback(List<String> ids, boolean isSubscribed);
}
