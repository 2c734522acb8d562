/*
 * Sets out the account presentation: setters for the account service and the issue, title and
 * subscription managers, and an asynchronous unlink whose result arrives through a nested
 * listener. The shown implementation expects every setter to be called before unlinking.
 */
package com.ralvavan.dp.kioskwidgets.presentation.account;

import com.ralvavan.dp.kioskkit.service.account.interfaces.AccountServiceInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.subscription.interfaces.SubscriptionManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;
import com.ralvavan.utils.service.error.ConnectionError;

public interface AccountPresentationInterface {


    void setAccountService(AccountServiceInterface accountService);
    void setIssueManager(IssueManagerInterface issueManager);
    void setTitleManager(TitleManagerInterface titleManager);
    void setSubscriptionManager(SubscriptionManagerInterface subscriptionManager) ;
    void unlinkAccount(AccountUnlinkPresentationListener listener);


    /**
     * Gets a single callback with the ConnectionError from the unlink; the implementation clears
     * the manager caches before calling it.
     */
    interface AccountUnlinkPresentationListener {
        void onAccountUnlinked(ConnectionError error);
    }
}
