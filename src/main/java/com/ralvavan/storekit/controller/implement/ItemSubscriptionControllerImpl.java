/*
 * Adapts the presentation layer's subscription flow to a StoreKit SubscriptionListener: subscribe
 * hands the request to the subscription presentation and relays its single answer back.
 */
package com.ralvavan.storekit.controller.implement;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.kioskkit.listener.product.SubscriptionListener;
import com.ralvavan.dp.kioskkit.listener.subscription.PurchaseCallbackType;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskwidgets.presentation.subscription.SubscriptionPresentationInterface;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.controller.interfaces.subscription.ItemSubscriptionControllerInterface;

public class ItemSubscriptionControllerImpl implements ItemSubscriptionControllerInterface {

    private SubscriptionPresentationInterface _subscriptionPresentation;

    public ItemSubscriptionControllerImpl() {
        // Taken from the StoreKit singleton at construction, so StoreKit must be initialised
        // before this controller is created.
        this._subscriptionPresentation = StoreKit.getInstance().getKioskKitPresentationFactory().getSubscriptionPresentation();
    }

    @Override
    public void subscribe(Product product, String planId, String offerId, final SubscriptionListener callback) {
        // offerId goes only to the presentation layer. The listener receives the product, planId
        // and billing type, and the first two may be null. callback is invoked without a null
        // check, so it must not be null.
        _subscriptionPresentation.subscribe(product, planId, offerId, new SubscriptionPresentationInterface.SubscriptionPresentationListener() {
            @Override
            public void onSubscribe(@Nullable Product product, @Nullable String planId, @NonNull PurchaseCallbackType purchaseBillingType) {
                callback.callback(product, planId, purchaseBillingType);
            }
        });
    }

}
