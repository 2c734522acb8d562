package com.ralvavan.dp.kioskwidgets.presentation.restore;

import com.ralvavan.dp.kioskkit.service.restore.interfaces.RestoreServiceInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.subscription.interfaces.SubscriptionManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;
import com.ralvavan.dp.kioskwidgets.presentation.consumer.EntityConsumer;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * This coordinates the purchase restore, invalidates the manager caches afterwards, and tells
 * listeners and consumers that a restore happened.
 */
public interface RestorePresentationInterface {

    /**
     * Sets the {@link IssueManagerInterface}
     * @param issueManager The issue manager
     */
    void setIssueManager(IssueManagerInterface issueManager);

    /**
     * Sets the {@link TitleManagerInterface}
     * @param titleManager The title manager
     */
    void setTitleManager(TitleManagerInterface titleManager);

    /**
     * Sets the {@link SubscriptionManagerInterface}
     * @param subscriptionManager The subscription manager
     */
    void setSubscriptionManager(SubscriptionManagerInterface subscriptionManager);

    /**
     * Sets the {@link RestoreServiceInterface}
     * @param restoreService The restore service
     */
    void setRestoreServiceInterface(RestoreServiceInterface restoreService);

    /**
     * Launch a restore through the restore service
     * @param listener the listener disposed to the view
     */
    void restorePurchase(RestoreProgressionListener listener);

    /**
     * Get sku list failed in restore process
     * @return the sku list failed in restore process
     */
    List<String> getSkuListFailed();

    /**
     * Add a listener that will be notified at the end of a successful restore process
     * @param listener the listener to add in the service queue
     */
    void addListener(RestorePresentationListener listener);

    /**
     * Remove a listener so that it won't be notified at the end of a restore process
     * @param listener the listener to remove from the service queue
     */
    void removeListener(RestorePresentationListener listener);

    /**
     * Allow restore consumers to be notified that a restoration occurred
     * if it is the first time we notify them
     * @param restoreConsumer the restore consumer interface
     */
    void beNotifiedFromPreviousRestoration(RestoreConsumer restoreConsumer);

    /**
     * Listener of all purchases restore status
     */
    interface RestorePresentationListener {

        /**
         * Called when all the purchases have been restored
         * The ConnectionErrorType tells if the restore has failed ({@link ConnectionError.ConnectionErrorType#NoError}) or not
         *
         * @param error The error
         */
        void onPurchasesRestored(ConnectionError error);
    }

    /**
     * A consumer is identified by getUniqueConsumerID, which comes from EntityConsumer. Two
     * consumers with the same ID are notified only once per restore.
     */
    interface RestoreConsumer extends EntityConsumer {
        /**
         * Allow us to notify a consumer class that a restoration occurred
         */
        void onNotifyRestoreOccurred();
    }
}
