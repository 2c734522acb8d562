/*
 * Runs a purchase restore through the restore service and forwards its progress to a
 * RestoreProgressionListener given for each call. After a successful run it reloads the user
 * library, invalidates the subscription, issue and title caches, and tells the registered
 * listeners. Consumer IDs are tracked so that each RestoreConsumer hears about the latest
 * successful restore once, either as a registered listener or later through
 * beNotifiedFromPreviousRestoration. The managers and the restore service must be set before
 * restorePurchase, which calls them without null checks.
 */
package com.ralvavan.dp.kioskwidgets.presentation.restore;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.listener.RestorePurchasesListener;
import com.ralvavan.dp.kioskkit.service.restore.interfaces.RestoreServiceInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.subscription.interfaces.SubscriptionManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.store.inapp.model.TransactionData;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * See {@link RestorePresentationInterface}
 */
public class RestorePresentationImpl implements RestorePresentationInterface {

    private static final String NO_PRODUCT_FOUND_MSG = "no product found for sku";

    private SubscriptionManagerInterface _subscriptionManager;
    private IssueManagerInterface _issueManager;
    private TitleManagerInterface _titleManager;
    private RestoreServiceInterface _restoreService;
    /**
     * This list is copy-on-write, so notifyListeners iterates a snapshot even if listeners are
     * added or removed during the loop.
     */
    private CopyOnWriteArrayList<RestorePresentationListener> _restoreListeners;
    /**
     * Holds the IDs of consumers already told about the latest successful restore;
     * invalidateCaches empties it.
     */
    private CopyOnWriteArrayList<String> _consumers;
    /**
     * Stays false until the first successful restore and is never reset, so consumers that ask
     * before any restore get nothing.
     */
    private boolean _canNotifyConsumers;
    /**
     * Holds the SKUs whose transactions failed in the latest restorePurchase run.
     */
    private List<String> _skuListFailed;

    public RestorePresentationImpl() {
        _restoreListeners = new CopyOnWriteArrayList<>();
        _consumers = new CopyOnWriteArrayList<>();
        _canNotifyConsumers = false;
        _skuListFailed = new ArrayList<>();
    }

    @Override
    public void setIssueManager(IssueManagerInterface issueManager) {
        // Like the other three setters, a second call keeps the first value and only prints a
        // stack trace.
        if (_issueManager == null) {
            _issueManager = issueManager;
        } else {
            new RuntimeException("KioskKit Issue Manager " + _issueManager.getClass() + " has already been set. Set this manager only once when application is starting.").printStackTrace();
        }
    }

    @Override
    public void setTitleManager(TitleManagerInterface titleManager) {
        if (_titleManager == null) {
            _titleManager = titleManager;
        } else {
            new RuntimeException("KioskKit Title Manager " + _titleManager.getClass() + " has already been set. Set this manager only once when application is starting.").printStackTrace();
        }
    }

    @Override
    public void setSubscriptionManager(SubscriptionManagerInterface subscriptionManager) {
        if (_subscriptionManager == null) {
            _subscriptionManager = subscriptionManager;
        } else {
            new RuntimeException("KioskKit Subscription Manager " + _subscriptionManager.getClass() + " has already been set. Set this manager only once when application is starting.").printStackTrace();
        }
    }

    @Override
    public void setRestoreServiceInterface(RestoreServiceInterface restoreService) {
        if (_restoreService == null) {
            _restoreService = restoreService;
        } else {
            new RuntimeException("KioskKit Restore Service " + _restoreService.getClass() + " has already been set. Set this service only once when application is starting.").printStackTrace();
        }
    }

