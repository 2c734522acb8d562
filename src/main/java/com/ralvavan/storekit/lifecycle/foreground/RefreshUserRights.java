/*
 * Ties cached kiosk data to the app's foreground and background state. When the app comes to the
 * foreground, it asks the connection helper to update user rights, but only once the kiosk
 * controller reports it is initialized. If the callback says the user is a valid subscriber, it
 * clears every cache. Coming to the foreground also cancels any clean that is still pending. Going
 * to the background schedules a full clean after a delay on a Handler, so a quick return keeps the
 * caches. A clean walks the issue, category, title and subscription managers from the store kit
 * factory and skips any that are null.
 */
package com.ralvavan.storekit.lifecycle.foreground;

import android.content.Context;
import android.os.Handler;

import com.android.app.ForegroundLifecycleCallbacks;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.listener.UpdateUserRightsListener;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskwidgets.manager.KioskKitManagerFactoryInterface;
import com.ralvavan.dp.kioskwidgets.manager.category.interfaces.CategoryManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.subscription.interfaces.SubscriptionManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;
import com.ralvavan.storekit.StoreKit;

public class RefreshUserRights implements ForegroundLifecycleCallbacks.ForegroundListener {

    private final StoreKit _storeKit;
    /**
     * The delay between going to the background and wiping caches, here 5 seconds.
     */
    public static final int CLEAN_DELAY_MILLIS = 5000;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * that thread needs a Looper, and the clean runnable runs on it.
     */
    private Handler _handler = new Handler();
    private Context _context;

    public RefreshUserRights(Context context, StoreKit storeKit) {
        _storeKit = storeKit;
        _context = context;
    }

    @Override
    public void onBecameForeground() {
        refresh();
        // Backgrounded at 0 s and foregrounded at 3 s, the queued clean is removed and caches
        // survive; foregrounded at 6 s, the clean has already run.
        cancelCleanAllCachesDelayed();
    }

    @Override
    public void onBecameBackground() {
        cleanAllCachesDelayed();
    }

    /**
     * Does nothing when the factory is null, and each manager is invalidated only if the factory
     * returns it.
     */
    public void cleanAllCaches() {
        KioskKitManagerFactoryInterface kioskKitManagerFactory = _storeKit.getKioskKitManagerFactory();
        if (kioskKitManagerFactory != null) {
            cleanIssueManagerCaches(kioskKitManagerFactory);
            cleanCategoryManagerCaches(kioskKitManagerFactory);
            cleanTitleManagerCaches(kioskKitManagerFactory);
            cleanSubscriptionManagerCaches(kioskKitManagerFactory);
        }
    }

    private void cleanSubscriptionManagerCaches(KioskKitManagerFactoryInterface kkmfi) {
        SubscriptionManagerInterface subscriptionManager = kkmfi.getSubscriptionManager();
        if (subscriptionManager != null) {
            subscriptionManager.invalidateCaches();
        }
    }

    private void cleanTitleManagerCaches(KioskKitManagerFactoryInterface kkmfi) {
        TitleManagerInterface titleManager = kkmfi.getTitleManager();
        if (titleManager != null) {
            titleManager.invalidateQueriesCache();
            titleManager.invalidateRequestCache();
        }
    }

    private void cleanCategoryManagerCaches(KioskKitManagerFactoryInterface kkmfi) {
        CategoryManagerInterface categoryManager = kkmfi.getCategoryManager();
        if (categoryManager != null) {
            categoryManager.invalidateQueriesCache();
            categoryManager.invalidateRequestCache();
        }
    }

    private void cleanIssueManagerCaches(KioskKitManagerFactoryInterface kkmfi) {
        IssueManagerInterface issueManager = kkmfi.getIssueManager();
        if (issueManager != null) {
            issueManager.invalidateRequestCache();
            issueManager.invalidateQueriesCache();
        }
    }

    private void cleanAllCachesDelayed() {
        // Two background events with no foreground between them queue the runnable twice, but
        // removeCallbacks drops every pending post of it.
        _handler.postDelayed(_cleanCacheRunnable, CLEAN_DELAY_MILLIS);
    }

    private void cancelCleanAllCachesDelayed() {
        _handler.removeCallbacks(_cleanCacheRunnable);
    }

    private void refresh() {
        updateUserRights();
    }

    /**
     * One shared instance, so removeCallbacks can match the exact object that was posted.
     */
    private Runnable _cleanCacheRunnable = new Runnable() {
        @Override
        public void run() {

            cleanAllCaches();
        }
    };

    private boolean isKioskKitControllerInitialized() {

        // This may return null, which counts as not initialized.
        KioskKitController kioskKitController = KioskKitController.getInstanceWithoutInitialization();
        if (kioskKitController != null) {
            return kioskKitController.isKioskKitControllerInitialized();
        } else {
            return false;
        }
    }

    private void updateUserRights() {

        // When the controller is not ready, no rights update is requested and no cache is cleared.
        if (isKioskKitControllerInitialized()) {
            ConnectionHelper dpConnection = ConnectionHelper.getInstance(_context);
            dpConnection.updateUserRights(new UpdateUserRightsListener() {

                @Override
                public void onUserRightsUpdated(boolean amIValidSubscriber) {

                    // A false result leaves the caches as they are; only a confirmed valid
                    // subscriber forces fresh queries.
                    if (amIValidSubscriber) {
                        cleanAllCaches();
                    }
                }
            });
        }
    }
}
