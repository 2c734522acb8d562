/*
 * Shared failure callback, carrying a message, that every subscription listener here extends.
 */
package com.ralvavan.storekit.controller.listener.subscription;

/**
 * Error half of the subscription listeners.
 */
public interface SubscriptionErrorListener {

    void error(String message);
}
