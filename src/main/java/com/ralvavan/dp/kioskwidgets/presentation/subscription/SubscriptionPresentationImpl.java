/*
 * Bridges the UI to a subscription manager: each subscribe call passes the purchase to that
 * manager. Its single callback records tracking events, clears caches on success, then notifies
 * the caller's listener and every registered listener. Three managers are injected once through
 * the setters and must be set before subscribe or tracking runs, because those methods use them
 * directly. Shared state is a listener list, a list of consumer IDs already told about a purchase,
 * and a flag that allows consumer notification once any purchase callback has arrived.
 */
package com.ralvavan.dp.kioskwidgets.presentation.subscription;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.listener.product.SubscriptionListener;
import com.ralvavan.dp.kioskkit.listener.subscription.PurchaseCallbackType;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.subscription.interfaces.SubscriptionManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;
import com.ralvavan.stitch.presentation.service.tracking.ITracking;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.tracking.KioskElementEvent;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Default implementation for the {@link SubscriptionPresentationInterface}.
 */
public class SubscriptionPresentationImpl implements SubscriptionPresentationInterface
{
    /**
     * Registered listeners; a copy-on-write list lets notifyListeners iterate a snapshot, so
     * listeners added or removed during a callback do not disturb the loop.
     */
    private CopyOnWriteArrayList<SubscriptionPresentationListener> _presentationListeners;
    /**
     * Unique IDs of consumers already notified of the latest successful purchase; invalidateCaches
     * empties it, so each consumer can be notified once per success.
     */
    private CopyOnWriteArrayList<String> _consumers;
    private SubscriptionManagerInterface _subscriptionManager;
    private TitleManagerInterface _titleManager;
    private IssueManagerInterface _issueManager;
    /**
     * Stays false until the first purchase callback, success or not, and is never reset
     * afterwards; while false, beNotifiedFromPreviousSubscription does nothing.
     */
    private boolean _canNotifyConsumers;
    
    public SubscriptionPresentationImpl()
    {
        _presentationListeners = new CopyOnWriteArrayList<>();
        _consumers = new CopyOnWriteArrayList<>();
        _canNotifyConsumers = false;
    }
    
    @Override
    public void setIssueManager(IssueManagerInterface issueManager) {
        // The first non-null assignment wins: a later call while a manager is held keeps the old
        // one and only prints a stack trace, without throwing. The title and subscription setters
        // follow the same rule.
        if (_issueManager == null) {
            _issueManager = issueManager;
        }
        else {
            RuntimeException e = new RuntimeException("KioskKit Issue Manager "
                    + _issueManager.getClass() + " has already been set. " +
                    "Set this manager only once when application is starting.");
            e.printStackTrace();
        }
    }
    
    @Override
    public void setTitleManager(TitleManagerInterface titleManager) {
        if (_titleManager == null) {
            _titleManager = titleManager;
        }
        else {
            RuntimeException e = new RuntimeException("KioskKit Title Manager "
                    + _titleManager.getClass() + " has already been set. " +
                    "Set this manager only once when application is starting.");
            e.printStackTrace();
        }
    }
    
    @Override
    public void setSubscriptionManager(SubscriptionManagerInterface subscriptionManager) {
        if (_subscriptionManager == null) {
            _subscriptionManager = subscriptionManager;
        }
        else {
            RuntimeException e = new RuntimeException("KioskKit Subscription Manager "
                    + _subscriptionManager.getClass() + " has already been set. " +
                    "Set this manager only once when application is starting.");
            e.printStackTrace();
        }
    }

    @Override
    public void subscribe(Product productToSubscribe, final String skuToSubscribe,
                          final String fromView,
                          final SubscriptionPresentationListener presentationListener) {

        final Product product = productToSubscribe;

        // Here event type 10 is tracked before the purchase starts, whereas the sku-only overload
        // tracks it inside the callback, after the result is known.
        trackOnMoreInformationEvent(product, skuToSubscribe, 10, fromView);

        _subscriptionManager.subscribe(product, skuToSubscribe, new SubscriptionListener() {
            @Override
            public void callback(@Nullable Product product, @Nullable String sku, @NonNull PurchaseCallbackType purchaseCallbackType) {
                // On success two events, 11 then 18, are tracked and caches cleared; any other
                // callback type, not only an explicit failure, tracks 12.
                if (PurchaseCallbackType.SUCCESS.equals(purchaseCallbackType)) {
                    trackOnMoreInformationEvent(product, sku, 11, fromView);
                    trackOnMoreInformationEvent(product, sku, 18, fromView);
                    // Caches are cleared before notifyListeners, so consumer IDs recorded by
                    // notifyListeners below survive while IDs from earlier purchases are
                    // forgotten.
                    invalidateCaches();
                }
                else {
                    trackOnMoreInformationEvent(product, sku, 12, fromView);
                }
                _canNotifyConsumers = true;
                // The caller's listener is called first, then each registered one; if the caller's
                // listener is also registered, it receives onSubscribe twice.
                presentationListener.onSubscribe(product, sku, purchaseCallbackType);
                notifyListeners(product, sku, purchaseCallbackType);
            }
        });
    }
    