    @Override
    public void restorePurchase(final RestoreProgressionListener listener) {
        // The list is cleared before the restore starts, so getSkuListFailed reflects only the
        // current run.
        _skuListFailed.clear();
        // Launch the restore
        _restoreService.restore(new RestorePurchasesListener() {

            @Override
            public void onTransactionRestoringFailed(TransactionData transactionData, int currentPosition, int nbTransactions, ConnectionError error) {
                _skuListFailed.add(transactionData.getSku());

                // Positions are passed on plus one, so currentPosition 0 of 3 transactions is
                // reported as 1 of 3.
                listener.onProgress(false, currentPosition + 1, nbTransactions);
            }

            @Override
            public void onAllTransactionsRetrieved(List<TransactionData> transactions, ConnectionError error) {
                // A null transaction list is reported as zero transactions to retrieve.
                int size = 0;
                if (transactions != null) {
                    size = transactions.size();
                }
                listener.onRestoreStart(size, error);
            }

            @Override
            public void onTransactionRestoring(TransactionData transactionData, int currentPosition, int nbTransactions) {
                listener.onProgress(true, currentPosition + 1, nbTransactions);
            }

            @Override
            public void onAllTransactionsRestored(ConnectionError error) {
                // Inform the listener that the restore is done
                listener.onPurchasesRestored(error);
                // The progression listener is told of every outcome, but the follow-up work below
                // runs only on NoError.
                if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                    // Reload the user library
                    _issueManager.retrieveIssueKioskListFromUserLibrary(259, -1, -1, null, new Callback<List<IssueKiosk>>() {
                        // The reload's result is ignored; the call is made only to start reloading
                        // the user library.
                        @Override
                        public void callback(@Nullable List<IssueKiosk> model, int loadType, @NonNull ConnectionError error) {
                            // Issues Restored, do nothing
                        }
                    });
                    // Trigger caches invalidation depending of the restore result
                    _canNotifyConsumers = true;
                    // Caches are invalidated before listeners are notified, and this also empties
                    // _consumers. The IDs that notifyListeners then adds are therefore the record
                    // for this restore.
                    invalidateCaches();
                    notifyListeners(error);
                }
            }
        });
    }

    @Override
    public List<String> getSkuListFailed() {
        // Returns the live list, not a copy, so the next restorePurchase clears what the caller
        // holds.
        return _skuListFailed;
    }

    @Override
    public void addListener(RestorePresentationListener listener) {
        // Duplicates are ignored, so a listener added twice is notified once per restore.
        if (!_restoreListeners.contains(listener)) {
            _restoreListeners.add(listener);
        }
    }

    @Override
    public void removeListener(RestorePresentationListener listener) {
        if (_restoreListeners != null) {
            _restoreListeners.remove(listener);
        }
    }

    private void notifyListeners(ConnectionError error){

        RestoreConsumer restoreConsumer;

        // Each registered listener gets onPurchasesRestored. A listener that is also a
        // RestoreConsumer has its ID recorded, so beNotifiedFromPreviousRestoration won't notify
        // it again for this restore.
        for(RestorePresentationListener listener: _restoreListeners) {
            listener.onPurchasesRestored(error);
            if(listener instanceof RestoreConsumer){
                restoreConsumer = (RestoreConsumer) listener;
                addConsumer(restoreConsumer);
            }
        }
    }

    @Override
    public void beNotifiedFromPreviousRestoration(RestoreConsumer restoreConsumer) {
        // Notifies only after some restore has succeeded, and only if the consumer's ID is new
        // since the last invalidation. For example, a consumer that asks twice after one restore
        // is notified on the first call only.
        if (_canNotifyConsumers &&
                addConsumer(restoreConsumer)) {
            // notify the sender that a restore occurred
            restoreConsumer.onNotifyRestoreOccurred();
        }
    }

    /**
     * Records the consumer's ID and returns true only when that ID wasn't recorded yet; otherwise
     * it returns false and changes nothing.
     */
    private boolean addConsumer(RestoreConsumer restoreConsumer){
        String consumerID = restoreConsumer.getUniqueConsumerID();
        boolean result = false;

        // verify if the id consumer has not already been added
        if(!_consumers.contains(consumerID)){
            // add the id consumer
            _consumers.add(consumerID);
            result = true;
        }

        return result;
    }

    private void invalidateCaches() {
        _subscriptionManager.invalidateCaches();
        _issueManager.invalidateCaches();
        _titleManager.invalidateCaches();

        _consumers.clear();
    }
}
