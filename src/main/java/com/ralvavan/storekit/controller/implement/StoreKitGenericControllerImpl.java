/*
 * Disconnects the user by unlinking the account through the account presentation, then passes the
 * resulting ConnectionError to the DisconnectUserListener. The presentation is read from
 * StoreKit's presentation factory in the constructor, so that factory must be set first.
 */
package com.ralvavan.storekit.controller.implement;

import com.ralvavan.dp.kioskwidgets.presentation.account.AccountPresentationInterface;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.controller.interfaces.StoreKitGenericControllerInterface;
import com.ralvavan.utils.service.error.ConnectionError;

/**
 * Controller in charge of generic requests.
 */
public class StoreKitGenericControllerImpl implements StoreKitGenericControllerInterface {
    private AccountPresentationInterface _accountPresentation;

    public StoreKitGenericControllerImpl() {
        _accountPresentation = StoreKit.getInstance().getKioskKitPresentationFactory().getAccountPresentation();
    }

    @Override
    public void disconnectUser(final DisconnectUserListener disconnectUserListener) {
        _accountPresentation.unlinkAccount(new AccountPresentationInterface.AccountUnlinkPresentationListener() {
            @Override
            public void onAccountUnlinked(ConnectionError connectionError) {
                // The listener is called without a null check, so a non-null listener is required.
                disconnectUserListener.onUserDisconnected(connectionError);
            }
        });
    }
}
