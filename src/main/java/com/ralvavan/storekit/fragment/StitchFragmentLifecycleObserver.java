/*
 * Refreshes a StitchKioskFragment's items after subscription and restore events, and is driven by
 * the lifecycle that the constructor registers it with. On create it takes the subscription and
 * restore presentations from the StoreKit presentation factory. On resume it listens to both and
 * hands itself to each as a consumer, and on pause it stops listening. Restore callbacks,
 * notifications and successful subscriptions all end in forceRefreshItems. create must run before
 * resume or pause, because those two use the presentation fields it fills.
 */
package com.ralvavan.storekit.fragment;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.OnLifecycleEvent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.kioskkit.listener.subscription.PurchaseCallbackType;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskwidgets.presentation.restore.RestorePresentationInterface;
import com.ralvavan.dp.kioskwidgets.presentation.subscription.SubscriptionPresentationInterface;
import com.ralvavan.stitch.presentation.fragment.StitchKioskFragment;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.utils.service.error.ConnectionError;

public class StitchFragmentLifecycleObserver implements StitchFragmentLifecycleObserverInterface,
        SubscriptionPresentationInterface.SubscriptionPresentationListener,
        SubscriptionPresentationInterface.SubscriptionConsumer,
        RestorePresentationInterface.RestorePresentationListener,
        RestorePresentationInterface.RestoreConsumer {

    protected StitchKioskFragment _fragment;
    protected SubscriptionPresentationInterface _subscriptionPresentation;
    protected RestorePresentationInterface _restorePresentation;

    public StitchFragmentLifecycleObserver(StitchKioskFragment fragment, Lifecycle lifecycle) {
        // From here on the lifecycle invokes create, resume and pause through their event
        // annotations.
        lifecycle.addObserver(this);
        _fragment = fragment;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    void create() {
        _subscriptionPresentation = StoreKit.getInstance().getKioskKitPresentationFactory().getSubscriptionPresentation();
        _restorePresentation = StoreKit.getInstance().getKioskKitPresentationFactory().getRestorePresentation();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void start() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void resume() {
        _restorePresentation.addListener(this);
        _subscriptionPresentation.addListener(this);

        // Passes this as the consumer, which getUniqueConsumerID identifies;
        // onNotifyRestoreOccurred and onNotifySubscriptionOccurred are the callbacks for such
        // notifications.
        _restorePresentation.beNotifiedFromPreviousRestoration(this);
        _subscriptionPresentation.beNotifiedFromPreviousSubscription(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void pause() {
        _restorePresentation.removeListener(this);
        _subscriptionPresentation.removeListener(this);
    }

    @Override
    public String getUniqueConsumerID() {
        // Joins the fragment's simple class name and its stitch key with no separator, so a class
        // "HomeFragment" with key "top" yields "HomeFragmenttop".
        return _fragment.getClass().getSimpleName().concat(_fragment.getStitchKey());
    }

    @Override
    public void onPurchasesRestored(ConnectionError connectionError) {
        // The connection error is not inspected, so the items refresh after a failed restore as
        // well as after a successful one.
        _fragment.forceRefreshItems();
    }

    @Override
    public void onNotifyRestoreOccurred() {
        _fragment.forceRefreshItems();
    }

    @Override
    public void onSubscribe(@Nullable Product product, @Nullable String subscriptionId, @NonNull PurchaseCallbackType callbackType) {
        // Only a SUCCESS callback refreshes; every other callback type is ignored.
        if (PurchaseCallbackType.SUCCESS.equals(callbackType)) {
            _fragment.forceRefreshItems();
        }
    }

    @Override
    public void onNotifySubscriptionOccurred() {
        _fragment.forceRefreshItems();
    }
}