    @Override
    public void subscribe(final String sku,final String fromView, final SubscriptionPresentationListener presentationListener) {
        // No product is known up front, so every event uses the product and sku from the callback;
        // if that product is null, trackOnMoreInformationEvent tracks nothing.
        _subscriptionManager.subscribe(sku, new SubscriptionListener() {
            @Override
            public void callback(@Nullable Product product, @Nullable String sku, @NonNull PurchaseCallbackType purchaseCallbackType) {
                trackOnMoreInformationEvent(product, sku, 10, fromView);
                if (PurchaseCallbackType.SUCCESS.equals(purchaseCallbackType)) {
                    trackOnMoreInformationEvent(product, sku, 11, fromView);
                    trackOnMoreInformationEvent(product, sku, 18, fromView);
                    invalidateCaches();
                }
                else {
                    trackOnMoreInformationEvent(product, sku, 12, fromView);
                }
                _canNotifyConsumers = true;
                presentationListener.onSubscribe(product, sku, purchaseCallbackType);
                notifyListeners(product, sku, purchaseCallbackType);
            }
        });
    }
    
    private void invalidateCaches() {
        _subscriptionManager.invalidateCaches();
        _issueManager.invalidateCaches();
        _titleManager.invalidateCaches();

        // Example: consumers A and B were notified of an earlier purchase; after this clear, both
        // can be notified again by their next beNotifiedFromPreviousSubscription call.
        _consumers.clear();
    }
    
    private void notifyListeners(@Nullable Product product, @Nullable String sku, 
                                 @NonNull PurchaseCallbackType purchaseCallbackType) 
    {
        for (SubscriptionPresentationListener presentationListener : _presentationListeners) {
            presentationListener.onSubscribe(product, sku, purchaseCallbackType);
            // A listener that is also a consumer has just received onSubscribe, so its ID is
            // recorded to stop beNotifiedFromPreviousSubscription from notifying it a second time.
            if (presentationListener instanceof SubscriptionConsumer) {
                addConsumer((SubscriptionConsumer) presentationListener);
            }
        }
    }
    
    @Override
    public void addListener(SubscriptionPresentationListener listener)
    {
        // Duplicates are detected with equals, so adding the same listener twice still yields one
        // callback per purchase.
        if (!_presentationListeners.contains(listener)) {
            _presentationListeners.add(listener);
        }
    }

    @Override
    public void removeListener(SubscriptionPresentationListener listener) {
        if (_presentationListeners != null) {
            _presentationListeners.remove(listener);
        }
    }
    
    @Override
    public void beNotifiedFromPreviousSubscription(SubscriptionConsumer consumer) {
        // Short-circuit evaluation means addConsumer runs only once the flag is set, so a consumer
        // asking before any purchase is not recorded and can ask again later. Example: after a
        // success, consumer X's first call notifies it; its second call gets false from
        // addConsumer and does nothing.
        if (_canNotifyConsumers && addConsumer(consumer)) {
            consumer.onNotifySubscriptionOccurred();
        }
    }
    
    /**
     * Returns true only when the consumer's ID was not yet stored; duplicates are judged by the ID
     * string, not by object identity.
     */
    private boolean addConsumer(SubscriptionConsumer consumer) {
        String consumerID = consumer.getUniqueConsumerID();
        if (!_consumers.contains(consumerID)) {
            _consumers.add(consumerID);
            return true;
        }
        return false;
    }
    
    /**
     * Method used to track on more information, subscription, purchase Validated or purchase canceled Events
     * @param subscription
     * @param eventType can be on more information, subscription, purchase Validated or purchase canceled
     * @param fromView
     */
    public void trackOnMoreInformationEvent(@Nullable Product subscription, @Nullable final String sku, final int eventType, final String fromView){
        // A null product tracks nothing at all, whatever the event type.
        if (subscription != null) {
            // The event is sent from the title lookup's callback for the product's title IDs, not
            // from this method itself.
            _titleManager.retrieveTitlesByBundleIDs(subscription.getTitleIDs(), 1, false, 0, 0, new Callback<List<Title>>() {

                @Override
                public void callback(@Nullable List<Title> titles, int totalCount, @NonNull ConnectionError connectionError) {
                    ITracking skTrackingController = StoreKit.getInstance().getStoreKitControllerFactory().getSKTrackingController();
                    KioskElementEvent moreInformationEvent = ServiceLocator.getInstance().getService(KioskElementEvent.class);
                    // If no KioskElementEvent service is registered, the event is dropped; the
                    // titles list is passed on as received, even if null, and the sku comes from
                    // the product rather than the sku argument.
                    if (moreInformationEvent != null) {
                        moreInformationEvent.setTitlesRef(titles)
                                .setProductRef(subscription)
                                .setSkuRef(subscription.getSku())
                                .setCurrentViewName(fromView)
                                .setType(eventType);
                        skTrackingController.onTrackEvent(moreInformationEvent);
                    }
                }
            });
        }
    }

}
