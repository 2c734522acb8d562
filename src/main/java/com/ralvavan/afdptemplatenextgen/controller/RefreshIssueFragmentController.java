/*
 * Relays account and voucher events to a RefreshIssueFragmentListener while registered with the
 * account and redeem controllers of the NextGen singleton. onResumeController registers it and
 * onDestroyController removes it, so events arrive only between those calls. After a successful
 * account link or unlink, it clears the issue, title and subscription caches and the reading
 * history, then reports the current user data to the listener.
 */
package com.ralvavan.afdptemplatenextgen.controller;

import com.ralvavan.afdptemplatenextgen.NextGen;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.RefreshIssueFragmentControllerInterface;
import com.ralvavan.dp.kioskkit.listener.KioskKitVoucherListener;
import com.ralvavan.dp.kioskwidgets.account.AccountActionListener;
import com.ralvavan.dp.kioskwidgets.account.AccountControllerListener;
import com.ralvavan.utils.service.error.ConnectionError;

public class RefreshIssueFragmentController implements RefreshIssueFragmentControllerInterface, AccountControllerListener, KioskKitVoucherListener {

    /**
     * Target of every forwarded event. It is null after the default constructor, yet the event
     * methods call it without a null check, so it must be set before any event arrives.
     */
    RefreshIssueFragmentListener _refreshIssueFragmentListener;

    /**
     * Default constructor
     */
    public RefreshIssueFragmentController() {
        this(null);
    }

    /**
     * Constructor that attach a listener
     *
     * @param listener listener to be attached
     */
    public RefreshIssueFragmentController(RefreshIssueFragmentListener listener) {
        this._refreshIssueFragmentListener = listener;
    }

    @Override
    public void onResumeController() {
        // Registers this object as both the account listener and the voucher listener, and
        // onDestroyController reverses both registrations.
        NextGen.getInstance().getKioskControllerFactory().getAccountController().addAccountControllerListener(this);
        NextGen.getInstance().getKioskControllerFactory().getRedeemController().setVoucherListener(this);
    }

    @Override
    public void onDestroyController() {
        NextGen.getInstance().getKioskControllerFactory().getAccountController().removeAccountControllerListener(this);
        NextGen.getInstance().getKioskControllerFactory().getRedeemController().setVoucherListener(null);
    }

    @Override
    public void addAccountActionListener(AccountActionListener accountActionListener) {

    }

    @Override
    public void onAccountLinked(String status, ConnectionError error) {
        // Only a link with NoError clears the caches and notifies the listener, and a failed link
        // is ignored here.
        if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
            // Clear kiosk caches
            NextGen.getInstance().getKioskKitManagerFactory().getIssueManager().invalidateCaches();
            NextGen.getInstance().getKioskKitServiceFactory().getTitleService().invalidateRequestCache();
            NextGen.getInstance().getKioskKitServiceFactory().getTitleService().invalidateQueriesCache();
            NextGen.getInstance().getKioskKitServiceFactory().getSubscriptionService().invalidateCaches();
            NextGen.getInstance().getKioskKitServiceFactory().getReadingHistoryService().clearReadingHistory();

            // The user data is read from the account controller's current state after the caches
            // and reading history have been cleared.
            this._refreshIssueFragmentListener.onAccountStateChanged(NextGen.getInstance().getKioskControllerFactory().getAccountController().getUserData());
        }
    }

    @Override
    public void onAccountUnlinked(ConnectionError error) {
        // Mirrors onAccountLinked: only NoError clears the same caches and history and then
        // notifies the listener.
        if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
            // Clear kiosk caches
            NextGen.getInstance().getKioskKitManagerFactory().getIssueManager().invalidateCaches();
            NextGen.getInstance().getKioskKitServiceFactory().getTitleService().invalidateRequestCache();
            NextGen.getInstance().getKioskKitServiceFactory().getTitleService().invalidateQueriesCache();
            NextGen.getInstance().getKioskKitServiceFactory().getSubscriptionService().invalidateCaches();
            NextGen.getInstance().getKioskKitServiceFactory().getReadingHistoryService().clearReadingHistory();

            this._refreshIssueFragmentListener.onAccountStateChanged(NextGen.getInstance().getKioskControllerFactory().getAccountController().getUserData());
        }
    }

    /**
     * Get the listener attached to this
     *
     * @return RefreshIssueFragmentListener
     */
    public RefreshIssueFragmentListener getRefreshIssueFragmentListener() {
        return this._refreshIssueFragmentListener;
    }

    /**
     * Set the listener attached to this
     *
     * @param refreshIssueFragmentListener to be attached
     */
    @Override
    public void setRefreshIssueFragmentListener(RefreshIssueFragmentListener refreshIssueFragmentListener) {
        this._refreshIssueFragmentListener = refreshIssueFragmentListener;
    }

    @Override
    public void onUseVoucherCompleted(String code) {
        // Voucher results are forwarded unchanged, code and error included.
        this._refreshIssueFragmentListener.onUseVoucherCompleted(code);
    }

    @Override
    public void onUseVoucherFailed(String code, ConnectionError connectionError) {
        this._refreshIssueFragmentListener.onUseVoucherFailed(code, connectionError);
    }

}
