/*
 * Takes the issue, title and subscription managers through setters. The subscribe methods take a
 * Product and sku, or a sku alone, together with a fromView string and a listener. Added listeners
 * hear of each subscription through onSubscribe with a PurchaseCallbackType, and consumers can
 * also ask to hear of one that has already happened.
 */
package com.ralvavan.dp.kioskwidgets.presentation.subscription;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.kioskkit.listener.subscription.PurchaseCallbackType;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.subscription.interfaces.SubscriptionManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;
import com.ralvavan.dp.kioskwidgets.presentation.consumer.EntityConsumer;

/**
 * Runs the subscriptions for the screens and tells them of each subscription.
 */
public interface SubscriptionPresentationInterface {

    void setIssueManager(IssueManagerInterface issueManager);

    void setTitleManager(TitleManagerInterface titleManager);

    void setSubscriptionManager(SubscriptionManagerInterface subscriptionManager);

    /**
     * Both a Product and a sku are passed here; the single-argument overload below starts from the
     * sku alone.
     */
    void subscribe(Product productToSubscribe, String skuToSubscribe, String fromView, SubscriptionPresentationListener presentationListener);

    void subscribe(String sku, String fromView, SubscriptionPresentationListener presentationListener);

    void addListener(SubscriptionPresentationListener listener);

    void removeListener(SubscriptionPresentationListener listener);

    /**
     * Takes a SubscriptionConsumer, whose unique consumer id from EntityConsumer tells it apart
     * from other consumers.
     */
    void beNotifiedFromPreviousSubscription(SubscriptionConsumer consumer);

    /**
     * Gets each subscription outcome; product and sku are nullable, while the callback type is
     * marked non-null.
     */
    interface SubscriptionPresentationListener {

        void onSubscribe(@Nullable Product product, @Nullable String sku, @NonNull PurchaseCallbackType purchaseCallbackType);
    }

    /**
     * A consumer gets no data in its callback, so it must read the subscription state itself.
     */
    interface SubscriptionConsumer extends EntityConsumer {

        void onNotifySubscriptionOccurred();
    }
}
