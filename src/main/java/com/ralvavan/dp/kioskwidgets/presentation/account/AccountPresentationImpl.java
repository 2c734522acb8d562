/*
 * Unlinks the device from the user account and then clears the subscription, issue and title
 * manager caches so stale account data is not served. The service and the three managers come in
 * through setters that accept only the first value. A repeated call prints a stack trace and keeps
 * the original. All four must be set before unlinkAccount runs: the service is called directly,
 * and its callback calls every manager.
 */
package com.ralvavan.dp.kioskwidgets.presentation.account;

import com.ralvavan.dp.connection.listener.account.OnAccountUnlinkedListener;
import com.ralvavan.dp.kioskkit.service.account.interfaces.AccountServiceInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.subscription.interfaces.SubscriptionManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;
import com.ralvavan.utils.service.error.ConnectionError;

public class AccountPresentationImpl implements AccountPresentationInterface {

    private AccountServiceInterface _accountService;
    private SubscriptionManagerInterface _subscriptionManager;
    private IssueManagerInterface _issueManager;
    private TitleManagerInterface _titleManager;

    public AccountPresentationImpl() {
    }

    @Override
    public void setAccountService(AccountServiceInterface accountService) {
        // Set-once rule: the first non-null value sticks, and later calls cannot replace it.
        if(_accountService == null) {
            _accountService = accountService;
        }
        else {
            // The exception is created only to print its stack trace, not thrown, so the caller
            // goes on as if the call succeeded.
            new RuntimeException("KioskKit Account Service " + _accountService.getClass() + " has already been set. " +
                    "Set this service only once when application is starting.").printStackTrace();
        }
    }

    @Override
    public void setIssueManager(IssueManagerInterface issueManager) {
        // Same set-once rule as the account service.
        if(_issueManager == null) {
            _issueManager = issueManager;
        } else {
            new RuntimeException("KioskKit Issue Manager " + _issueManager.getClass() + " has already been set. " +
                    "Set this manager only once when application is starting.").printStackTrace();
        }
    }

    @Override
    public void setTitleManager(TitleManagerInterface titleManager) {
        // Same set-once rule; a second title manager is ignored.
        if(_titleManager == null) {
            _titleManager = titleManager;
        } else {
            new RuntimeException("KioskKit Title Manager " + _titleManager.getClass() + " has already been set. " +
                    "Set this manager only once when application is starting.").printStackTrace();
        }
    }

    @Override
    public void setSubscriptionManager(SubscriptionManagerInterface subscriptionManager) {
        // Same set-once rule; a second subscription manager is ignored.
        if(_subscriptionManager == null) {
            _subscriptionManager = subscriptionManager;
        } else {
            new RuntimeException("KioskKit Subscription Manager " + _subscriptionManager.getClass() + " has already been set. " +
                    "Set this manager only once when application is starting.").printStackTrace();
        }
    }

    @Override
    public void unlinkAccount(final AccountUnlinkPresentationListener listener) {
        // The listener is final so the anonymous callback can reach it once the service finishes
        // unlinking.
        _accountService.unlinkDeviceWithUser(new OnAccountUnlinkedListener() {
            @Override
            public void onAccountUnlinked(ConnectionError error) {
                // Caches are cleared before the listener hears back, and whatever error is
                // reported, so a listener that reloads data at once does not read stale cached
                // results.
                invalidateCaches();
                listener.onAccountUnlinked(error);
            }
        });
    }

    /**
     * Each manager must be non-null here, or clearing its cache fails with a NullPointerException
     * inside the unlink callback.
     */
    private void invalidateCaches() {
        _subscriptionManager.invalidateCaches();
        _issueManager.invalidateCaches();
        _titleManager.invalidateCaches();
    }
}
